/*
 * Drives the share features of RadioAppActivity and ShareVKActivity against the local station
 * server and a VK server on port 443 that uses a PKCS#12 keystore under target/tls. It covers the
 * plain share chooser, SMS and email intents, and which share menu items are enabled. It also
 * covers Facebook posts through a subclassed Facebook object, and VK sign-in with a wall post and
 * a captcha. Each result is read from the success or error AlertDialog, which is closed by its
 * neutral button before the next step.
 */
package com.dalrevia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dalrevia.radio.AppHost;
import com.dalrevia.radio.R;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StationServer;
import standin.VkServer;

/**
 * Quick share, the share menu, SMS and email, Facebook and VK. The JVM's own TLS
 * serves https here: with Robolectric's Conscrypt the handshake with the local VK stand-in does not
 * complete.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SharingJobsTest {

	private static StationServer stationServer;
	private static VkServer vkServer;

	@BeforeClass
	public static void startServices() throws Exception {
		stationServer = StationServer.start(StationServer.PORT, StationServer.DATA_DIR);
		vkServer = VkServer.start(443, new File("target/tls/server.p12"), "changeit");
	}

	@AfterClass
	public static void stopServices() {
		stationServer.stop();
		vkServer.stop();
	}

	/**
	 * Formats the resource string with args, as the app builds its share texts.
	 */
	private static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	private static String appName() {
		return string(R.string.app_name);
	}

	/** The menu that a long press on the share button builds. */
	private static ContextMenu shareMenu(RadioAppActivity activity) {
		// ContextMenuBuilder is the framework's own menu class; createContextMenu runs the
		// button's context-menu listener to fill it, as a long press would.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.findViewById(R.id.shareBtn).createContextMenu(menu);
		return menu;
	}

	private static Intent choose(RadioAppActivity activity, int item) {
		// A fresh menu is built for each choice. The started intent is null when the item starts
		// no activity, which is why the Facebook tests ignore it.
		activity.onContextItemSelected(shareMenu(activity).findItem(item));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void play(RadioAppActivity activity) throws InterruptedException {
		activity.findViewById(R.id.playBtn).performClick();
		// Waits for a current track rather than for playback alone, since the song items and
		// messages need track info.
		AppHost.waitFor("the current track", () -> AppHost.station().getInfo().getCurrentTrackInfo() != null);
	}

	private static AlertDialog awaitResultDialog() throws InterruptedException {
		// ProgressDialog is a kind of AlertDialog, so it is excluded to keep the progress dialog
		// from counting as the result.
		AppHost.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void assertResult(boolean success, String network) throws InterruptedException {
		AlertDialog dialog = awaitResultDialog();
		assertEquals(string(success ? R.string.share_sn_dlg_success_title : R.string.share_sn_dlg_error_title),
				shadowOf(dialog).getTitle().toString());
		assertEquals(string(success ? R.string.share_sn_dlg_success_text : R.string.share_sn_dlg_error_text, network),
				AppHost.dialogText());
		// The dialog is closed and the looper run, so the next awaitResultDialog cannot find this
		// one still showing.
		dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick();
		AppHost.advance(java.time.Duration.ofMillis(10));
	}

	@Test
	public void shareButtonOpensTheChooserWithTheSmsText() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		activity.findViewById(R.id.shareBtn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(string(R.string.share_app_chooser_text, appName()), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the actual SEND intent in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(string(R.string.share_sms_body_text, appName(), string(R.string.market_download_url)),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareMenuEnablesTheSongItemsOnlyWhilePlaying() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		ContextMenuBuilder menu = (ContextMenuBuilder) shareMenu(activity);
		assertEquals(string(R.string.share_app_chooser_text, appName()), menu.getHeaderTitle().toString());
		// Before play only the station and app items are enabled; the song items need a current
		// track.
		assertTrue(menu.findItem(R.id.share_btn_fb_likes_station).isEnabled());
		assertFalse(menu.findItem(R.id.share_btn_fb_likes_song).isEnabled());
		assertFalse(menu.findItem(R.id.share_btn_vk_likes_song).isEnabled());

		play(activity);
		menu = (ContextMenuBuilder) shareMenu(activity);
		assertTrue(menu.findItem(R.id.share_btn_fb_likes_song).isEnabled());
		assertTrue(menu.findItem(R.id.share_btn_vk_likes_song).isEnabled());
	}

	@Test
	public void smsAndEmailItemsOpenTheirChoosers() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		String marketUrl = string(R.string.market_download_url);

		Intent sms = choose(activity, R.id.share_btn_sms).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// SMS is a VIEW of the bare sms: URI with the text in the sms_body extra.
		assertEquals(Uri.parse("sms:"), sms.getData());
		assertEquals(string(R.string.share_sms_body_text, appName(), marketUrl), sms.getStringExtra("sms_body"));

		Intent email = choose(activity, R.id.share_btn_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(string(R.string.share_email_subject_text, appName()), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(string(R.string.share_email_body_text, appName(), marketUrl), email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookLikesPostTheMessageAndARefusedPostShowsTheError() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		List<String> posted = new ArrayList<String>();
		activity.mFacebook = new Facebook(string(R.string.fb_app_id)) {
			@Override
			public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
				// Records each message, then still makes the real request, so the dialog shows
				// what the server answered.
				posted.add(params.getString("message"));
				return super.request(graphPath, params, httpMethod);
			}
		};
		String facebook = string(R.string.share_sn_facebook_name);
		play(activity);
		choose(activity, R.id.share_btn_fb_likes_song);
		assertResult(true, facebook);
		// The first post is the song message, built from the current track's song and the station
		// name.
		assertEquals(string(R.string.share_likes_song_text,
				AppHost.station().getInfo().getCurrentTrackInfo().getSong(), string(R.string.station_name)), posted.get(0));

		choose(activity, R.id.share_btn_fb_likes_app);
		assertResult(true, facebook);
		assertEquals(string(R.string.share_likes_app_text, appName()), posted.get(1));
		// The feed refuses the same status twice in a row.
		choose(activity, R.id.share_btn_fb_likes_app);
		assertResult(false, facebook);
	}

	@Test
	public void facebookFailuresShowTheErrorDialogAndCancelShowsNothing() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		String facebook = string(R.string.share_sn_facebook_name);
		// A one-element array, so the anonymous subclass reads the outcome each loop pass sets.
		String[] outcome = new String[1];
		activity.mFacebook = new Facebook(string(R.string.fb_app_id)) {
			@Override
			public void authorize(Activity caller, String[] permissions, int code, DialogListener listener) {
				switch (outcome[0]) {
				case "facebookError": listener.onFacebookError(new FacebookError("refused")); break;
				case "dialogError": listener.onError(new DialogError("no page")); break;
				case "cancel": listener.onCancel(); break;
				// The "request throws" case signs in normally and fails at request, which always
				// throws here.
				default: super.authorize(caller, permissions, code, listener);
				}
			}

			@Override
			public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
				throw new IOException("no connection");
			}
		};
		for (String failure : new String[] { "facebookError", "dialogError", "request throws" }) {
			outcome[0] = failure;
			choose(activity, R.id.share_btn_fb_likes_station);
			assertResult(false, facebook);
		}
		// A cancelled sign-in must show no dialog at all, even after some looper time.
		outcome[0] = "cancel";
		choose(activity, R.id.share_btn_fb_likes_station);
		AppHost.advance(java.time.Duration.ofMillis(100));
		assertNull(AppHost.dialogText());
	}

	/** Opens the VK screen from the menu item, and signs in as the WebView would. */
	private static ShareVKActivity shareOnVk(RadioAppActivity activity, int item, String expectedMessage)
			throws Exception {
		Intent opened = choose(activity, item);
		assertEquals(ShareVKActivity.class.getName(), opened.getComponent().getClassName());
		// The message to post travels in EXTRA_VK_SHARE_POST.
		assertEquals(expectedMessage, opened.getStringExtra(ShareVKActivity.EXTRA_VK_SHARE_POST));
		ShareVKActivity vk = Robolectric.buildActivity(ShareVKActivity.class, opened).setup().get();
		// The sharing progress dialog shows while the sign-in page is pending.
		assertEquals(string(R.string.inf_sharing), AppHost.dialogText());
		WebView page = webView(vk);
		// Robolectric's WebView loads nothing, so the sign-in URL is fetched directly and its
		// Location header gives the redirect.
		String redirect = AppHost.redirectOf(shadowOf(page).getLastLoadedUrl());
		assertTrue(redirect, redirect.startsWith("http://api.vkontakte.ru/blank.html#access_token="));
		// Handing the redirect to the WebViewClient plays the WebView's part; true means the
		// screen handles the URL itself.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
		return vk;
	}

	private static WebView webView(Activity activity) {
		// The WebView is the first child of the content frame, set as the screen's whole content.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void vkLikesPostToTheWallAndARepeatPassesTheCaptcha() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		String vkName = string(R.string.share_sn_vk_name);
		String message = string(R.string.share_likes_station_text, string(R.string.station_name));

		ShareVKActivity vk = shareOnVk(activity, R.id.share_btn_vk_likes_station, message);
		assertResult(true, vkName);
		// The VK screen finishes once the result is in.
		assertTrue(vk.isFinishing());

		// The same post a second time draws a captcha from the server, which the screen shows
		// through loadData.
		vk = shareOnVk(activity, R.id.share_btn_vk_likes_station, message);
		WebView page = webView(vk);
		AppHost.waitFor("the captcha page", () -> shadowOf(page).getLastLoadData() != null);
		// The loaded data is URL-encoded, so it is decoded before the checks.
		String captchaPage = Uri.decode(shadowOf(page).getLastLoadData().data);
		assertTrue(captchaPage, captchaPage.contains("https://api.vkontakte.ru/captcha.php?sid="));
		assertTrue(captchaPage.contains("action=\"http://localhost/submit_captcha\""));
		// While the captcha waits, no result dialog shows.
		assertNull(AppHost.dialogText());
		// Submitting a key through the form's intercepted URL retries the post, which then
		// succeeds.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://localhost/submit_captcha?captcha_key=k2v9&form=captcha"));
		assertResult(true, vkName);
	}

	@Test
	public void vkRefusalShowsTheErrorAndCancellingFinishes() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		// With the service gone from under the screen, the item still opens the VK screen.
		for (ServiceConnection bound : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			// Each bound connection is told the service is gone.
			bound.onServiceDisconnected(null);
		}
		Intent opened = choose(activity, R.id.share_btn_vk_likes_app);
		ShareVKActivity vk = Robolectric.buildActivity(ShareVKActivity.class, opened).setup().get();
		WebView page = webView(vk);
		// A token that VK did not issue
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://api.vkontakte.ru/blank.html#access_token=unknown&expires_in=0");
		// The unknown token gives the error dialog, and the screen still finishes.
		assertResult(false, string(R.string.share_sn_vk_name));
		assertTrue(vk.isFinishing());

		// A fresh VK screen from the same intent; cancelling its progress dialog finishes it.
		vk = Robolectric.buildActivity(ShareVKActivity.class, opened).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		AppHost.advance(java.time.Duration.ofMillis(10));
		assertTrue(vk.isFinishing());
	}
}
