/*
 * Tests AbstractHttpServiceClient.executeRequest against a local HttpServer that answers each GET
 * /NNN with status NNN. The statuses fall into three outcomes: 200 to 202 return the response, the
 * listed 4xx and 5xx codes throw ServiceUnavailableException, and 204, 300 and 304 return null.
 * The server starts once for the class on a free loopback port and is stopped after all tests.
 */
package com.dalrevia.radio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractHttpServiceClientTest {

	/** Answers GET /NNN with status NNN. */
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which get reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
			// 204 and 304 must carry no body, so length -1 sends none; 0 starts a chunked body
			// that close ends empty.
			exchange.sendResponseHeaders(status, status == 204 || status == 304 ? -1 : 0);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static HttpResponse get(int status) throws Exception {
		// Each request gets a new DefaultHttpClient, so no connection state carries over between
		// statuses.
		return new AbstractHttpServiceClient(new DefaultHttpClient()).executeRequest(
				new HttpGet("http://localhost:" + server.getAddress().getPort() + "/" + status));
	}

	@Test
	public void acceptedStatusesAnswerListedErrorsThrowAndTheRestGiveNull() throws Exception {
		for (int ok : new int[] { 200, 201, 202 }) {
			assertEquals(ok, get(ok).getStatusLine().getStatusCode());
		}
		for (int listed : new int[] { 400, 401, 403, 404, 405, 407, 500, 501, 503, 505 }) {
			try {
				get(listed);
				fail("no exception for " + listed);
			} catch (ServiceUnavailableException expected) {
			}
		}
		for (int other : new int[] { 204, 300, 304 }) {
			assertNull("status " + other, get(other));
		}
	}
}
