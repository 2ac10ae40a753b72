package com.dalrevia.radio.service;

import com.dalrevia.radio.domain.IRadioStationEventListener;
import com.dalrevia.radio.domain.RadioStation;

/**
 * Radio station event listener, which requests audio focus when station
 * playback starts and abandons it when playback stops or fails.
 */
public class AudioFocusManager implements IRadioStationEventListener {
    
    private AudioFocusHelper mHelper;
    
    /**
     * Every playback start requests focus. Stop and any error abandon it, and the helper keeps
     * focus instead if a restart after focus loss is pending.
     */
    public AudioFocusManager(AudioFocusHelper helper) {
        mHelper = helper;
    }
    
    @Override
    public void onPlaybackStarted() {
        // on playback started request for audio focus 
        mHelper.requestFocus();
    }
    
    @Override
    public void onPlaybackRequested() {
    // do nothing
    }
    
    @Override
    public void onPlaybackError(RadioStation.RadioStationError error) {
        // on any error abandon audio focus
        mHelper.abandonFocus();
    }
    
    @Override
    public void onPlaybackStopped() {
        // on manual stop abandon audio focus
        mHelper.abandonFocus();        
    }
    
    @Override
    public void onTrackInfoChanged() {
    // do nothing
    }
    
}
