package com.dalrevia.radio.service;

/**
 * Listener for receiving updates of track info available.
 *
 */
public interface ITrackInfoUpdateListener {
    /**
     * Signals that new track info is available. It carries no data itself.
     */
    void onTrackInfoReceived();
    void onTrackInfoUpdateFailed();
}
