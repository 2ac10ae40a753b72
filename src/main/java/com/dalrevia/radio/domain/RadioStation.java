package com.dalrevia.radio.domain;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.dalrevia.radio.IConfigChangedListener;
import com.dalrevia.radio.IRadioStationConfig;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide singleton that owns a single MediaPlayer and reports every state change to the
 * registered listeners.
 */
public class RadioStation implements IConfigChangedListener {
	private static final String TAG = "RadioApp";
	
	private static RadioStation instance;
	
	private RadioStationInfo mInfo = new RadioStationInfo();
	
	private MediaPlayer mPlayer;
	
	/**
	 * Volume in the range 0..100; it is kept while no player exists and applied when one is
	 * created.
	 */
	private byte mVolume = 50;
	
	private String mAddress;
	
	private String mStationId;
	
	private Context mCtx;
	
	private ConnectivityManager mConnManager;
	
	private List<IRadioStationEventListener> mListeners = new LinkedList<IRadioStationEventListener>();
	
	/**
	 * Enumeration of possible errors which radio station can report while attempts to do something with media player
	 */
	public enum RadioStationError {
		INITIALIZATION_ERROR,
		PLAYBACK_STOPPED_UNEXPECTEDLY,
		SERVER_DIED,
		NETWORK_UNAVAILABLE,
		ERROR_UNKNOWN
	}
	
	/**
	 * Holder of info about radio station: online and preparing state
	 * and current track info
	 */
	public class RadioStationInfo {
		private TrackInfo mTrackInfo;
		private boolean mIsPreparing = false;
		
		RadioStationInfo() {
		}
		
		void setPreparing(boolean isPreparing) {
			mIsPreparing = isPreparing;
		}
		
		public TrackInfo getCurrentTrackInfo() {
			return mTrackInfo;
		}
		
		/**
		 * Gets information whether radio station is currently online, 
		 * I.e. connected to stream and playing
		 * 
		 * @return {@code true} if radio station is currently online, {@code false} otherwise
		 */
		public boolean isOnline() {
			return mPlayer != null && mPlayer.isPlaying();
		}
		
		/**
		 * Makes attempt to determine whether radio station is trying to connect to the remote address
		 * before streaming will be started and returns it
		 * 
		 * @return {@code true} if radio station is currently preparing playback
		 * (e.g. connecting to streaming source), {@code false} otherwise
		 */
		public boolean isPreparing() {
			return this.mIsPreparing;
		}
	}
	
	/**
	 * Class acting as a container for various track info: author, song and so on
	 */
	public static class TrackInfo {
		private String mArtist;
		private String mSong;
		
		public TrackInfo(String artist, String song) {
			this.mArtist = artist;
			this.mSong = song;
		}
		
		public String getArtist() {
			return mArtist;
		}
		
		public String getSong() {
			return mSong;
		}
	}
	
	/**
	 * Instantiates new radio station with specified parameters
	 * 
	 * @param ctx application context
	 * @param address media stream address stream
	 * @param stationId ID of radio station in the current user configuration
	 */
	private RadioStation(Context ctx, String address, String stationId) {
		this.mAddress = address;
		this.mStationId = stationId;
		this.mCtx = ctx;
		mConnManager = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private void initMediaPlayer() throws MediaInitializationException {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mCtx, Uri.parse(mAddress));
			// setVolume only touches an existing player, so the stored level is applied once the
			// new player is assigned.
			setVolume(mVolume);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new MediaInitializationException();
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new MediaInitializationException();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new MediaInitializationException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new MediaInitializationException();
		}
    	mPlayer.setWakeMode(mCtx, PowerManager.PARTIAL_WAKE_LOCK);
    	mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts only if the station is still preparing; stopListening or leave
				// clears the flag, so a prepare that finishes late does not start the stream. The
				// flag is cleared either way.
				if (mInfo.isPreparing()) {
					mPlayer.start();
					notifyStarted();
				}
				mInfo.setPreparing(false);
			}
		});
    	mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
    		@Override
    		public boolean onError(MediaPlayer mp, int what, int extra) {
    			Log.e(TAG, "Error occured (what=" + what + "; " + "extra=" + extra + ")");
    			RadioStationError error = RadioStationError.ERROR_UNKNOWN;
    			// Only server-died gets its own error value. Returning true marks the error
    			// handled, so MediaPlayer does not call the completion listener, and leave
    			// releases the player so the next start builds a new one.
    			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
    				error = RadioStationError.SERVER_DIED;
    			}
				notifyError(error);
				leave();
				return true;
			}
    	});
    	mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.i(TAG, "Media player sent info (what=" + what + "; " + "extra=" + extra + ")");
				return true;
			}
		});
    	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "Media player playback completed");
				// For a stream, completion means the connection ended, so the station reconnects:
				// stopping then starting again.
				stopListening();
				startListening();
			}
		});
	}
	
	/**
	 * Gets new or existing instance of {@code RadioStation}
	 * 
	 * @param ctx application context
	 * @param address media stream address stream
	 * @param stationId ID of radio station in the current user configuration
	 * 
	 * @return instance of {@code RadioStation} class
	 */
	public static RadioStation getInstance(Context ctx, String address, String stationId) {
		// The arguments take effect only on the first call; later calls return the existing
		// station unchanged.
		if (instance == null) {
			instance = new RadioStation(ctx, address, stationId);
		}
		return instance;
	}
	
	/**
	 * Gets information about the radio station
	 * 
	 * @return {@code RadioStationInfo} instance, which holds all the info about
	 * station, e. g. IsOnline, track title and so on
	 */
	public RadioStationInfo getInfo() {
		return this.mInfo;
	}
	
	/**
	 * Starts listening of radio station (I.e., streaming)
	 */
	public void startListening() {
		if (!mInfo.isOnline()) {
			NetworkInfo netInfo = mConnManager.getActiveNetworkInfo();
			// && binds tighter than ||, so this reads: no network, or a network that is neither
			// connected nor connecting.
			if (netInfo == null || NetworkInfo.State.CONNECTED != netInfo.getState() && NetworkInfo.State.CONNECTING != netInfo.getState()) {
				notifyError(RadioStationError.NETWORK_UNAVAILABLE);
			} else if (!mInfo.isPreparing()) {
				// A start while a connection is still preparing leaves that connection alone.
				// Set before prepareAsync so the onPrepared callback knows it should start
				// playback.
				mInfo.setPreparing(true);
				// A stopped player is kept and prepared again, since prepareAsync is allowed from
				// the stopped state.
				if (mPlayer == null) {
					try {
						initMediaPlayer();
					} catch (MediaInitializationException e) {
						// The player that failed to initialize is released, and nothing is prepared.
						leave();
						notifyError(RadioStationError.INITIALIZATION_ERROR);
						return;
					}
				}
				if (!mPlayer.isPlaying()) { 
					notifyRequested();
					try {
						mPlayer.prepareAsync();
					} catch (IllegalStateException e) {
						leave();
						notifyError(RadioStationError.INITIALIZATION_ERROR);
					}
				}
			}
		} else {
			// Already playing: listeners just get another started event so they can sync their
			// state.
			notifyStarted();
		}
	}

	/**
	 * Stops listening of radio station, closing existing connections
	 * to streaming sources
	 */
	public void stopListening() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				try {
					mInfo.setPreparing(false);
					mPlayer.stop();
					notifyStopped();
				} catch (IllegalStateException e) {
					leave();
				}
			} else {
				// A player that is not playing, for example one still preparing, is released
				// instead of stopped.
				leave();
			}
		} else {
			leave();
		}
	}

	/**
	 * Clears radio station state: resets internal state and closes all existing connections,
	 * thus guaranteeing: after calling this method isOnline() will return {@code false}
	 */
	public void leave() {
		mInfo.setPreparing(false);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Fired even when no player existed, so listeners always see a stop.
		notifyStopped();
	}

	/**
	 * Updates current track info object
	 * 
	 * @param trackInfo new {@code TrackInfo} object
	 */
	public void updateTrackInfo(TrackInfo trackInfo) {
		this.mInfo.mTrackInfo = trackInfo;
		notifyTrackInfoChanged();
	}

	/**
	 * Gets current volume with range from 0 to 100.
	 * 
	 * @return integer value between 0 and 100, which is current media
	 * playback volume
	 */
	public byte getVolume() {
		return mVolume;
	}

	/**
	 * Sets current volume with range from 0 to 100
	 * 
	 * @param volume value between 0 and 100, which is current media
	 * playback volume
	 */
	public void setVolume(byte volume) {
		// A byte allows -128..127, so values above 100 can reach this check. 50 becomes 0.5f on
		// both channels.
		if (volume < 0 || volume > 100) {
			throw new IllegalArgumentException();
		}
		
		this.mVolume = volume;
		
		if (mPlayer != null) {
			mPlayer.setVolume(this.mVolume / 100f, this.mVolume / 100f);
		}
	}
	
	private void notifyStarted() {
		// Listeners are called synchronously, in registration order.
		for (IRadioStationEventListener listener : mListeners) {
			try {
				listener.onPlaybackStarted();
			} catch (Exception ex) {
				// exception in one handler should not prevent other handlers to receive events
				Log.w(TAG, "Unexpected exception caugth from radio station event listener", ex);
			}
		}
	}
	
	private void notifyStopped() {
		for (IRadioStationEventListener listener : mListeners) {
			try {
				listener.onPlaybackStopped();
			} catch (Exception ex) {
				// exception in one handler should not prevent other handlers to receive events
				Log.w(TAG, "Unexpected exception caugth from radio station event listener", ex);
			}
		}
	}
	
	private void notifyError(RadioStationError error) {
		for (IRadioStationEventListener listener : mListeners) {
			try {
				listener.onPlaybackError(error);
			} catch (Exception ex) {
				// exception in one handler should not prevent other handlers to receive events
				Log.w(TAG, "Unexpected exception caugth from radio station event listener", ex);
			}
		}
	}
	
	private void notifyTrackInfoChanged() {
		for (IRadioStationEventListener listener : mListeners) {
			try {
				listener.onTrackInfoChanged();
			} catch (Exception ex) {
				// exception in one handler should not prevent other handlers to receive events
				Log.w(TAG, "Unexpected exception caugth from radio station event listener", ex);
			}
		}
	}
	
	private void notifyRequested() {
		for (IRadioStationEventListener listener : mListeners) {
			try {
				listener.onPlaybackRequested();
			} catch (Exception ex) {
				// exception in one handler should not prevent other handlers to receive events
				Log.w(TAG, "Unexpected exception caugth from radio station event listener", ex);
			}
		}
	}
	
	/**
	 * Adds event listener for current instance of radio station
	 * 
	 * @param eventListener listener to be added. Note: this instance will be notified on any radio station state
	 * changes
	 */
	public void addEventListener(IRadioStationEventListener eventListener) {
		// Duplicates, judged by equals, are ignored, so each listener gets every event only once.
		if (!mListeners.contains(eventListener)) {
			mListeners.add(eventListener);
		}
	}
	
	/**
	 * Removes event listener from current instance of radio station.
	 * If specified listener was not registered, nothing will be done
	 * 
	 * @param eventListener listener to be removed
	 */
	public void removeEventListener(IRadioStationEventListener eventListener) {
		mListeners.remove(eventListener);
	}

	@Override
	public void onConfigChanged(IRadioStationConfig config) {
		// mAddress is only read in initMediaPlayer, so a new address takes effect when the next
		// player is created.
		mAddress = config.getStationUrl(this.mStationId, this.mAddress);
	}
}
