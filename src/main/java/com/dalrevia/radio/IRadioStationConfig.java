/*
 * Read access to server addresses and per-station name and URL, plus one change-listener slot;
 * station lookups take a fallback value supplied by the caller.
 */
package com.dalrevia.radio;

public interface IRadioStationConfig {

    void setConfigChangeListener(IConfigChangedListener configChangeListener);
    void removeConfigChangeListener();
    
	String getServerAddress();
	String getStationServiceAddress();
	String getStationName(String stationId, String defValue);
	String getStationUrl(String stationId, String defValue);
}
