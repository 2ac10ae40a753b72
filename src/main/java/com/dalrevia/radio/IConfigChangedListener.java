/*
 * Callback invoked after station configuration has been updated, receiving the config that
 * changed.
 */
package com.dalrevia.radio;

public interface IConfigChangedListener {
	
	void onConfigChanged(IRadioStationConfig source);
}
