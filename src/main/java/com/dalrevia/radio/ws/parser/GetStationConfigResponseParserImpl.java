package com.dalrevia.radio.ws.parser;

import android.util.Log;

import com.dalrevia.radio.ws.ParserException;
import com.dalrevia.radio.ws.dto.IGetStationConfigResponseDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

/**
 * Reads the whole stream as a JSON array of station objects, one StationConfigDTOImpl each.
 */
public class GetStationConfigResponseParserImpl implements IGetStationConfigResponseParser {

	private static final String TAG = "RadioApp";

	@Override
	public IGetStationConfigResponseDTO parse(InputStream in) throws IOException, ParserException {
		GetStationConfigResponseDTOImpl response = new GetStationConfigResponseDTOImpl();
		// As in the track parser, any failure, read errors included, is rethrown as ParserException.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder json = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				json.append(line);
			}
			JSONArray stations = new JSONArray(json.toString());
			for (int i = 0; i < stations.length(); i++) {
				response.addStationConfigDTO(new StationConfigDTOImpl(stations.getJSONObject(i)));
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON Parse Error!", e);
			throw new ParserException();
		}
		return response;
	}
}
