/*
 * Read-only view of one station's id, display name and Android URL.
 */
package com.dalrevia.radio.ws.dto;

public interface IStationConfigDTO {

	public String getStationId();

	public String getStationName();

	public String getAndroidStationUrl();

}
