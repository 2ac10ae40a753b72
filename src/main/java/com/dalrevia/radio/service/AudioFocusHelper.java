package com.dalrevia.radio.service;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.dalrevia.radio.domain.RadioStation;

/**
 * Audio focus listener for one station. A loss stops the station and marks it for restart only if
 * it was online at that moment. Ducking mutes it and keeps the volume to restore later.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "RadioApp";
    
    private RadioStation mStation;
    AudioManager mAudioManager;
    
    private boolean resumeOnFocusGain;
    
    private byte mLastVolume;
    
    private Context mContext;
    public AudioFocusHelper(Context ctx, RadioStation station) {
        mContext = ctx;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mStation = station;
    }
    
    public boolean requestFocus() {
        // A start while a restart is pending replaces that restart, and focus is asked for again.
        resumeOnFocusGain = false;
        
        // This volume is what a later focus gain restores when no restart is pending.
        mLastVolume = mStation.getVolume();
        
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
    }
    
    /**
     * While a restart is pending, focus is kept and true returned, so the restart on
     * AUDIOFOCUS_GAIN is not lost.
     */
    public boolean abandonFocus() {
        // keep audio focus if it is needed to play back
        return resumeOnFocusGain ||
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.abandonAudioFocus(this);
    }
    
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.v(TAG, "Receivd audio focus change notification: " + focusChange);
        
        switch(focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS: // went away permanently
            // playback is restored once audio focus is gained again
            if(mStation.getInfo().isOnline()) {
                resumeOnFocusGain = true;
                // stop station
                mStation.stopListening();
            }
            // release station
            mStation.leave();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // went temp
            // received on incoming notification
            if(mStation.getInfo().isOnline()) {
                resumeOnFocusGain = true;
                // not releasing just stopping station
                mStation.stopListening();
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // went temp,
                                                              // and volume
                                                              // lowering is
                                                              // allowed
            // mute station, remembering volume to restore on focus gain
            if(mStation.getInfo().isOnline()) {
                mLastVolume = mStation.getVolume();
                mStation.setVolume((byte) 0);
            }
            break;
        case AudioManager.AUDIOFOCUS_GAIN: // audio focus restored
            // A pending restart takes priority. Otherwise gain undoes a duck with the volume saved
            // at duck time or at request time.
            if(resumeOnFocusGain) {
                resumeOnFocusGain = false;
                mStation.startListening();
            } else {
                mStation.setVolume(mLastVolume);
            }
            break;
        }
        
    }
}
