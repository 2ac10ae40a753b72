/*
 * Contract for fetching information about the track a station is playing now.
 */
package com.dalrevia.radio.ws;

import com.dalrevia.radio.ws.dto.ITrackInfoDTO;

public interface IStationService {

	ITrackInfoDTO getCurrentTrackInfo() throws ServiceUnavailableException;
}
