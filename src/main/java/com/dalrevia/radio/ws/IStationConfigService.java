/*
 * Contract for fetching station configurations, with ServiceUnavailableException signalling a
 * service that cannot deliver them.
 */
package com.dalrevia.radio.ws;

import com.dalrevia.radio.ws.dto.IStationConfigDTO;

import java.util.Collection;

public interface IStationConfigService {

	Collection<IStationConfigDTO> getStationConfig() throws ServiceUnavailableException;
}
