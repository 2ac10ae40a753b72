/*
 * Contract for turning a current-track response stream into track info, or throwing
 * ParserException.
 */
package com.dalrevia.radio.ws.parser;

import com.dalrevia.radio.ws.ParserException;
import com.dalrevia.radio.ws.dto.ITrackInfoDTO;

import java.io.IOException;
import java.io.InputStream;

public interface IGetCurrentStationTrackResponseParser {

	public ITrackInfoDTO parse(InputStream in) throws IOException, ParserException;

}
