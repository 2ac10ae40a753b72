/*
 * Robolectric tests of the app's start and its info screen. The first test launches the main
 * activity and checks the service-binding dialog, the bound connection and which controls show.
 * The second clicks the info button, builds the activity named by the resulting intent, and checks
 * the page it loads and that the page's JavaScript close call finishes it. Each test launches its
 * own main activity through AppHost, so the tests share no state.
 */
package com.dalrevia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.dalrevia.radio.AppHost;
import com.dalrevia.radio.R;
import com.dalrevia.radio.RadioApp;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndInfoTest {

	@Test
	public void launcherOpensTheMainScreenAndBindsTheService() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof RadioApp);
		RadioAppActivity activity = AppHost.launch().get();

		// The first dialog ever shown is the binding progress dialog; by the time launch returns
		// it must no longer be showing.
		Dialog binding = ShadowDialog.getShownDialogs().get(0);
		assertEquals("Initializing service", shadowOf((android.app.ProgressDialog) binding).getMessage());
		assertFalse(binding.isShowing());
		// A non-empty list of bound connections only proves that some service was bound during
		// launch, not which one.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		for (int id : new int[] { R.id.playBtn, R.id.shareBtn, R.id.aboutBtn, R.id.seekBar1 }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// The volume seek bar runs from 0 to 100.
		assertEquals(100, ((SeekBar) activity.findViewById(R.id.seekBar1)).getMax());
		// The now-on-air title and value start INVISIBLE, which keeps their layout space, rather
		// than GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.now_on_air_title).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.now_on_air_value).getVisibility());
	}

	@Test
	public void infoButtonOpensTheInfoPageWhoseCloseButtonFinishesIt() throws Exception {
		RadioAppActivity main = AppHost.launch().get();
		main.findViewById(R.id.aboutBtn).performClick();
		// Robolectric records the started activity instead of running it, so the test builds the
		// info screen itself from the recorded intent.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoScreenActivity.class.getName(), opened.getComponent().getClassName());

		InfoScreenActivity info = Robolectric.buildActivity(InfoScreenActivity.class, opened).setup().get();
		WebView page = info.findViewById(R.id.web_view);
		// The shadow WebView only remembers the URL and renders nothing, so the page text is read
		// straight from the info.html asset below.
		assertEquals(InfoScreenActivity.INFO_PAGE_URL, shadowOf(page).getLastLoadedUrl());
		String html;
		try (InputStream in = info.getAssets().open("info.html")) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page must call close() on the bridge under the same name the activity registers it
		// with, or its close button would reach nothing.
		assertTrue(html.contains(info.getString(R.string.app_name)));
		assertTrue(html.contains(InfoScreenActivity.JS_INTERFACE_NAME + ".close()"));

		// What the page's close button calls
		((JavaScriptInterface) shadowOf(page).getJavascriptInterface(InfoScreenActivity.JS_INTERFACE_NAME)).close();
		// Calling close() directly plays the part of the button; it must finish the info screen.
		assertTrue(info.isFinishing());
	}
}
