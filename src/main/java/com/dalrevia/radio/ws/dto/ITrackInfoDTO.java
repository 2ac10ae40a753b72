/*
 * Read-only pair of artist and song text for one track.
 */
package com.dalrevia.radio.ws.dto;

public interface ITrackInfoDTO {

	public String getArtist();
	
	public String getSong();
	
}
