/*
 * Read-only view of a parsed station configuration response.
 */
package com.dalrevia.radio.ws.dto;

import java.util.Collection;

public interface IGetStationConfigResponseDTO {

	public Collection<IStationConfigDTO> getStationConfigs();

}
