/*
 * Tests the two web-service parsers. GetStationConfigResponseParserImpl turns a JSON array of
 * station objects into DTOs, in order, and throws ParserException for any other body.
 * GetCurrentStationTrackResponseParserImpl reads artist and title from the current entry, falls
 * back to empty strings when there is none, and throws ParserException for text that is not JSON.
 * Each body is built by body as UTF-8 bytes.
 */
package com.dalrevia.radio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalrevia.radio.ws.dto.IStationConfigDTO;
import com.dalrevia.radio.ws.dto.ITrackInfoDTO;
import com.dalrevia.radio.ws.parser.GetCurrentStationTrackResponseParserImpl;
import com.dalrevia.radio.ws.parser.GetStationConfigResponseParserImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

	private static InputStream body(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void stationConfigArrayGivesOneDtoPerStationInOrder() throws Exception {
		Iterator<IStationConfigDTO> stations = new GetStationConfigResponseParserImpl().parse(body(
				"[{\"StationId\":\"s1\",\"StationName\":\"One\",\"AndroidStationUrl\":\"http://a/1\"},\n"
						+ "{\"StationId\":\"s2\",\"StationName\":\"Two\"}]"))
				.getStationConfigs().iterator();
		IStationConfigDTO first = stations.next();
		assertEquals("s1", first.getStationId());
		assertEquals("One", first.getStationName());
		assertEquals("http://a/1", first.getAndroidStationUrl());
		// A station without AndroidStationUrl gets an empty string, not null.
		assertEquals("", stations.next().getAndroidStationUrl());
		assertEquals(false, stations.hasNext());
	}

	@Test
	public void stationConfigBodyThatIsNotAJsonArrayThrowsParserException() throws Exception {
		// A single object, an XML body and an array of numbers instead of objects each fail with
		// ParserException.
		for (String bad : new String[] { "{\"StationId\":\"s1\"}", "<stations/>", "[1, 2]" }) {
			try {
				new GetStationConfigResponseParserImpl().parse(body(bad));
				fail("parsed " + bad);
			} catch (ParserException expected) {
			}
		}
	}

	@Test
	public void trackParserReadsCurrentOrGivesEmptyTrackAndRejectsBadBody() throws Exception {
		GetCurrentStationTrackResponseParserImpl parser =
				new GetCurrentStationTrackResponseParserImpl(XmlPullParserFactory.newInstance());
		// The JSON title field comes back through getSong.
		ITrackInfoDTO track = parser.parse(body("{\"current\":{\"artist\":\"A\",\"title\":\"B\"}}"));
		assertEquals("A", track.getArtist());
		assertEquals("B", track.getSong());

		// A body without a current entry gives empty artist and song rather than null.
		ITrackInfoDTO none = parser.parse(body("{\"next\":{\"artist\":\"A\"}}"));
		assertEquals("", none.getArtist());
		assertEquals("", none.getSong());

		// Text that is not JSON throws ParserException rather than returning an empty track.
		try {
			parser.parse(body("not json"));
			fail();
		} catch (ParserException expected) {
		}
	}
}
