/*
 * Reads a whole response stream as text, parses it as JSON and turns its "current" object into a
 * TrackInfoDTOImpl carrying the artist and title. Missing fields give empty strings, and any
 * failure while reading or parsing is logged and rethrown as ParserException.
 */
package com.dalrevia.radio.ws.parser;

import android.util.Log;

import com.dalrevia.radio.ws.ParserException;
import com.dalrevia.radio.ws.dto.ITrackInfoDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetCurrentStationTrackResponseParserImpl implements
		IGetCurrentStationTrackResponseParser {
	
	private static final String TAG = "RadioApp";
	
	private XmlPullParserFactory mFactory;

	public GetCurrentStationTrackResponseParserImpl(XmlPullParserFactory factory) {
		this.mFactory = factory;
	}

	@Override
	public ITrackInfoDTO parse(InputStream in) throws IOException, ParserException {
		try {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    // readLine drops line breaks, so lines are joined directly with nothing between them.
		    while ((line = reader.readLine()) != null) {
		        sb.append(line);
		    }

		    String json = sb.toString();
		    Log.d(TAG, json);
		    
			JSONObject jsonData = new JSONObject(json);
			
			// optJSONObject gives null when "current" is absent or not an object, which falls
			// through to the empty result below.
			JSONObject currentData = jsonData.optJSONObject("current");
			
			if(currentData != null) {
				String artist = currentData.optString("artist");
				String song = currentData.optString("title");
				return new TrackInfoDTOImpl(artist, song);
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON Parse Error!", e);
			throw new ParserException();
		}
		// no "current" entry: empty track info
		return new TrackInfoDTOImpl("", "");
	}

}
