/*
 * Keeps one shared record of music-stream audio focus and passes every change to registered
 * listeners. init must run with a Context before requestFocus or any focus callback, because both
 * use the AudioManager it fetches. requestFocus asks the system only while the stored state is not
 * granted, stores the result and notifies. The system callback stores each focus change, gives
 * focus back on permanent loss, and notifies. Listeners receive the raw stored int. Notification
 * walks a copy of the set taken under the instance lock, so the set itself may change while
 * callbacks run.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class AudioFocusManager {

    /**
     * Null until init is called.
     */
    private AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener focusListener;

    // not requested yet
    private int focusState = -2;
    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private Set<AudioFocusListener> listeners;

    /**
     * The holder creates the single instance the first time getInstance touches it.
     */
    private static class InstanceHolder {
        public static AudioFocusManager instance = new AudioFocusManager();
    }

    private AudioFocusManager() {
        listeners = new HashSet<>();
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // AUDIOFOCUS_GAIN has the value of AUDIOFOCUS_REQUEST_GRANTED, so hasFocus follows.
                focusState = focusChange;
                // After abandoning, the stored state is no longer granted, so the next
                // requestFocus asks the system again.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // When we have lost focus for good, give it up as well
                    audioManager.abandonAudioFocus(focusListener);
                }
                AudioFocusManager.this.notifyListeners();
            }
        };
    }

    public static AudioFocusManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioFocusManager addListener(AudioFocusListener focusListener) {
        listeners.add(focusListener);
        return this;
    }

    public AudioFocusManager removeListener(AudioFocusListener focusListener) {
        listeners.remove(focusListener);
        return this;
    }

    public boolean hasFocus() {
        return focusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public synchronized AudioFocusManager requestFocus() {
        // Listeners are notified on every call, even when no request is made.
        if (focusState != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        notifyListeners();
        return this;
    }

    private void notifyListeners() {
        HashSet<AudioFocusListener> listeners = null;
        synchronized (this) {
            listeners = new HashSet<>(this.listeners);
        }
        for (AudioFocusListener listener : listeners) {
            listener.onAudioFocusChange(focusState);
        }
    }

}
