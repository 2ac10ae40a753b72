package com.dalrevia.radio.activity;

import com.dalrevia.radio.service.IRadioPlaybackService;

/**
 * @class RadioStationVolumeAdapter used to adapt {@link IRadioPlaybackService}
 * to {@link IVolumeManager} for direct invocations from {@link RadioStationView} view
 */
public class RadioStationVolumeAdapter implements IVolumeManager {
	private IRadioPlaybackService mService;

	public RadioStationVolumeAdapter(IRadioPlaybackService service) {
		this.mService = service;
	}

	@Override
	public int getVolumeLevel() {
		return mService.getVolume();
	}

	@Override
	public void setVolumeLevel(int level) {
		// The byte cast keeps only the low 8 bits, so 300 becomes 44 and 200 becomes -56.
		mService.setVolume((byte) level);
	}

}
