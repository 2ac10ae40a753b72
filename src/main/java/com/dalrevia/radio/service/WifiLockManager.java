/*
 * Holds a Wi-Fi lock while the station plays over Wi-Fi, taking it on playback start and releasing
 * it on stop or error. Both paths check isHeld first, so repeated events never acquire or release
 * twice. Track and request events are ignored.
 */
package com.dalrevia.radio.service;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dalrevia.radio.domain.IRadioStationEventListener;
import com.dalrevia.radio.domain.RadioStation;

public class WifiLockManager implements IRadioStationEventListener {
	private static final String TAG = "RadioApp";

	private ConnectivityManager mConnManager;
	private WifiManager.WifiLock mLock;
	
	public WifiLockManager(ConnectivityManager connMgr, WifiManager.WifiLock lock) {
		mConnManager = connMgr;
		mLock = lock;		
	}
	
	public void onPlaybackStarted() {
		NetworkInfo netInfo = mConnManager.getActiveNetworkInfo();
		// A null active network or a non-Wi-Fi connection such as mobile data leaves the lock
		// untouched.
		if(netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			acquireWifiLock();
		}
	}

	private void acquireWifiLock() {
		if (mLock.isHeld())
			return;
			
		Log.d(TAG, "Acquiring Wifi lock");			
		mLock.acquire();
	}

	public void onPlaybackError(RadioStation.RadioStationError error) {
		releaseWifiLock();
	}

	public void onPlaybackStopped() {
		releaseWifiLock();
	}

	private void releaseWifiLock() {
		if (!mLock.isHeld())
			return;
		
		Log.d(TAG, "Releasing Wifi lock");		
		mLock.release();
	}

	@Override
	public void onTrackInfoChanged() {
		// do nothing
	}

	@Override
	public void onPlaybackRequested() {
		// do nothing		
	}

}
