/*
 * Fetches station configurations with a GET to a fixed URI and parses the response body into DTOs.
 * The constructor checks the URI once. Each call to getStationConfig() then sends the request
 * through the inherited executeRequest(), passes the entity stream to the parser and consumes the
 * entity afterwards. Some failures become ServiceUnavailableException, while others are only
 * logged and yield null.
 */
package com.dalrevia.radio.ws;

import android.util.Log;

import com.dalrevia.radio.ws.dto.IGetStationConfigResponseDTO;
import com.dalrevia.radio.ws.dto.IStationConfigDTO;
import com.dalrevia.radio.ws.parser.GetStationConfigResponseParserImpl;
import com.dalrevia.radio.ws.parser.IGetStationConfigResponseParser;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class StationConfigServiceClient extends AbstractHttpServiceClient implements IStationConfigService {
	private static final String TAG = "StationConfigServiceClient";
	
	private URI mStationServiceUri;
	
	private IGetStationConfigResponseParser mResponseParser;
	
	public StationConfigServiceClient(HttpClientFactory httpClientFactory, 
										String stationServiceAddress) throws ServiceUnavailableException {
		super(httpClientFactory.createHttpClient());
		
		try {
			// URI.create throws IllegalArgumentException for malformed input; rethrowing it as the
			// checked exception means no instance can exist without a usable URI.
			mStationServiceUri = URI.create(stationServiceAddress);
		} catch(IllegalArgumentException e) {
			Log.e(TAG, "The station service address '" + stationServiceAddress + "' is not invalid URI");
			throw new ServiceUnavailableException(e);
		}
		mResponseParser = new GetStationConfigResponseParserImpl();
		
		
	}
	
	/**
	 * Returns null, not an empty collection, in several cases: executeRequest() gives no response
	 * (a 3xx, an unlisted status or a missing status line), there is no entity, or an IOException
	 * or IllegalStateException occurs, since those two are only logged.
	 */
	@Override
	public Collection<IStationConfigDTO> getStationConfig() throws ServiceUnavailableException {
				Collection<IStationConfigDTO> configIterable = null;
		
		Log.d(TAG, "Creating GET request to: " + mStationServiceUri);
		HttpGet request = new HttpGet( mStationServiceUri );
		
		HttpResponse response = null;
		try {
			response = executeRequest(request);
			
			HttpEntity entity = null;
			if(response != null) {
				entity = response.getEntity();
			}
			
			if(entity != null) {
				final IGetStationConfigResponseDTO responseEntity = 
						mResponseParser.parse(entity.getContent());
				
				configIterable = responseEntity.getStationConfigs();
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
			// Runs on every path, including when an exception is thrown, and consumes the entity
			// so the shared client can reuse the underlying connection.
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
		
		return configIterable;
	}
}
