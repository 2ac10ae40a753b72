/*
 * Drives playback through RadioAppActivity, the playback service and the process-wide
 * RadioStation. It covers the play and stop button, the loading dialog, now on air, errors, the
 * volume bar, audio focus, station list updates and leaving the screen. Data files are copied to a
 * temporary directory served by the local station server, so tests can rewrite them. Each test
 * starts from AppHost, which resets the station singleton and makes every stream play for an hour.
 * Robolectric's shadows for MediaPlayer, connectivity, wifi and audio are read or set to check
 * each case. State is observed by polling loopers through AppHost.waitFor and AppHost.advance.
 */
package com.dalrevia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrevia.radio.AppHost;
import com.dalrevia.radio.R;
import com.dalrevia.radio.service.RadioPlaybackServiceImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import standin.StationServer;

/** Play and stop, now on air, errors, volume, audio focus, config update, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

	/**
	 * The URL that station01 has in the copied stations.tsv; tests match or rewrite it by this
	 * exact text.
	 */
	private static final String STATION01_URL = "http://localhost:18080/stream/station01";

	private static File data;
	private static StationServer stationServer;

	@BeforeClass
	public static void startStation() throws Exception {
		// The server reads from this copy, so tests may rewrite playlist.tsv and stations.tsv
		// without touching StationServer.DATA_DIR. Only these two files are copied.
		data = Files.createTempDirectory("station").toFile();
		for (String name : new String[] { "playlist.tsv", "stations.tsv" }) {
			Files.copy(new File(StationServer.DATA_DIR, name).toPath(), new File(data, name).toPath());
		}
		stationServer = StationServer.start(StationServer.PORT, data);
	}

	@AfterClass
	public static void stopStation() {
		stationServer.stop();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String string(int id) {
		return app().getString(id);
	}

	/**
	 * The resource id the play button's drawable came from: play_button_selector while stopped,
	 * stop_button_selector while playing.
	 */
	private static int playImage(RadioAppActivity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.playBtn)).getDrawable()).getCreatedFromResId();
	}

	private static void pressPlay(RadioAppActivity activity) {
		activity.findViewById(R.id.playBtn).performClick();
	}

	private static void awaitPlaying(RadioAppActivity activity) throws InterruptedException {
		AppHost.waitFor("playback", () -> playImage(activity) == R.drawable.stop_button_selector);
	}

	private static String nowOnAir(RadioAppActivity activity) {
		TextView value = activity.findViewById(R.id.now_on_air_value);
		// A hidden value counts as no text, so leftover text in an invisible view reads as null.
		return value.getVisibility() == View.VISIBLE ? value.getText().toString() : null;
	}

	private static void setNetwork(NetworkInfo network) {
		// Passing null makes the connectivity manager report no active network.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(network);
	}

	@Test
	public void playShowsLoadingThenPlaysInTheForegroundAndStopEndsIt() throws Exception {
		// Started apart from launch so the test keeps the service object and can read its
		// foreground notification.
		RadioPlaybackServiceImpl service = AppHost.startPlaybackService(app());
		RadioAppActivity activity = AppHost.openMainScreen().get();
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);

		pressPlay(activity);
		// The loading dialog shows as soon as play is pressed, before the stream is prepared.
		assertEquals(string(R.string.inf_loading), AppHost.dialogText());
		awaitPlaying(activity);
		assertNull(AppHost.dialogText());
		assertTrue(AppHost.station().getInfo().isOnline());
		// While playing, the service holds exactly one wifi lock and has asked for lasting audio
		// focus.
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);

		Notification notification = shadowOf(service).getLastForegroundNotification();
		String title = string(R.string.app_title);
		assertEquals(app().getString(R.string.notification_bar_ticker_text, title), notification.tickerText);
		assertEquals(app().getString(R.string.notification_bar_content_title, title),
				shadowOf(notification).getContentTitle());
		// The notification's tap intent carries the package name plus .action.RADIO_STATION, and
		// the manifest must resolve that action to RadioAppActivity.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(app().getPackageName() + ".action.RADIO_STATION", opens.getAction());
		assertEquals(RadioAppActivity.class.getName(),
				app().getPackageManager().resolveActivity(opens, 0).activityInfo.name);

		// The same button stops. Stopping gives up the foreground state, the wifi lock and the
		// audio focus, and hides now on air.
		pressPlay(activity);
		assertEquals(R.drawable.play_button_selector, playImage(activity));
		assertFalse(AppHost.station().getInfo().isOnline());
		assertNull(nowOnAir(activity));
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		assertTrue(shadowOf(audio).getLastAbandonedAudioFocusListener() != null);
	}

	@Test
	public void cancellingTheLoadingDialogStopsPlayback() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		pressPlay(activity);
		Dialog loading = ShadowDialog.getLatestDialog();
		// cancel, unlike dismiss, runs the dialog's cancel listener; a second of looper time lets
		// the stop finish.
		loading.cancel();
		AppHost.advance(Duration.ofSeconds(1));
		assertFalse(loading.isShowing());
		assertEquals(R.drawable.play_button_selector, playImage(activity));
		assertFalse(AppHost.station().getInfo().isOnline());
		assertFalse(AppHost.station().getInfo().isPreparing());
	}

	@Test
	public void nowOnAirShowsTheStationsTrackAndAFailingServiceClearsItForGood() throws Exception {
		File playlist = new File(data, "playlist.tsv");
		File shipped = new File(data, "playlist.shipped");
		// The shipped playlist is kept aside and put back in finally, since later tests use the
		// same data directory.
		Files.copy(playlist.toPath(), shipped.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A one-line playlist, so the expected now-on-air text is known exactly.
		Files.write(playlist.toPath(), "600\tTest Artist\tTest Song\n".getBytes(StandardCharsets.UTF_8));
		try {
			RadioAppActivity activity = AppHost.launch().get();
			pressPlay(activity);
			AppHost.waitFor("now on air", () -> "Test Artist: Test Song".equals(nowOnAir(activity)));

			// With the playlist gone the track lookup fails, and the shown text must clear.
			Files.move(playlist.toPath(), new File(data, "playlist.gone").toPath());
			AppHost.advance(Duration.ofSeconds(10));
			AppHost.waitFor("now on air to clear", () -> nowOnAir(activity) == null);

			// The playlist is back, yet after a minute of clock time the text and the station's
			// track are still null: one failure stops the track updates for good.
			Files.move(new File(data, "playlist.gone").toPath(), playlist.toPath());
			AppHost.advance(Duration.ofSeconds(30));
			AppHost.advance(Duration.ofSeconds(30));
			assertNull(nowOnAir(activity));
			assertNull(AppHost.station().getInfo().getCurrentTrackInfo());
		} finally {
			Files.move(shipped.toPath(), playlist.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	public void noNetworkAndInitializationErrorShowTheirDialogs() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		// Kept so the network can be restored after the no-network case.
		NetworkInfo network = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		setNetwork(null);
		pressPlay(activity);
		// Without a network, play shows its dialog and never leaves the stopped state.
		assertEquals(string(R.string.network_unavailable), AppHost.dialogText());
		assertEquals(R.drawable.play_button_selector, playImage(activity));
		ShadowDialog.getLatestDialog().dismiss();

		setNetwork(network);
		// Both the resource server address and the station01 URL throw on setDataSource. Whichever
		// URL the station picks, preparation fails.
		for (String url : new String[] { string(R.string.server_address), STATION01_URL }) {
			ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Uri.parse(url)), new IOException("unreachable"));
		}
		pressPlay(activity);
		AppHost.advance(Duration.ofSeconds(1));
		assertEquals(string(R.string.initialization_error), AppHost.dialogText());
		// Exactly one dialog is showing: the loading dialog has gone and only the error remains.
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.isShowing()).count());
		assertEquals(R.drawable.play_button_selector, playImage(activity));
		assertFalse(AppHost.station().getInfo().isPreparing());
	}

	@Test
	public void serverDiedShowsItsDialogOnlyWhileTheScreenIsVisible() throws Exception {
		ActivityController<? extends RadioAppActivity> screen = AppHost.launch();
		RadioAppActivity activity = screen.get();
		// From here every stream reports MEDIA_ERROR_SERVER_DIED 5 seconds in; advancing 6 seconds
		// passes that point.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			MediaInfo info = new MediaInfo(AppHost.STREAM_LENGTH_MS, 10);
			info.scheduleErrorAtOffset(5_000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
			return info;
		});
		pressPlay(activity);
		awaitPlaying(activity);
		AppHost.advance(Duration.ofSeconds(6));
		assertEquals(string(R.string.server_died), AppHost.dialogText());
		assertEquals(R.drawable.play_button_selector, playImage(activity));
		ShadowDialog.getLatestDialog().dismiss();

		pressPlay(activity);
		awaitPlaying(activity);
		// The second time the screen is paused and stopped before the error. The station still
		// goes offline, but no dialog is shown.
		screen.pause().stop();
		AppHost.advance(Duration.ofSeconds(6));
		assertFalse(AppHost.station().getInfo().isOnline());
		assertNull(AppHost.dialogText());
	}

	@Test
	public void volumeBarSetsTheStationVolumeAndKeysAndFocusCopyItBack() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		SeekBar bar = activity.findViewById(R.id.seekBar1);
		// Gaining window focus copies the station's volume onto the bar.
		activity.onWindowFocusChanged(true);
		assertEquals(AppHost.station().getVolume(), bar.getProgress());

		bar.setProgress(30);
		// setProgress alone reports fromUser as false, so the listener is also called by hand with
		// true, as a drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
		assertEquals(30, AppHost.station().getVolume());

		AppHost.station().setVolume((byte) 70);
		// A volume key copies the station's volume, set here to 70, back onto the bar.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(70, bar.getProgress());

		AppHost.station().setVolume((byte) 20);
		// Regaining window focus also copies it back, this time 20.
		activity.onWindowFocusChanged(true);
		assertEquals(20, bar.getProgress());
	}

	@Test
	public void audioFocusLossStopsAndGainResumesAndDuckMutes() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		pressPlay(activity);
		awaitPlaying(activity);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		ShadowAudioManager.AudioFocusRequest request = shadowOf(audio).getLastAudioFocusRequest();
		AudioManager.OnAudioFocusChangeListener focus = request.listener;

		// After a permanent loss, the user's play asks for focus again.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		pressPlay(activity);
		awaitPlaying(activity);
		// A new request object shows that focus was asked for again.
		assertTrue(request != shadowOf(audio).getLastAudioFocusRequest());

		// Both a lasting and a transient loss stop playback; gain after either starts it again.
		for (int loss : new int[] { AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT }) {
			focus.onAudioFocusChange(loss);
			assertEquals(R.drawable.play_button_selector, playImage(activity));
			assertFalse(AppHost.station().getInfo().isOnline());
			focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
			awaitPlaying(activity);
		}

		// Ducking mutes to 0 but keeps playing, and gain restores the volume saved here.
		byte volume = AppHost.station().getVolume();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0, AppHost.station().getVolume());
		assertTrue(AppHost.station().getInfo().isOnline());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(volume, AppHost.station().getVolume());
	}

	@Test
	public void stationListIsStoredAndTheStationPlaysTheUpdatedUrl() throws Exception {
		RadioAppActivity activity = AppHost.launch().get();
		SharedPreferences prefs = app().getSharedPreferences("station_config", Context.MODE_PRIVATE);
		// The station02 key appears only once the fetched list has been stored.
		AppHost.waitFor("the station list", () -> prefs.contains("radio.station.config.station02.url"));
		assertEquals(STATION01_URL, prefs.getString("radio.station.config.station01.url", null));
		assertEquals("Station Two", prefs.getString("radio.station.config.station02.name", null));

		// The next update, an interval later, moves the station, which has been built already.
		File stations = new File(data, "stations.tsv");
		byte[] shipped = Files.readAllBytes(stations.toPath());
		String moved = STATION01_URL + "-moved";
		// The URL is matched with its newline, so only a line ending in exactly this URL changes,
		// and the newline stays in place.
		Files.write(stations.toPath(), new String(shipped, StandardCharsets.UTF_8).replace(STATION01_URL + "\n", moved + "\n")
				.getBytes(StandardCharsets.UTF_8));
		try {
			// One update interval, read from resources in seconds, brings the next fetch.
			AppHost.advance(Duration.ofSeconds(Long.parseLong(string(R.string.station_config_update_interval))));
			AppHost.waitFor("the update", () -> moved.equals(prefs.getString("radio.station.config.station01.url", null)));
		} finally {
			Files.write(stations.toPath(), shipped);
		}
		// Every data source handed to the player is recorded, to show that the first play uses
		// only the moved URL.
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			played.add(dataSource);
			return new MediaInfo(AppHost.STREAM_LENGTH_MS, 10);
		});
		pressPlay(activity);
		awaitPlaying(activity);
		assertEquals(Arrays.asList(DataSource.toDataSource(app(), Uri.parse(moved))), played);
	}

	@Test
	public void leavingKeepsPlaybackAndANewScreenResyncsOnFocus() throws Exception {
		RadioPlaybackServiceImpl service = AppHost.startPlaybackService(app());
		ActivityController<? extends RadioAppActivity> first = AppHost.openMainScreen();
		first.pause().stop();
		// Stopping a screen while nothing plays takes the service out of the foreground.
		assertTrue("an idle service is released", shadowOf(service).isForegroundStopped());
		first.start().resume();

		pressPlay(first.get());
		awaitPlaying(first.get());
		AppHost.waitFor("now on air", () -> nowOnAir(first.get()) != null);
		first.pause().stop();
		assertTrue(AppHost.station().getInfo().isOnline());
		first.destroy();
		// Destroying the screen unbinds its service connection.
		assertFalse(shadowOf(app()).getUnboundServiceConnections().isEmpty());

		RadioAppActivity second = AppHost.openMainScreen().get();
		// A new screen shows play until it resyncs with the running station.
		assertEquals(R.drawable.play_button_selector, playImage(second));
		second.onWindowFocusChanged(true);
		// The resync happens on window focus, after which the button and now on air match the
		// playing station.
		AppHost.waitFor("the resync", () -> nowOnAir(second) != null);
		assertEquals(R.drawable.stop_button_selector, playImage(second));
		assertEquals(nowOnAir(first.get()), nowOnAir(second));

		// Stopping the station updates only the second screen; the destroyed first one keeps its
		// stop image because it no longer listens.
		AppHost.station().stopListening();
		assertEquals(R.drawable.play_button_selector, playImage(second));
		assertEquals("the destroyed screen hears no more", R.drawable.stop_button_selector, playImage(first.get()));
	}
}
