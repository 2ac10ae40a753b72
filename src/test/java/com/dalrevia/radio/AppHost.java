package com.dalrevia.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalrevia.radio.activity.RadioAppActivity;
import com.dalrevia.radio.domain.RadioStation;
import com.dalrevia.radio.service.RadioPlaybackServiceImpl;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that Android does and Robolectric does not: a fresh process, the playback
 * service created and handed to bindService, streams the MediaPlayer shadow can play, and time
 * for the loopers to run.
 */
public final class AppHost {

	/** An hour of stream, so a playing station does not complete and restart. */
	public static final int STREAM_LENGTH_MS = 3_600_000;

	private AppHost() {
	}

	/**
	 * A new process: no RadioStation yet (it is a process-wide singleton), and any stream URL plays
	 * for an hour.
	 */
	public static void newProcess() throws Exception {
		Field instance = RadioStation.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(STREAM_LENGTH_MS, 10));
	}

	/**
	 * Starts the playback service as Android would for the app's own PLAY intent, and has
	 * bindService hand out its binder.
	 */
	public static RadioPlaybackServiceImpl startPlaybackService(Application app) throws Exception {
		newProcess();
		Intent play = new Intent(app.getPackageName() + RadioPlaybackServiceImpl.ACTION_PLAY);
		RadioPlaybackServiceImpl service = Robolectric.buildService(RadioPlaybackServiceImpl.class, play)
				.create().get();
		service.onStartCommand(play, 0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, RadioPlaybackServiceImpl.class), service.onBind(play));
		return service;
	}

	/**
	 * Starts the app as a user would: the playback service as the host would run it, then the
	 * launcher's activity, until the service is bound.
	 */
	public static ActivityController<? extends RadioAppActivity> launch() throws Exception {
		startPlaybackService(RuntimeEnvironment.getApplication());
		return openMainScreen();
	}

	/** Opens the launcher's activity on the running service, until the service is bound. */
	public static ActivityController<? extends RadioAppActivity> openMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends RadioAppActivity> controller = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(RadioAppActivity.class),
				launcher).setup();
		waitFor("the playback service to bind", () -> !ShadowDialog.getLatestDialog().isShowing());
		return controller;
	}

	/** The station that the service built. */
	public static RadioStation station() {
		return RadioStation.getInstance(null, null, null);
	}

	/**
	 * What a WebView would be sent to from the page at url (its redirect's Location); the host's
	 * part, since Robolectric's WebView loads no page.
	 */
	public static String redirectOf(String url) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		page.setInstanceFollowRedirects(false);
		try {
			page.getResponseCode();
			return page.getHeaderField("Location");
		} finally {
			page.disconnect();
		}
	}

	/** The message of the latest dialog while it shows, else null. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing()
				? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
	}

	/** Moves the simulated clock on, and lets every looper, background ones too, run what is due. */
	public static void advance(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
	}

	/** Runs the loopers, letting background threads work, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			advance(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
