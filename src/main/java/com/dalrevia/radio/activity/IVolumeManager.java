package com.dalrevia.radio.activity;

/**
 * An interface for a class that manages system volume
 */
public interface IVolumeManager {

	/**
	 * Gets system volume
	 * @return Volume level
	 */
	int getVolumeLevel();
	
	/**
	 * Sets system volume
	 * @param level Volume level
	 */
	void setVolumeLevel(int level);
}
