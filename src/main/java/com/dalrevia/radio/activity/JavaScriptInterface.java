package com.dalrevia.radio.activity;

import android.app.Activity;

/**
 * @class JavaScriptInterface is used to define custom interface 
 * which can be shared with page loaded into {@link WebView} to allow executing of Java code by JS means 
 */
public class JavaScriptInterface {
	private Activity mOwnerActivity;
	
	/**
	 * Constructs JS interface with an instance of {@link Activity}
	 * which can be used in methods to interact with OS using current UI context
	 * @param owner Activity which owns the page
	 */
	JavaScriptInterface(Activity owner) {
		mOwnerActivity = owner;
	}
	
	/**
	 * Closes the owner {@link Activity}
	 */
	public void close() {
		// This ends the owner activity, not just the page. The owner is set once when the
		// interface is constructed.
		mOwnerActivity.finish();
	}
}
