/*
 * Periodically fetches the station configuration from a web service and hands it to one optional
 * listener, with an injected scheduler driving the runs. Construction queues the first run at zero
 * delay. Each successful fetch re-queues the next run after the update interval, while any
 * exception logs and cancels the schedule. When no network is connected or connecting, run
 * registers a connectivity receiver that schedules a new run once a connection is reported and
 * then unregisters itself.
 */
package com.dalrevia.radio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dalrevia.radio.ws.IStationConfigListener;
import com.dalrevia.radio.ws.IStationConfigService;
import com.dalrevia.radio.ws.ServiceUnavailableException;
import com.dalrevia.radio.ws.dto.IStationConfigDTO;

import java.util.Collection;

public class StationConfigUpdater implements Runnable {
	private static final String TAG = "StationConfigUpdater";
	
	private Context mCtx;
	private ConnectivityManager mConnManager;
	private IStationConfigService mService;
	private IScheduler mScheduler;
	private long mUpdateInterval;
	private IStationConfigListener configListener;
	
	public StationConfigUpdater(Context ctx, IStationConfigService service,
			IScheduler scheduler, long interval) {
		mCtx = ctx;
		mConnManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		mService = service;
		mScheduler = scheduler;
		mUpdateInterval = interval;
		
		// Scheduling happens inside the constructor, so a run that executes before
		// setConfigListener is called finds configListener null, and that fetch is not delivered.
		mScheduler.schedule(this, 0);
	}
	
	public void removeConfigListener() {
		this.configListener = null;
	}
	
	public void setConfigListener(IStationConfigListener configListener) {
		this.configListener = configListener;
	}
		
	@Override
	public void run() {
		NetworkInfo netInfo = mConnManager.getActiveNetworkInfo();		
		// A CONNECTING network counts as online here, so a fetch is tried while the connection is
		// still being set up; a failure then goes to the catch blocks and not to the receiver
		// path.
		if ((netInfo != null) && (NetworkInfo.State.CONNECTED == netInfo.getState() ||
				NetworkInfo.State.CONNECTING == netInfo.getState())) {
			
			try {
				Collection<IStationConfigDTO> stationConfig = mService.getStationConfig();
				// The next run is queued before the listener is called, so a null result keeps
				// updates going. If the listener throws, the catch below cancels this schedule.
				mScheduler.reschedule(this, mUpdateInterval);
				if (stationConfig != null && configListener != null) {
					configListener.onStationConfigReceived(stationConfig);
				}
			}
			catch (ServiceUnavailableException e) {
				handleException("Station config update failed");
			}
			catch (Exception e) {
				handleException("Station config update failed with unexpected exception");
			}
		} else {
			// No connection: wait for connectivity and then run again
			final Context ctx = mCtx;
			// The receiver accepts only CONNECTED, which is stricter than the check above. It
			// stays registered across broadcasts until one reports a connected network, and each
			// offline run registers a fresh receiver.
			final BroadcastReceiver receiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					NetworkInfo netInfo = mConnManager.getActiveNetworkInfo();		
					if ((netInfo != null) && (NetworkInfo.State.CONNECTED == netInfo.getState())) {
						mScheduler.schedule(StationConfigUpdater.this, 0);
						ctx.unregisterReceiver(this);
					}					
				}
			};
			ctx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));				
		}
		
	}
	
	private void handleException(String errMsg) {
		Log.e(TAG, errMsg);
		// After a failure nothing here schedules again, because the receiver is registered only on
		// the offline branch.
		mScheduler.cancelSchedule(this);
	}

}
