/*
 * Serves radio station settings from two sources. Fixed server and station-service addresses are
 * read from app resources each time they are asked for. Each station's name and stream URL live in
 * SharedPreferences under keys built from a station id. On construction the preferences for the
 * resource station id are seeded from resources, but only for keys that are still missing. When
 * station configs arrive from the web-service layer, name and URL are overwritten for each station
 * with a non-blank Android URL and committed, and then the single registered change listener is
 * told.
 */
package com.dalrevia.radio;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.dalrevia.radio.ws.IStationConfigListener;
import com.dalrevia.radio.ws.dto.IStationConfigDTO;

import java.util.Collection;

public class ANRadioStationConfig implements IRadioStationConfig, IStationConfigListener {

    private static final String TAG = "ANRadioStationConfig";
    
    /**
     * Format pattern with one %s for the station id; for example, id "7" gives the keys
     * "radio.station.config.7.name" and "radio.station.config.7.url".
     */
    private static final String STATION_CONFIG_PREFIX = "radio.station.config.%s.";
    private static final String STATION_NAME_ATTR = STATION_CONFIG_PREFIX + "name";
    private static final String STATION_URL_ATTR = STATION_CONFIG_PREFIX + "url";
    
    private SharedPreferences mPrefs;
    private Resources mSource;
    private IConfigChangedListener mConfigChangeListener;

    public ANRadioStationConfig(Resources configSource, SharedPreferences prefs) {
        mSource = configSource;
        mPrefs = prefs;
        init();
    }
    
    private void init() {
        String stationId = mSource.getString(R.string.station_service_station_id);
        SharedPreferences.Editor editor = mPrefs.edit();
        // Keys that already exist are left alone, so values saved by an earlier update survive a
        // restart instead of being reset to the resource defaults.
        if(false == mPrefs.contains(String.format(STATION_NAME_ATTR, stationId ))) {
            String stationName = mSource.getString(R.string.station_name);
            editor.putString(String.format(STATION_NAME_ATTR, stationId ), stationName );
        }
        if(false == mPrefs.contains(String.format(STATION_URL_ATTR, stationId ))) {
            String defaultUrl = mSource.getString(R.string.server_address);
            editor.putString(String.format(STATION_URL_ATTR, stationId ), defaultUrl);
        }
        // commit writes synchronously, and it runs even when neither key was put.
        editor.commit();
    }
    
    @Override
    public void setConfigChangeListener(IConfigChangedListener configChangeListener) {
        // Only one listener is held; a new call replaces the previous one.
        mConfigChangeListener = configChangeListener;
    }

    @Override
    public void removeConfigChangeListener() {
        mConfigChangeListener = null;
    }

    @Override
    public String getServerAddress() {
        // Read from resources on every call rather than from preferences, so received station
        // configs never change this address.
        return mSource.getString(R.string.server_address);
    }

    @Override
    public String getStationServiceAddress() {
        return mSource.getString(R.string.station_service_address);
    }

    @Override
    public String getStationName(String stationId, String defValue) {
        return mPrefs.getString(String.format(STATION_NAME_ATTR, stationId), defValue);
    }

    @Override
    public String getStationUrl(String stationId, String defValue) {
        return mPrefs.getString(String.format(STATION_URL_ATTR, stationId), defValue);
    }

    @Override
    public void onStationConfigReceived(Collection<IStationConfigDTO> stationConfigDTOs) {        
        Log.d(TAG, "Station configuration received - updating shared preferences");
        
        SharedPreferences.Editor editor = mPrefs.edit();
        for(IStationConfigDTO configDTO : stationConfigDTOs) {
            String stationId = configDTO.getStationId();
            String stationUrl = configDTO.getAndroidStationUrl();
            
            // An entry whose Android URL is null, empty or whitespace only is skipped whole, name
            // included, so any stored values for that station stay as they were.
            if(null == stationUrl || 0 >= stationUrl.trim().length()) continue;
            
            editor.putString(String.format(STATION_NAME_ATTR, stationId), configDTO.getStationName());
            editor.putString(String.format(STATION_URL_ATTR, stationId), stationUrl);
        }
        // All entries go out in one commit, and the listener below is called only after it
        // returns.
        editor.commit();
        
        Log.d(TAG, "Station configuration shared preferences update complete");

        // The listener is notified even when every entry was skipped or the collection was empty.
        if(mConfigChangeListener != null) {
            Log.d(TAG, "Notify RadioStationConfig changed");
            mConfigChangeListener.onConfigChanged(this);
        }
    }

}
