package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's Facebook class. Facebook is a sign-in and posting
 * service that can't be had here, so this plain stand-in keeps only the members the app calls:
 * authorize hands the listener an access token at once (the login dialog is not rebuilt), and
 * request("me/feed", params, "POST") keeps the post in this object's own feed and answers in the
 * Graph API's JSON form, an id for a post, an "error" object otherwise.
 */
public class Facebook {

	/** Told how authorize ended. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken;
	private final List<String> mFeed = new ArrayList<String>();

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		mAccessToken = mAppId + "." + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/** authorize completes at once, so no activity result is left to finish it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public synchronized String request(String graphPath, Bundle params, String httpMethod)
			throws MalformedURLException, IOException {
		String message = params.getString("message");
		if (mAccessToken == null) {
			return error("OAuthException", "An active access token must be used.");
		}
		if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
			return error("GraphMethodException", "Unsupported request: " + httpMethod + " " + graphPath);
		}
		if (message == null || message.length() == 0) {
			return error("OAuthException", "(#100) A message is required.");
		}
		// Like Facebook, the feed refuses the same status twice in a row.
		if (!mFeed.isEmpty() && message.equals(mFeed.get(mFeed.size() - 1))) {
			return error("OAuthException", "(#506) Duplicate status message");
		}
		mFeed.add(message);
		return "{\"id\":" + JSONObject.quote(mAppId + "_" + mFeed.size()) + "}";
	}

	private static String error(String type, String message) {
		return "{\"error\":{\"type\":" + JSONObject.quote(type) + ",\"message\":"
				+ JSONObject.quote(message) + "}}";
	}
}
