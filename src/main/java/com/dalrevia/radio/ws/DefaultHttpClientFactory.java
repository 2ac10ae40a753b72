/*
 * Returns a new Apache DefaultHttpClient on each call, so each service client built from this
 * factory gets its own client.
 */
package com.dalrevia.radio.ws;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class DefaultHttpClientFactory implements HttpClientFactory {

	@Override
	public HttpClient createHttpClient() {
		return new DefaultHttpClient();
	}
}
