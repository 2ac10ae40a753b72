/*
 * Checks ANRadioStationConfig against the app's real resources and a private SharedPreferences
 * file. Construction seeds the resource station without replacing values already stored. Each
 * received batch stores stations that have a usable URL and leaves the resource station alone. The
 * change listener hears once per batch until it is removed.
 */
package com.dalrevia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dalrevia.radio.ws.dto.IStationConfigDTO;
import com.dalrevia.radio.ws.parser.StationConfigDTOImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ANRadioStationConfigTest {

	private final Resources res = RuntimeEnvironment.getApplication().getResources();
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("test_station_config", Context.MODE_PRIVATE);
	/**
	 * The resource station's id, which also forms the stored keys, as in
	 * radio.station.config.<id>.url.
	 */
	private final String stationId = res.getString(R.string.station_service_station_id);

	private static IStationConfigDTO station(String id, String name, String url) throws Exception {
		return new StationConfigDTOImpl(new JSONObject().put("StationId", id).put("StationName", name)
				.put("AndroidStationUrl", url));
	}

	@Test
	public void seedsTheStationFromResourcesButKeepsStoredValues() {
		// Written before the config exists, so the constructor must keep this URL rather than seed
		// the resource address over it.
		prefs.edit().putString("radio.station.config." + stationId + ".url", "http://stored").commit();
		ANRadioStationConfig config = new ANRadioStationConfig(res, prefs);
		assertEquals("http://stored", config.getStationUrl(stationId, null));
		// The name had nothing stored, so it is seeded from resources.
		assertEquals(res.getString(R.string.station_name), config.getStationName(stationId, null));
		// An id with nothing stored falls back to the caller's default.
		assertEquals("default", config.getStationUrl("unknown", "default"));
	}

	@Test
	public void receivedStationsAreStoredBlankUrlsSkippedAndTheListenerToldEachTime() throws Exception {
		ANRadioStationConfig config = new ANRadioStationConfig(res, prefs);
		List<IRadioStationConfig> told = new ArrayList<IRadioStationConfig>();
		config.setConfigChangeListener(told::add);

		// Three cases in one batch: a normal station, one whose URL is only spaces, and the
		// resource station renamed with a null URL.
		config.onStationConfigReceived(Arrays.asList(station("s1", "One", "http://one"),
				station("s2", "Two", "  "), station(stationId, "Renamed", null)));
		assertEquals("One", config.getStationName("s1", null));
		assertEquals("http://one", config.getStationUrl("s1", null));
		// The whitespace-only URL drops the whole station, so not even its name is stored and the
		// default comes back.
		assertEquals("none", config.getStationName("s2", "none"));
		// The null-URL entry is skipped too, so the resource station keeps its seeded name and
		// address.
		assertEquals(res.getString(R.string.station_name), config.getStationName(stationId, null));
		assertEquals(res.getString(R.string.server_address), config.getStationUrl(stationId, null));
		// One call for the whole batch, with the config itself as the argument.
		assertEquals(1, told.size());
		assertSame(config, told.get(0));

		// A batch whose only station is skipped still notifies.
		config.onStationConfigReceived(Arrays.asList(station("s3", "Three", "")));
		assertEquals(2, told.size());
		config.removeConfigChangeListener();
		// After removeConfigChangeListener the count stays at 2.
		config.onStationConfigReceived(Arrays.asList(station("s1", "One", "http://one")));
		assertEquals(2, told.size());
	}
}
