package com.dalrevia.radio.vkapi;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * VKontakte API client
 * 
 * Contains helper methods for posting message on VK wall.
 * 
 */
public class VKClient {

	private static final String TAG = "RadioApp";

	
  /**
   * @param apiUrl Fully formed URL that posts a message to a VK wall.
   * @return VK response object contains success/failure and additional data.
   */
  public static VKResponse postMessage(String apiUrl) {
    
    // Stays null if any caught exception occurs, so callers must check the result for null.
    VKResponse vkResp = null;
    
    HttpClient httpclient = new DefaultHttpClient();
    HttpUriRequest request = new HttpGet(apiUrl);
    StringBuilder respContent = new StringBuilder();

    try {
      // The URL carries the access credentials, so it is not logged
      Log.i(TAG, "Sending HTTP GET to VK");

      // Execute HTTP GET request
      HttpResponse response = httpclient.execute(request);
      InputStream is = response.getEntity().getContent();
      
      // Read response from VK
      BufferedReader in = new BufferedReader(new InputStreamReader(is));
      String line;
      // readLine drops line breaks. JSON needs none outside strings, so joining the lines leaves
      // the parse unchanged.
      while ((line = in.readLine()) != null) {
          respContent.append(line);
      }
      String vkResponseStr = respContent.toString();
      // This logs the whole response body. It is not the URL with its credentials.
      Log.i(TAG, "VK responded with: " + vkResponseStr);
      // A body that is not a JSON object throws JSONException, which is logged, and the method
      // returns null.
      vkResp = new VKResponse( new JSONObject( vkResponseStr ) );

    } catch (ClientProtocolException e) {
        Log.e(TAG, "VK postMessage - protocol error", e);
    } catch (IOException e) {
        Log.e(TAG, "VK postMessage - read/write error", e);
    } catch (JSONException e) {
      Log.e(TAG, "VK postMessage - invalid JSON object in response", e);

    } finally {
      // Each call has its own client, so its connection is closed with it.
      httpclient.getConnectionManager().shutdown();
    }

    return vkResp;
  }
}
