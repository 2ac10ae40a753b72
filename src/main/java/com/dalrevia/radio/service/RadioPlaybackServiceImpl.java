package com.dalrevia.radio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dalrevia.radio.IRadioStationConfig;
import com.dalrevia.radio.R;
import com.dalrevia.radio.RadioApp;
import com.dalrevia.radio.domain.IRadioStationEventListener;
import com.dalrevia.radio.domain.RadioStation;
import com.dalrevia.radio.ws.DefaultHttpClientFactory;
import com.dalrevia.radio.ws.IStationService;
import com.dalrevia.radio.ws.ServiceUnavailableException;
import com.dalrevia.radio.ws.StationServiceClient;

/**
 * Radio station service. Handles radio station lifecycle: playback of stream,
 * calculation of operations to be executed on radio station: play/stop/leave.
 * Supports activity rebinding: 1) activity can be destroyed and rebound without
 * interrupting radio station stream, 2) after activity rebinding UI is
 * initialized according to current radio station state (e.g. playing/stopped
 * etc.)
 * 
 */
public class RadioPlaybackServiceImpl extends Service implements
    IRadioPlaybackService {
    /*
     * Constants
     */
    private static final String TAG = "RadioApp";
    private static final long MILLIS_IN_SECOND = 1000;

    /*
     * Actions
     */
    public static final String ACTION_PLAY = ".action.PLAY";
    
    
    private RadioStation mRadioStation;
    private final IBinder mBinder = new LocalBinder();
    private IRadioStationConfig mConfig;
   
    /*
     * Audio focus management specific
     */
    private AudioFocusHelper mAudioFocusHelper; 

    /**
     * Class for clients to access. Because we know this service always runs in
     * the same process as its clients, we don't need to deal with IPC.
     * 
     */
    public class LocalBinder extends Binder {
        IRadioPlaybackService getService() {
            return RadioPlaybackServiceImpl.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG + ":RadioPlaybackServiceImpl", "Received start id " + startId
            + ": " + intent);
        
        String action = getPackageName() + 
            RadioPlaybackServiceImpl.ACTION_PLAY;
        
        int result;
        // Only this package's PLAY action initializes. Any other action, or a null intent, falls
        // back to the default start result.
        if(intent == null || !action.equals(intent.getAction())) {
            Log.w(TAG + ":RadioPlaybackServiceImpl", "Skipping undefined action: " +
                (intent != null ? intent.getAction() : null));
            result = super.onStartCommand(intent, flags, startId);
        } else {      
            initService();
            
            // Not sticky: if the process is killed, the service is not recreated with a null
            // intent.
            result = START_NOT_STICKY;
            Log.i(TAG + ":RadioPlaybackServiceImpl", "Service started with START_NOT_STICKY flag");
        }
        
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG + ":RadioPlaybackServiceImpl", "Received onBind intent: " + intent);
        IBinder result = null;
        
        String action = getPackageName() + 
            RadioPlaybackServiceImpl.ACTION_PLAY;
        
        // Returning null for other actions means the client's onServiceConnected is never called.
        if(intent == null || !action.equals(intent.getAction())) {
            Log.w(TAG + ":RadioPlaybackServiceImpl", "Skipping undefined action: " +
                (intent != null ? intent.getAction() : null));
        } else {          
            initService();
            result = mBinder;
        }
        
        return result;
    }

    /**
     * Runs from both onStartCommand and onBind, possibly repeatedly. Config is re-read on every
     * call, while the station and its listeners are built only once.
     */
    private void initService() {
        // initialize configuration
        RadioApp app = (RadioApp) getApplication();
        mConfig = app.getConfig();

        // initialize radio station
        if(mRadioStation == null) {
            // in case of activity paused/audio notification touch or followed by onBind call
            //double locking is used instead synchronized method
            synchronized(this) {
                // The outer check skips the lock once the station exists. This inner check stops a
                // second caller from building a second station and second set of listeners.
                if(mRadioStation == null) {
                    // initializing station url
                    Resources res = getResources();                    
                    String stationId = res.getString(R.string.station_service_station_id);
                    String url = mConfig.getStationUrl(stationId, 
                        res.getString(R.string.server_address));
                    
                    mRadioStation = RadioStation.getInstance(this, url, stationId);
                    // init notification manager
                    mRadioStation.addEventListener(
                        new RadioStationNotificationManager(this));

                    // registering station as station config change listener
                    mConfig.setConfigChangeListener(mRadioStation);

                    // initializing current track info updater
                    initCurrentTrackInfoUpdater(res);

                    // init wifi lock manager
                    initWifiLockManagement();
                    // init audio focus management
                    initAudioFocusManagement();
                    
                    Log.i(TAG + ":RadioPlaybackServiceImpl", "Service initialized");
                }
            }

        }
    }

    /**
     * Initialize current track info updater and register it to station changes
     * @param res service resources
     */
    private void initCurrentTrackInfoUpdater(Resources res) {
        String stationServiceAddr = res
            .getString(R.string.station_service_address);
        String stationId = res.getString(R.string.station_service_station_id);
        String updateInterval = res
            .getString(R.string.track_info_update_interval);
        // The resource is in seconds, so "30" becomes 30000 ms. Integer times the long constant
        // multiplies in long. A non-numeric value throws NumberFormatException, which is not
        // caught here.
        long updateIntervalMillis = Integer.valueOf(updateInterval)
            * MILLIS_IN_SECOND;

        try {
            // WS client
            IStationService wsService = new StationServiceClient(
                new DefaultHttpClientFactory(), stationServiceAddr, stationId);
            // updater
            TrackInfoUpdater trackInfoUpdater = new TrackInfoUpdater(wsService,
                mRadioStation, new InMemoryScheduler(), updateIntervalMillis);
            // adding track info updater to radio station event listeners
            mRadioStation.addEventListener(trackInfoUpdater);
        } catch (ServiceUnavailableException e) {
            // The station keeps working without track info updates when the web service client
            // cannot be created.
            Log.w(TAG, "Failed to initialize current track info updater", e);
        }
    }

    /**
     * Creates wifi lock manager, necessary for disconnection of station stream
     * on WiFi off and reconnection after switching WiFi back on.
     */
    private void initWifiLockManagement() {
        // initializing wifi management
        ConnectivityManager connManager = (ConnectivityManager)
            getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager)
            getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager no wifi lock listener is added.
        if(wifiManager != null) {
            // The tag is derived from the package name so the lock is identifiable per app.
            WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(
                WifiManager.WIFI_MODE_FULL,
                getPackageName() + ".RadioApp");
            
            mRadioStation.addEventListener(new WifiLockManager(connManager, wifiLock));
        }
    }
    
    /**
     * Creates audio focus manager, necessary for acquiring/releasing audio focus
     * while radio station is playing/ has been stopped
     */
    private void initAudioFocusManagement() {     
        // The audio focus API needs API 8. Older devices play without focus handling, and the
        // helper stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {  
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), mRadioStation);
            AudioFocusManager audioFocusManager = new AudioFocusManager(mAudioFocusHelper);
            mRadioStation.addEventListener(audioFocusManager);
         } else {
             mAudioFocusHelper = null;
         }
    }
    
    @Override
    public void onDestroy() {
        mConfig.removeConfigChangeListener();
        // Leaving the station is only possible once initService has built it.
        if(mRadioStation != null) {
            release();
        }
    }

    /*
     * Public methods
     */
    public void play() {
        // play, stop, release and the other delegates assume initService has run. Before that
        // mRadioStation is null.
        mRadioStation.startListening();
    }

    public void stop() {
        mRadioStation.stopListening();
    }

    public void release() {
        mRadioStation.leave();
    }

    public boolean isOnline() {
        return mRadioStation.getInfo().isOnline();
    }
    
    public boolean isStarted() {
        // Reports the preparing state of the station. isOnline reports whether it is actually
        // playing.
        return mRadioStation.getInfo().isPreparing();
    }
    
    public void registerListener(IRadioStationEventListener listener) {
        mRadioStation.addEventListener(listener);
    }
    
    public void unregisterListener(IRadioStationEventListener listener) {
        mRadioStation.removeEventListener(listener);
    }

    @Override
    public RadioStation.RadioStationInfo getStationInfo() {
        return mRadioStation.getInfo();
    }

    @Override
    public void setVolume(byte volume) {
        mRadioStation.setVolume(volume);
    }

    @Override
    public byte getVolume() {
        return mRadioStation.getVolume();
    }
}
