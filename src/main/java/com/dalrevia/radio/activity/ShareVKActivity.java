/*
 * Shares a text post on the user's VK wall through a WebView that fills the activity. onCreate
 * loads the OAuth authorize page. The WebViewClient catches the redirect to the blank page, takes
 * the access_token parameter from it, and starts PostOnVkWallTask with a wall.post request built
 * from the encoded message and that token. If the response asks for a captcha, the task shows a
 * captcha page made from a raw HTML template, and the client catches the submit_captcha URL and
 * posts again with the captcha sid and key added. The progress dialog holds the running task, so
 * cancelling the dialog cancels the task and finishes the activity.
 */
package com.dalrevia.radio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrevia.radio.R;
import com.dalrevia.radio.vkapi.VKClient;
import com.dalrevia.radio.vkapi.VKError;
import com.dalrevia.radio.vkapi.VKResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

public class ShareVKActivity extends Activity {
	/** Extra name for data to share via VK */
	public static final String EXTRA_VK_SHARE_POST = "VK_SHARE_POST";
	
	private static final String TAG = "RadioApp";
	
	/**
	 * The placeholders are filled in order with the app id resource and the URL-encoded redirect
	 * target; response_type=token makes the token arrive in the redirect URL itself.
	 */
	private static final String VK_AUTH_URL = "https://api.vkontakte.ru/oauth/authorize?client_id=%s&scope=wall&redirect_uri=%s&display=wap&response_type=token";

	/**
	 * Built when the token arrives and kept so that a captcha retry can be derived from it.
	 */
	private String mPostUrl;
	/**
	 * Set to mPostUrl plus captcha_sid in onPostExecute, then extended with captcha_key when the
	 * form is submitted.
	 */
	private String mPostUrlWithCaptcha;
	private VkPostProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The message is encoded once here so it can go straight into the message query value.
		final String postMsg = Uri.encode(getIntent().getStringExtra(EXTRA_VK_SHARE_POST));
		
		WebViewClient client = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation shows the dialog again; for URLs that are not intercepted it is
				// dismissed below and the WebView loads them, so the user can use the login page.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				
				Log.i(TAG, "Intercepted URL: " + url);
				boolean result = false;
				if (url.startsWith("http://api.vkontakte.ru/blank.html")) {
					// Returning true stops the WebView from loading this URL itself; false lets it
					// load normally.
					result = handleAccessTokenResponse(view, url);
				} else if (url.startsWith("http://localhost/submit_captcha")) {
					result = handleCaptchaSubmission(view, url);
				} else {
					mProgressDialog.dismiss();
				}
				
				Log.i(TAG, "Should override URL loading? " + result);
				return result;
			}
			
			private boolean handleAccessTokenResponse(WebView view, String url) {
				boolean result = true;
				// Example: for a URL ending in "#access_token=abc&x=1", the substring starts at
				// "access_token=abc&x=1", and cutting at the first '&' leaves "access_token=abc",
				// which is appended as a query parameter.
				int codeParamStartIdx = url.indexOf("access_token");
				if (codeParamStartIdx != -1) {
					String access_token = url.substring(codeParamStartIdx);
					access_token = access_token.substring(0, access_token.indexOf("&"));
					if (access_token.length() > 0) {
						Log.i(TAG, "Access_token:" + access_token);
						mPostUrl = "https://api.vkontakte.ru/method/wall.post?message="
								+ postMsg
								+ "&" + access_token;
						// This client is passed in so the task can reattach it to the WebView
						// before loading the captcha page.
						AsyncTask<String, Void, VKResponse> postingTask = new PostOnVkWallTask(view, this).execute(mPostUrl);
						mProgressDialog.setCurrentTask(postingTask);
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				return result;
			}
			
			private boolean handleCaptchaSubmission(WebView view, String url) {
				boolean result = true;
				int codeParamStartIdx = url.indexOf("captcha_key");
				if (codeParamStartIdx != -1) {
					// The cut runs to the first '&' anywhere in the URL, so captcha_key must be
					// the first parameter; "?captcha_key=xyz&..." gives "captcha_key=xyz".
					String captcha_key = url.substring(codeParamStartIdx, url.indexOf("&"));
					mPostUrlWithCaptcha += "&" + captcha_key;
					AsyncTask<String, Void, VKResponse> postingTask = new PostOnVkWallTask(view, this).execute(mPostUrlWithCaptcha);
					mProgressDialog.setCurrentTask(postingTask);
				} else {
					result = false;
				}
				return result;
			}
		};

		WebView webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		webView.setVisibility(View.VISIBLE);
		webView.setWebViewClient(client);
		
		setContentView(webView);
		
		// instantiate cancelable progress dialog shown before WebView has loaded requested content
		mProgressDialog = new VkPostProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.inf_sharing));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		
		String requestTokenUrl = String.format(VK_AUTH_URL, getResources().getString(R.string.vk_app_id),
				URLEncoder.encode("http://api.vkontakte.ru/blank.html"));
		
		// Loading starts only after the dialog exists, because the client's callbacks use
		// mProgressDialog.
		webView.loadUrl(requestTokenUrl);
		webView.requestFocus();
	}
	
	/**
	 * Asynchronous task for sharing posting text on user personal VK wall 
	 */
	private class PostOnVkWallTask extends AsyncTask<String, Void, VKResponse> {
		
		private WebView mView;
		private WebViewClient mClient;
		
		public PostOnVkWallTask(WebView view, WebViewClient client) {
			mView = view;
			mClient = client;
		}

		@Override
		protected VKResponse doInBackground(String... params) {
			VKResponse result = null;
			// An absent or empty URL yields null, which onPostExecute reports as an error.
			if (params != null && params.length != 0 && !TextUtils.isEmpty(params[0])) {
				result = VKClient.postMessage(params[0]);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(VKResponse result) {
			String snName = getResources().getString(R.string.share_sn_vk_name);
			if (result == null) {
				displayErrorDialog(snName);
			} else if (result.isSuccess()) {
				displaySuccessDialog(snName);
			} else {
				VKError error = result.getError();
				if (error != null) {
					Log.i(TAG, "VK error " + error.getErrorMessage());
					if (error.getErrorCode() == VKError.RESP_ERROR_CAPTCHA_NEEDED) {
						String captchaUrl = error.getCaptchaImgUrl();
						String captchaSid = error.getCaptchaSid();
						Log.d(TAG, "Captcha URL: " + captchaUrl + ";sid=" + captchaSid);
						// Rebuilt from the plain post URL on each captcha request, so only the
						// newest sid is used.
						mPostUrlWithCaptcha = mPostUrl + "&captcha_sid=" + captchaSid;
						String captchaHtmlTemplate = loadRawHtml(mView.getContext());
						if (!TextUtils.isEmpty(captchaHtmlTemplate)) {
							mView.setWebViewClient(mClient);
							// The template's %s is replaced by the captcha image URL; the dialog
							// is dismissed so the user can type the answer.
							mView.loadData(Uri.encode(String.format(captchaHtmlTemplate, captchaUrl)), "text/html", "utf-8");
							mProgressDialog.dismiss();
						} else {
							displayErrorDialog(snName);
						}
					} else {
						displayErrorDialog(snName);
					}
				} else {
					displayErrorDialog(snName);
				}
			}
		}
		
		/**
		 * The dialog's button both dismisses it and finishes the activity.
		 */
		private void displaySuccessDialog(String snName) {
			mProgressDialog.dismiss();
			DialogUtils.createSNSuccessDialog(
					ShareVKActivity.this, snName, new DismissDlgAndFinishActivityOnClickListener()).show();
		}
		
		private void displayErrorDialog(String snName) {
			mProgressDialog.dismiss();
			DialogUtils.createSNErrorDialog(
					ShareVKActivity.this, snName, new DismissDlgAndFinishActivityOnClickListener()).show();
		}
		
		/**
		 * Joins the lines without their line breaks; on a read error it returns whatever was read,
		 * possibly empty, which the caller treats as a failure.
		 */
		private String loadRawHtml(Context ctx) {
			StringBuilder htmlData = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(ctx.getResources().openRawResource(R.raw.vk_captcha)));
			String line;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					htmlData.append(line);
				}
			} catch (IOException e) {
				Log.e(TAG, "Failed to load about screen text from raw HTML resource", e);
			} finally {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e(TAG, "Failed to close raw HTML resource", e);
				}
			}
			return htmlData.toString();
		}
		
		/**
		 * Implementation of {@code OnClickListener} which simply dismisses dialog and finishes activity
		 */
		private final class DismissDlgAndFinishActivityOnClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShareVKActivity.this.finish();
			}
		}
	}
	
	/**
	 * {@code ProgressDialog} descendant which, when cancelled, cancels the current posting task
	 * and closes the activity.
	 */
	private class VkPostProgressDialog extends ProgressDialog {
		
		private AsyncTask<String, Void, VKResponse> mCurrentTask;
		
		private DialogInterface.OnCancelListener mListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) may interrupt the running background request; a task that is
				// already cancelled is left alone.
				if (mCurrentTask != null && !mCurrentTask.isCancelled()) {
					mCurrentTask.cancel(true);
				}
				dialog.dismiss();
				ShareVKActivity.this.finish();
			}
		};
		
		public VkPostProgressDialog(Context context) {
			super(context);
			// Registered in the constructor, so a cancel by the back key (the dialog is
			// cancelable) always runs this listener.
			setOnCancelListener(mListener);
		}
		
		public void setCurrentTask(AsyncTask<String, Void, VKResponse> currentTask) {
			mCurrentTask = currentTask;
		}
	}
}
