/*
 * Holds an artist and song pair, set once in the constructor and returned unchanged, including
 * empty strings.
 */
package com.dalrevia.radio.ws.parser;

import com.dalrevia.radio.ws.dto.ITrackInfoDTO;

public class TrackInfoDTOImpl implements ITrackInfoDTO {

	private String mArtist;
	private String mSong;
	
	public TrackInfoDTOImpl(String artist, String song) {
		this.mArtist = artist;
		this.mSong = song;
	}
	
	@Override
	public String getArtist() {
		return mArtist;
	}

	@Override
	public String getSong() {
		return mSong;
	}

}
