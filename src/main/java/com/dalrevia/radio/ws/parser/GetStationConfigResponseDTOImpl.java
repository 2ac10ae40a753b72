/*
 * Collects station configs in insertion order. addStationConfigDTO is package-private, so only
 * code in the parser package can fill it.
 */
package com.dalrevia.radio.ws.parser;

import com.dalrevia.radio.ws.dto.IGetStationConfigResponseDTO;
import com.dalrevia.radio.ws.dto.IStationConfigDTO;

import java.util.Collection;
import java.util.LinkedList;

public class GetStationConfigResponseDTOImpl implements
		IGetStationConfigResponseDTO {

	private Collection<IStationConfigDTO> mStationConfigDTOs = new LinkedList<IStationConfigDTO>();

	void addStationConfigDTO(IStationConfigDTO stationConfigDTO) {
		mStationConfigDTOs.add(stationConfigDTO);
	}
	
	@Override
	public Collection<IStationConfigDTO> getStationConfigs() {
		return mStationConfigDTOs;
	}

}
