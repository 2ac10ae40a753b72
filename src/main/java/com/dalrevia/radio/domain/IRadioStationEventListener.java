package com.dalrevia.radio.domain;

/**
 * Listener for events occurred on {@code RadioStation} object, 
 * e.g. change of station's track info (artist, song etc.), playback state change, playback failure, etc
 * 
 * RadioStation will call the corresponding methods of this listener whenever it detects that such an event happens.
 * All the methods are called from a thread that is currently working with RadioStation object, so no need to
 * explicitly synchronize from object methods   
 */
public interface IRadioStationEventListener {
	/**
	 * Event of playback start request, e. g. on network requests to remote server 
	 */
	void onPlaybackRequested();
	
	/**
	 * Event of playback start
	 */
	void onPlaybackStarted();
	
	/**
	 * Event of playback stop
	 */
	void onPlaybackStopped();
	
	/**
	 * Event of error occurred
	 * 
	 * @param error error, which occured on playback 
	 */
	void onPlaybackError(RadioStation.RadioStationError error);
	
	/**
	 * Event of change of any of radio station's current track info, e.g. artist, song, etc.
	 */
	void onTrackInfoChanged();
}
