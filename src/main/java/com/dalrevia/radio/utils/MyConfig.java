/*
 * App-wide constants: a debug switch, the default station ID and an intent extra key.
 */
package com.dalrevia.radio.utils;

public class MyConfig {
	
	public static final boolean DEBUG = false;
	
	public static final String defaultStationID = "station01";
	
	public static final String EXTRA_CURRENT_STATION_ID = "extras:station";
}
