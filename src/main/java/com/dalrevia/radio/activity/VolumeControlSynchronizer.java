package com.dalrevia.radio.activity;

/**
 * Synchronizes volume level of two {@link IVolumeManager} instances
 */
public class VolumeControlSynchronizer implements IOnVolumeChangeListener {

	private IVolumeManager mSource;
	private IVolumeManager mTarget;
	
	/**
	 * Instantiates synchronizer for specified source and target.
	 * 
	 * @param source source of volume changed events
	 * @param target components which volume level should be synchronized with source
	 */
	public VolumeControlSynchronizer(IVolumeManager source, IVolumeManager target) {
		this.mSource = source;
		this.mTarget = target;
	}

	/* (non-Javadoc)
	 * @see com.dalrevia.radio.activity.IOnVolumeChangeListener#onVolumeChanged()
	 */
	@Override
	public void onVolumeChanged() {
		// The sync runs one way: the source's level is copied to the target, and changes on the
		// target are never copied back.
		mTarget.setVolumeLevel(mSource.getVolumeLevel());
	}
}
