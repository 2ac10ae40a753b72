/*
 * Base for clients that send requests through one HttpClient and sort each response by its HTTP
 * status. executeRequest() returns the response only for 200, 201 and 202. It returns null for 300
 * to 307, for any code it does not list and when the status line is missing. It throws
 * ServiceUnavailableException for the listed 4xx and 5xx codes. Subclasses build a request, call
 * executeRequest() and must handle a null result.
 */
package com.dalrevia.radio.ws;

import android.util.Log;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class AbstractHttpServiceClient {
	protected static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	
	private static final String TAG = "AbstractHttpServiceClient";
	
	private static final int HTTP_RESULT_OK = 200;
	private static final int HTTP_RESULT_CREATED = 201;
	private static final int HTTP_RESULT_ACCEPTED = 202;
	private static final int HTTP_RESULT_NO_CONTENT = 204;

	private static final int HTTP_RESULT_BAD_REQUEST = 400;
	private static final int HTTP_RESULT_UNAUTHORIZED = 401;
	private static final int HTTP_RESULT_PROXY_AUTHENTICATION_REQUIRED = 407;
	private static final int HTTP_RESULT_REQUEST_TIMEOUT = 408;
	private static final int HTTP_RESULT_FORBIDDEN = 403;
	private static final int HTTP_RESULT_NOT_FOUND = 404;
	private static final int HTTP_RESULT_NOT_ALLOWED = 405;
	
	private static final int HTTP_RESULT_INTERNAL_SERVER_ERROR = 500;
	private static final int HTTP_RESULT_NOT_IMPLEMENTED = 501;
	private static final int HTTP_RESULT_SERVICE_UNAVAILABLE = 503;
	private static final int HTTP_RESULT_GATEWAY_TIMEOUT = 504;
	private static final int HTTP_RESULT_HTTP_VERSION_NOT_SUPPORTED = 505;
	
	/**
	 * One client serves every request of this instance; it is protected so a subclass can replace
	 * it, as StationServiceClient does.
	 */
	protected HttpClient mHttpClient;

	public AbstractHttpServiceClient(HttpClient httpClient) {
		mHttpClient = httpClient;
	}
	
	/**
	 * Example: a 206 or 418 reply matches no case and reaches the final return null, while a 404
	 * throws. Exceptions raised by the HttpClient itself pass straight through to the caller.
	 */
	protected HttpResponse executeRequest(HttpUriRequest request) throws ClientProtocolException, IOException, ServiceUnavailableException {
		HttpResponse response = mHttpClient.execute(request);
		StatusLine statusLine = response.getStatusLine();
		
		// A missing status line is only logged, and the method then returns null, so callers
		// cannot tell it apart from an unhandled code.
		if(statusLine != null) {
			Log.d(TAG, "HTTP status: " + statusLine.toString());
			int statusCode = statusLine.getStatusCode();
			
			// The whole redirect range means no usable response here, not an error.
			if(statusCode >= 300 && statusCode <= 307){
				return null;
			}else{
				switch(statusCode){
				// Codes 2XX
				case HTTP_RESULT_OK:
				case HTTP_RESULT_CREATED:
				case HTTP_RESULT_ACCEPTED:
					return response;

				// Codes 4XX
				case HTTP_RESULT_BAD_REQUEST:
				case HTTP_RESULT_UNAUTHORIZED:
				case HTTP_RESULT_FORBIDDEN:
				case HTTP_RESULT_NOT_FOUND:
				case HTTP_RESULT_NOT_ALLOWED:
				case HTTP_RESULT_PROXY_AUTHENTICATION_REQUIRED:
				case HTTP_RESULT_REQUEST_TIMEOUT:
				// Codes 5XX
				case HTTP_RESULT_INTERNAL_SERVER_ERROR:
				case HTTP_RESULT_NOT_IMPLEMENTED:
				case HTTP_RESULT_SERVICE_UNAVAILABLE:
				case HTTP_RESULT_GATEWAY_TIMEOUT:
				case HTTP_RESULT_HTTP_VERSION_NOT_SUPPORTED:
					throw new ServiceUnavailableException();
				}
			}
		} else {
			Log.e(TAG, "HTTP response has no status line");
		}
		
		return null;
	}
	
	/**
	 * Sets no headers; a subclass can add one under the name in HTTP_HEADER_CONTENT_TYPE.
	 */
	protected HttpPost createHttpPostRequest(URI serviceUri, HttpEntity requestEntity){
		final HttpPost request = new HttpPost(serviceUri);
		request.setEntity(requestEntity);
		return request;
	}
}
