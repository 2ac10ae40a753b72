/*
 * Wraps one JSON station object and reads its fields on each getter call rather than copying them,
 * so later changes to the wrapped object show through.
 */
package com.dalrevia.radio.ws.parser;

import com.dalrevia.radio.ws.dto.IStationConfigDTO;

import org.json.JSONObject;

public class StationConfigDTOImpl implements IStationConfigDTO {
	
	private static final String RESP_STATION_ID_ATTR = "StationId";
	private static final String RESP_STATION_NAME_ATTR = "StationName";
	private static final String RESP_ANDROID_STATION_URL_ATTR = "AndroidStationUrl";
	
	private JSONObject mConfig;
	
	public StationConfigDTOImpl(JSONObject config) {
		this.mConfig = config;
	}

	/**
	 * optString yields an empty string when the key is missing.
	 */
	@Override
	public String getStationId() {
		return mConfig.optString(RESP_STATION_ID_ATTR);
	}

	@Override
	public String getStationName() {
		return mConfig.optString(RESP_STATION_NAME_ATTR);
	}

	@Override
	public String getAndroidStationUrl() {
		return mConfig.optString(RESP_ANDROID_STATION_URL_ATTR);
	}

}
