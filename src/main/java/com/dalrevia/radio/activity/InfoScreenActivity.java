package com.dalrevia.radio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrevia.radio.R;

/**
 * Shows the info page. The page's close button calls {@link JavaScriptInterface#close()}, which
 * finishes this screen.
 */
public class InfoScreenActivity extends Activity {

	static final String INFO_PAGE_URL = "file:///android_asset/info.html";

	/** The name under which the page reaches the interface, as in app.close(). */
	static final String JS_INTERFACE_NAME = "app";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_info_screen);

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(this), JS_INTERFACE_NAME);
		webView.loadUrl(INFO_PAGE_URL);
	}
}
