/*
 * Robolectric tests of RadioStation's playback states and listener events, with Robolectric's
 * shadow MediaPlayer playing the stream. Before each test a new process is set up through AppHost,
 * every stream gets an hour-long MediaInfo, and each new player throws on calls made in the wrong
 * state. RadioStation.getInstance then yields the station under test. The recorder listener writes
 * one word per event into events, and expect compares and then clears that list, so each check
 * sees only the events since the previous one.
 */
package com.dalrevia.radio.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.dalrevia.radio.AppHost;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioStationTest {

	private static final String URL = "http://localhost/stream";

	private final List<String> events = new ArrayList<String>();
	/**
	 * Gets one entry per data source the shadow asks media info for, so its size counts how often
	 * a stream source was set.
	 */
	private final List<DataSource> players = new ArrayList<DataSource>();
	private RadioStation station;

	/** Records each event as a word. */
	private final IRadioStationEventListener recorder = new IRadioStationEventListener() {
		public void onPlaybackRequested() { events.add("requested"); }
		public void onPlaybackStarted() { events.add("started"); }
		public void onPlaybackStopped() { events.add("stopped"); }
		public void onPlaybackError(RadioStation.RadioStationError error) { events.add(error.name()); }
		public void onTrackInfoChanged() { events.add("track"); }
	};

	@Before
	public void newStation() throws Exception {
		// getInstance is called after AppHost.newProcess, so each test gets its station in a new
		// process.
		AppHost.newProcess();
		// Error-free streams are the default; a test that wants a failure calls
		// playStreamsWithError again before starting.
		playStreamsWithError(0);
		// A call in the wrong state throws, as on a device.
		ShadowMediaPlayer.setCreateListener(
				(player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		station = RadioStation.getInstance(RuntimeEnvironment.getApplication(), URL, "station01");
	}

	/** Streams play for an hour, with the given MediaPlayer error after a second unless 0. */
	private void playStreamsWithError(int what) {
		// The provider runs for each data source; for example, with what set to
		// MEDIA_ERROR_SERVER_DIED the player plays for 1000 ms and then reports that error with
		// extra 0.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			players.add(dataSource);
			MediaInfo info = new MediaInfo(AppHost.STREAM_LENGTH_MS, 10);
			if (what != 0) {
				info.scheduleErrorAtOffset(1000, what, 0);
			}
			return info;
		});
	}

	private void expect(String... expected) {
		assertEquals(Arrays.asList(expected), events);
		events.clear();
	}

	@Test
	public void startStopAndRestartReachEveryListenerPastOneThatThrows() {
		// This listener throws from every callback and is added first, so the recorder still
		// getting each event shows that one failing listener does not stop delivery to the rest.
		station.addEventListener(new IRadioStationEventListener() {
			public void onPlaybackRequested() { throw new IllegalStateException(); }
			public void onPlaybackStarted() { throw new IllegalStateException(); }
			public void onPlaybackStopped() { throw new IllegalStateException(); }
			public void onPlaybackError(RadioStation.RadioStationError error) { throw new IllegalStateException(); }
			public void onTrackInfoChanged() { throw new IllegalStateException(); }
		});
		// The recorder is added twice, yet each expect below lists every event once, so a
		// duplicate listener is not notified twice.
		station.addEventListener(recorder);
		station.addEventListener(recorder);

		station.startListening();
		// A second start while the first still connects leaves that connection alone.
		station.startListening();
		AppHost.advance(Duration.ofMillis(50));
		// Only one requested/started pair, so the second start began no second connection.
		expect("requested", "started");
		assertTrue(station.getInfo().isOnline());
		// Starting while already playing only reports started again, with no new request.
		station.startListening();
		expect("started");
		station.updateTrackInfo(new RadioStation.TrackInfo("A", "B"));
		expect("track");

		station.stopListening();
		expect("stopped");
		station.startListening();
		AppHost.advance(Duration.ofMillis(50));
		expect("requested", "started");
		// One media-info lookup after two starts means the stopped player was reused without its
		// source being set again.
		assertEquals("a stopped player is prepared again", 1, players.size());

		// Stop, start and stop before the prepare ends: the station reports the request and both
		// stops, and it stays offline once the prepare completes.
		station.stopListening();
		station.startListening();
		station.stopListening();
		AppHost.advance(Duration.ofMillis(50));
		expect("stopped", "requested", "stopped");
		assertFalse("a prepare that ends after the stop does not play", station.getInfo().isOnline());
	}

	@Test
	public void failuresBecomeTheirErrorsAndStopTheStation() throws Exception {
		station.addEventListener(recorder);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, startListening fails at once with NETWORK_UNAVAILABLE and sends
		// neither requested nor stopped.
		shadowOf(network).setActiveNetworkInfo(null);
		station.startListening();
		expect("NETWORK_UNAVAILABLE");
		shadowOf(network).setActiveNetworkInfo(connected);

		// Each error is scheduled one second into play, so a 2 s advance covers it, giving
		// requested, started, the mapped error, then stopped.
		for (int what : new int[] { MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_UNKNOWN }) {
			playStreamsWithError(what);
			station.startListening();
			AppHost.advance(Duration.ofSeconds(2));
			expect("requested", "started",
					what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "SERVER_DIED" : "ERROR_UNKNOWN", "stopped");
			assertFalse(station.getInfo().isOnline());
		}

		// The shadow throws this IOException when the stream URL is set as the data source, so
		// startup reports stopped before INITIALIZATION_ERROR and clears preparing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(URL)),
				new IOException("unreachable"));
		station.startListening();
		AppHost.advance(Duration.ofSeconds(1));
		expect("stopped", "INITIALIZATION_ERROR");
		assertFalse(station.getInfo().isPreparing());

		// -1 and 101 are the values just past each end of the 0 to 100 range, and both are
		// rejected.
		for (byte volume : new byte[] { -1, 101 }) {
			try {
				station.setVolume(volume);
				fail("volume " + volume);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
