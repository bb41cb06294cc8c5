package unnamed;

/** Told of each change of the app's audio focus, as AudioManager names them. */
public interface AudioFocusListener {

    void onAudioFocusChange(int focusChange);
}
