package com.dalrevia.radio.activity;

/**
 * Interface is used by Activity to interact with back service 
 * and control playback state (turning radio on/off)
 */
public interface IRadioPlaybackController {
	/**
	 * Starts radio streaming
	 */
	void startPlayback();
	
	/**
	 * Stops radio streaming
	 */
	void stopPlayback();
}
