/*
 * Fetches the track a station is playing now with a GET to a fixed URI and parses the body with an
 * XML pull parser. The constructor checks the URI, sets up a namespace-aware parser factory and
 * builds the response parser from it. getCurrentTrackInfo() then follows the same request, parse
 * and consume steps, with the same error handling, as StationConfigServiceClient.
 */
package com.dalrevia.radio.ws;

import android.util.Log;

import com.dalrevia.radio.ws.dto.ITrackInfoDTO;
import com.dalrevia.radio.ws.parser.GetCurrentStationTrackResponseParserImpl;
import com.dalrevia.radio.ws.parser.IGetCurrentStationTrackResponseParser;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StationServiceClient extends AbstractHttpServiceClient implements IStationService {

	private static final String TAG = "RadioApp";
	
	URI mStationServiceUri;
	
	private XmlPullParserFactory mParserFactory;
	private IGetCurrentStationTrackResponseParser mResponseParser;

	public StationServiceClient(HttpClientFactory httpClientFactory, 
			String stationServiceAddress, String stationId) throws ServiceUnavailableException {
		super(httpClientFactory.createHttpClient());
		
		try
		{
			mStationServiceUri = URI.create(stationServiceAddress);
		} catch(IllegalArgumentException e) {
			Log.e(TAG, "The station service address '" + stationServiceAddress + "' is not invalid URI");
			throw new ServiceUnavailableException(e);
		}
		
		// Replaces the client given to the superclass with a second one from the factory;
		// executeRequest() uses this field, so requests go through this second client.
		mHttpClient = httpClientFactory.createHttpClient();
		
		try {
			mParserFactory = XmlPullParserFactory.newInstance();
			// Namespace awareness is set before the factory is given to the response parser, so
			// the parsers it creates report namespaced names.
			mParserFactory.setNamespaceAware(true);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Unable to create instance of XmlPullParser", e);
			throw new ServiceUnavailableException(e);
		}
		
		mResponseParser = new GetCurrentStationTrackResponseParserImpl(mParserFactory);
	}

	/**
	 * Returns null when there is no response or entity, or after an IOException or
	 * IllegalStateException, which are only logged; protocol, parse and other runtime failures
	 * throw ServiceUnavailableException.
	 */
	@Override
	public ITrackInfoDTO getCurrentTrackInfo() throws ServiceUnavailableException {
		ITrackInfoDTO trackInfoDTO = null;
		
		HttpGet request = new HttpGet(mStationServiceUri);
		
		if(request != null) {
			HttpResponse response = null;
			try {
				response = executeRequest(request);
				
				HttpEntity entity = null;
				if(response != null) {
					entity = response.getEntity();
				}
				
				if(entity != null) {
					trackInfoDTO = mResponseParser.parse(entity.getContent());
				} 
			} catch (ClientProtocolException e) {
				Log.e(TAG, "Error in HTTP protocol!", e);
				throw new ServiceUnavailableException();
			} catch (IOException e) {
				Log.e(TAG, "Failed to send HTTP request!", e);
			} catch (IllegalStateException e) {
				Log.e(TAG, "HTTP Response handling failed!", e);
			} catch (ParserException e) {
				throw new ServiceUnavailableException();
			} catch (RuntimeException e) {
				Log.e(TAG, "Unexpected error!", e);
				throw new ServiceUnavailableException();
			} finally {
				// Runs on every path, so the entity is consumed and its connection freed even when
				// parsing throws.
				if(response != null){
					if (response.getEntity() != null) {
						try {
							response.getEntity().consumeContent();
						} catch (IOException e) {
							Log.e(TAG, "Failed to consume HTTP entity content", e);
						}
					}
				}
			}
		}
		
		return trackInfoDTO;
	}

}
