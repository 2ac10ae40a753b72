/*
 * Binds the radio screen widgets to a playback controller: a play/stop button, a volume seek bar
 * and the now-on-air text. A button click starts or stops playback depending on the recorded
 * playback state. switchPlaybackState swaps the button image and records the state that the next
 * click reads. Volume slider moves by the user go to a VolumeControlSynchronizer built over this
 * view and the system volume manager. The view acts as an IVolumeManager through the seek bar's
 * progress.
 */
package com.dalrevia.radio.view;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrevia.radio.IResourceProvider;
import com.dalrevia.radio.R;
import com.dalrevia.radio.activity.IOnVolumeChangeListener;
import com.dalrevia.radio.activity.IRadioPlaybackController;
import com.dalrevia.radio.activity.IVolumeManager;
import com.dalrevia.radio.activity.RadioAppActivity;
import com.dalrevia.radio.activity.VolumeControlSynchronizer;
import com.dalrevia.radio.domain.RadioStation;

public class RadioStationView implements IVolumeManager {
	
	private AudioManager mAudioMgr;
	
	private IRadioPlaybackController mHandler;
	private IResourceProvider mResProvider;
	private ImageView mPlayButton;
	private SeekBar mVolumeView;
	private TextView mNowOnAirTitleView;
	private TextView mNowOnAirValueView;
	private IOnVolumeChangeListener mVolumeChangeListener;
	protected RadioStation mRadio;

	/**
	 * Starts as STOPPED, so the first click requests playback.
	 */
	private PlaybackState mPlaybackState = PlaybackState.STOPPED;
	
	public RadioStationView(RadioAppActivity ctx, IResourceProvider resProvider,
			IRadioPlaybackController handler, IVolumeManager systemVolumeManager) {
		
		mAudioMgr = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		mHandler = handler;
		mResProvider = resProvider;
		
		mPlayButton = (ImageView)ctx.findViewById(R.id.playBtn);
		mPlayButton.setOnClickListener(new PlayButtonOnClickListener(mHandler));

		mVolumeView = (SeekBar)ctx.findViewById(R.id.seekBar1);
		mVolumeView.setOnSeekBarChangeListener(seekBarChangeListener);
		mNowOnAirTitleView = (TextView)ctx.findViewById(R.id.now_on_air_title);
		mNowOnAirValueView = (TextView)ctx.findViewById(R.id.now_on_air_value);
		
		mVolumeChangeListener = new VolumeControlSynchronizer(this,	systemVolumeManager);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags are forwarded. setVolumeLevel moves the bar programmatically, which
			// reports fromUser false, so syncing from system volume does not loop back.
			if (fromUser)
				mVolumeChangeListener.onVolumeChanged();
		}
	};
	
	private class PlayButtonOnClickListener implements View.OnClickListener {

		private IRadioPlaybackController mHandler;

		public PlayButtonOnClickListener(IRadioPlaybackController handler) {
			this.mHandler = handler;
		}

		public void onClick(View v) {
			if (v instanceof ImageView) {
				// In REQUESTED neither branch matches, so a tap while a start is pending does
				// nothing.
				if (mPlaybackState == PlaybackState.STOPPED) {
					mHandler.startPlayback();
				} else if (mPlaybackState == PlaybackState.STARTED) {
					mHandler.stopPlayback();
				}
			}
		}
	}

	public void switchPlaybackState(PlaybackState state) {
		// REQUESTED matches no case: the image stays as it is, but the state is still recorded,
		// which makes clicks ignored until STARTED or STOPPED arrives.
		this.mPlayButton.setEnabled(false);
		switch (state) {
		case STOPPED:
			this.mPlayButton.setImageDrawable(mResProvider
					.getDrawable(IResourceProvider.DrawableResource.DRW_PLAY_BTN));
			break;
		case STARTED:
			this.mPlayButton.setImageDrawable(mResProvider
					.getDrawable(IResourceProvider.DrawableResource.DRW_STOP_BTN));
			break;
		}
		this.mPlaybackState = state;
		this.mPlayButton.setEnabled(true);
	}
	
	public int getVolumeLevel() {
		return mVolumeView.getProgress();
	}
	
	public void setVolumeLevel(int value) {
		this.mVolumeView.setProgress(value);
	}
	
	/**
	 * Examples: ("Band", "Tune") gives "Band: Tune", ("", "Tune") gives "Tune", and both empty or
	 * null hides the views. While not STARTED, new text is set but stays hidden until showNowOnAir
	 * is called.
	 */
	public void setNowOnAir(String artist, String song) {
		String nowOnAirText = null;
		if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(song)) {
			nowOnAirText = artist + ": " + song; 					
		} else if (!TextUtils.isEmpty(artist)) {
			nowOnAirText = artist;
		} else if (!TextUtils.isEmpty(song)) {
			nowOnAirText = song;
		}
		
		if (nowOnAirText != null) {
			mNowOnAirValueView.setText(nowOnAirText);
			if (mPlaybackState == PlaybackState.STARTED) {
				showNowOnAir();
			}
		} else {
			hideNowOnAir();
		}		
	}
	
	public void showNowOnAir() {
		switchNowOnAirView(View.VISIBLE);
	}
	
	public void hideNowOnAir() {
		switchNowOnAirView(View.INVISIBLE);
	}

	/**
	 * Title and value are always toggled together. INVISIBLE keeps their layout space, so the
	 * other widgets don't shift.
	 */
	private void switchNowOnAirView(int visibility) {
		mNowOnAirTitleView.setVisibility(visibility);
		mNowOnAirValueView.setVisibility(visibility);
	}
	
	public enum PlaybackState {
		STOPPED, STARTED, REQUESTED
	}
}
