package com.dalrevia.radio.activity;

/**
 * Interface gives a way to handle system volume changes within an {@link android.app.Activity}
 */
public interface IOnVolumeChangeListener {
	/**
	 * Fires every time when system volume changes
	 */
	public void onVolumeChanged();
}
