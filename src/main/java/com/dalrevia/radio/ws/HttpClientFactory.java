/*
 * Package-private hook through which service clients get the HttpClient they send requests with.
 */
package com.dalrevia.radio.ws;

import org.apache.http.client.HttpClient;

interface HttpClientFactory {
	HttpClient createHttpClient();
}
