/*
 * Contract for turning a station configuration response stream into a collection of station
 * configs.
 */
package com.dalrevia.radio.ws.parser;

import com.dalrevia.radio.ws.ParserException;
import com.dalrevia.radio.ws.dto.IGetStationConfigResponseDTO;

import java.io.IOException;
import java.io.InputStream;

public interface IGetStationConfigResponseParser {

	public IGetStationConfigResponseDTO parse(InputStream in) throws IOException, ParserException;

}
