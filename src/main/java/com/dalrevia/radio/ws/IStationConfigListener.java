/*
 * Callback contract for receiving the collection of station configurations once it has been
 * obtained.
 */
package com.dalrevia.radio.ws;

import com.dalrevia.radio.ws.dto.IStationConfigDTO;

import java.util.Collection;

public interface IStationConfigListener {
	
	void onStationConfigReceived(Collection<IStationConfigDTO> stationConfig);
}
