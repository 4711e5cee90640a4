/*
 * Wraps the system AudioManager to request and give up audio focus, and turns the platform's
 * focus-change codes into gained and lost calls on one AudioFocusListener. Focus can be requested
 * in two ways, by stream type or by an AudioFocusRequest object, and each way has its own abandon
 * method.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager = null;
    AudioFocusListener listener = null;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int androidStreamType) {
        // Focus is asked for the given stream, for an unknown length of time.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this, androidStreamType, AudioManager.AUDIOFOCUS_GAIN);
    }

    public final boolean requestFocusWithRequest(AudioFocusRequest request)
    {
        boolean granted = false;
        if(request != null)
        {
            final int requestResult = audioManager.requestAudioFocus(request);
            // A delayed grant counts as success, so true can mean that focus arrives later through
            // onAudioFocusChange.
            granted = requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ||
                    requestResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
        }
        return granted;
    }

    public final boolean abandonFocusRequest(AudioFocusRequest focusRequest) {
        // A null request returns false without calling the AudioManager.
        return focusRequest != null &&
                audioManager.abandonAudioFocusRequest(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
/**
 * Called by AudioManager on audio focus changes; relays the change to the listener.
 */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        if(listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent and transient loss both report canDuck as false; only a loss that
                // allows ducking reports true.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
                // Any other code is ignored.
                default:
                    break;
            }
        }
    }
}
