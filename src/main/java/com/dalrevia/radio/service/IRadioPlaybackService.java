/*
 * Operations a client uses to control one radio station's playback, volume and event listeners;
 * RadioPlaybackServiceImpl implements it directly, and RadioPlaybackServiceClient forwards each
 * call to a bound instance.
 */
package com.dalrevia.radio.service;

import com.dalrevia.radio.domain.IRadioStationEventListener;
import com.dalrevia.radio.domain.RadioStation;

public interface IRadioPlaybackService {
    void release();
    void stop();
    boolean isOnline();
    boolean isStarted();
    void play();
    void registerListener(IRadioStationEventListener listener);
    void unregisterListener(IRadioStationEventListener listener);
    RadioStation.RadioStationInfo getStationInfo();
    void setVolume(byte volume);
    byte getVolume();
}
