/*
 * A MediaPlayer that only plays while the shared AudioFocusManager reports focus. Without focus,
 * start() records the wish to play and asks for focus, and a later gain callback retries start().
 * A focus loss pauses playback and sets the same flag so the next gain resumes it. The focus
 * listener is registered in the constructor and removed in release().
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioFocusMediaPlayer extends MediaPlayer {
    private AudioFocusManager focusManager;
    // Set while a start or a paused playback waits for focus; other players' gains leave it alone.
    private boolean waitingForFocus;
    private AudioFocusListener focusListener = new AudioFocusListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    onFocusGain();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                // A transient loss is handled the same way as a permanent loss: both pause and
                // wait for the next gain.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pauseOnFocusLoss();
                    break;
            }
        }
    };

    protected void onRelease(){};

    protected void onStart(){};

    public AudioFocusMediaPlayer(Context context){
        super();
        focusManager = AudioFocusManager.getInstance();
        // init runs on the shared manager each time a player is built, so every instance passes
        // its own context.
        focusManager.init(context);
        focusManager.addListener(focusListener);
    }

    @Override
    public void start() throws IllegalStateException {
        if(focusManager.hasFocus()){
            super.start();
            onStart();
        }else{
            // The flag is set before requesting, so the gain callback knows this player asked to
            // play.
            waitingForFocus = true;
            focusManager.requestFocus();
        }
    }

    @Override
    public void release() {
        super.release();
        focusManager.removeListener(focusListener);
        onRelease();
    }

    protected void onFocusGain() {
        if (waitingForFocus) {
            waitingForFocus = false;
            // start() checks focus again; if focus is still missing it sets the flag and requests
            // focus once more.
            start();
        }
    }

    protected void pauseOnFocusLoss() {
        // The pause happens only when playing, so a loss while already paused does not make the
        // next gain start playback.
        if(isPlaying()){
            pause();
            waitingForFocus = true;
        }
    }
}
