/*
 * On application start, creates the station config backed by a private preferences file. It also
 * starts a background handler thread, whose looper other code gets through getServiceLooper.
 * Finally it builds a station-config web-service client and a periodic updater, and registers the
 * config with the updater as its listener. If that setup throws ServiceUnavailableException, only
 * a warning is logged and the config keeps its stored or resource-default values.
 */
package com.dalrevia.radio;

import android.app.Application;
import android.content.res.Resources;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.dalrevia.radio.service.InMemoryScheduler;
import com.dalrevia.radio.service.StationConfigUpdater;
import com.dalrevia.radio.ws.DefaultHttpClientFactory;
import com.dalrevia.radio.ws.IStationConfigService;
import com.dalrevia.radio.ws.ServiceUnavailableException;
import com.dalrevia.radio.ws.StationConfigServiceClient;

/**
 * Sets up the station configuration, the service client thread and the
 * periodic station configuration updater.
 */

public class RadioApp extends Application {

    private static final String TAG = "RadioApp";
    
	private ANRadioStationConfig mConfig;
	
	private HandlerThread mServiceThread;
	
	public void onCreate() {
    	super.onCreate();
    	Resources resources = getResources();    	
        // Created before the updater setup, so getConfig returns a usable config even when that
        // setup fails; the constructor also seeds missing preference keys here.
        mConfig = new ANRadioStationConfig(resources, getSharedPreferences("station_config", MODE_PRIVATE));
        mServiceThread = new HandlerThread("ServiceClient");
        // Started here so getServiceLooper has a looper to return, since HandlerThread.getLooper
        // yields null for a thread that was never started.
        mServiceThread.start();
        
        try {
            String stationServiceAddress = resources.getString(R.string.station_config_service_address);
            // The resource value is in seconds and is turned into milliseconds, so "3600" becomes
            // 3600000; a non-numeric value throws NumberFormatException out of onCreate.
            long interval = Long.valueOf(resources.getString(R.string.station_config_update_interval)) * 1000;
            IStationConfigService wsService = new StationConfigServiceClient(new DefaultHttpClientFactory(),
                    stationServiceAddress);
            StationConfigUpdater stationConfigUpdater = new StationConfigUpdater(this, wsService,
                    new InMemoryScheduler(), interval);
            // mConfig implements IStationConfigListener, which is the type registered with the
            // updater here.
            stationConfigUpdater.setConfigListener(mConfig);
        } catch (ServiceUnavailableException e) {
            Log.w(TAG, "Failed to initialize stationc config updater", e);
        }
    }
    
    public IRadioStationConfig getConfig() {
    	return mConfig;
    }
    
    public Looper getServiceLooper() {
        return mServiceThread.getLooper();
    }
}
