/*
 * Polls the current track of one radio station and pushes it into the RadioStation, while the
 * station's playback events start and stop the polling. Playback requests and starts queue an
 * immediate poll only while the updater is enabled, and stop or error cancels it. Each successful
 * poll re-queues itself after the interval. A failure clears the station's track info and disables
 * the updater, and nothing here sets mEnabled back to true.
 */
package com.dalrevia.radio.service;

import android.util.Log;

import com.dalrevia.radio.domain.IRadioStationEventListener;
import com.dalrevia.radio.domain.RadioStation;
import com.dalrevia.radio.ws.IStationService;
import com.dalrevia.radio.ws.ServiceUnavailableException;
import com.dalrevia.radio.ws.dto.ITrackInfoDTO;

public class TrackInfoUpdater implements Runnable, IRadioStationEventListener {
	private static final String TAG = "TrackInfoUpdater";
	
	private IStationService mService;
	private RadioStation mStation;
	private IScheduler mScheduler;
	private long mUpdateInterval;
	private boolean mEnabled;
	
	public TrackInfoUpdater(IStationService service, RadioStation station, IScheduler scheduler, long interval) {
		mService = service;
		mStation = station;
		mScheduler = scheduler;
		mUpdateInterval = interval;
		
		mEnabled = true;
	}
	
	public void run() {
		try {
			ITrackInfoDTO info = mService.getCurrentTrackInfo();
			// The next poll is queued before the result is checked, so a null info leaves the
			// station's track unchanged and keeps polling alive.
			mScheduler.reschedule(this, mUpdateInterval);			
			if (info != null) {
				RadioStation.TrackInfo trackInfo = new RadioStation.TrackInfo(info.getArtist(), info.getSong());
				mStation.updateTrackInfo(trackInfo);
			}
		}
		catch(ServiceUnavailableException e) {
			handleException("Track info update failed");
		}
		catch(Exception e) {
			handleException("Track info update failed with unexpected exception");
		}		
	}

	// Stops further updates after a failure
	private void handleException(String errMsg) {
		Log.e(TAG, errMsg);
		mScheduler.cancelSchedule(this);
		// Clearing with null ensures the station does not keep showing the last track once polling
		// has stopped.
		mStation.updateTrackInfo(null);
		mEnabled = false;
	}
	
	@Override
	public void onPlaybackStarted() {
		// A disabled updater ignores playback start; otherwise the poll is moved to zero delay.
		if (mEnabled)
			mScheduler.reschedule(this, 0);
	}

	@Override
	public void onPlaybackError(RadioStation.RadioStationError error) {
		// Unlike handleException, an error leaves mEnabled set, so a later playback request
		// restarts polling.
		mScheduler.cancelSchedule(this);
	}

	@Override
	public void onPlaybackStopped() {
		mScheduler.cancelSchedule(this);		
	}

	@Override
	public void onTrackInfoChanged() {
	}

	@Override
	public void onPlaybackRequested() {
		if (mEnabled)
			mScheduler.schedule(this, 0); 
	}
	
}
