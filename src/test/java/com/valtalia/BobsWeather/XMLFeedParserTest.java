/*
 * Calls XMLFeedParser directly against the weather server and checks the text it returns. That
 * text is either the weather as fields joined by "!", or a single word when the fetch fails. The
 * server is started before each test and stopped after it.
 */
package com.valtalia.BobsWeather;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class XMLFeedParserTest {
	WeatherServer server;

	@Before
	public void startServer() throws Exception {
		server = WeatherServer.startAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void buildsTheWeatherStringFromBothFeedsInTheCitysTime() {
		// Splitting on "!" must give exactly 28 fields; field 2 is not checked.
		String[] t = new XMLFeedParser().getWeatherForRemoteLocation("Kathmandu", "Asia/Kathmandu").split("!");

		assertEquals(28, t.length);
		assertEquals("Kathmandu", t[0]);
		assertEquals("Moderate Rain", t[1]);
		// Field 3 is compared with the UTC date.
		assertEquals(LocalDate.now(ZoneOffset.UTC).toString(), t[3]);
		assertEquals("23", t[4]);
		// today's high and low, then the highs and the lows of the next four days
		assertEquals("25 19 26 27 26 25 19 20 19 19",
				String.join(" ", t[5], t[6], t[7], t[8], t[9], t[10], t[11], t[12], t[13], t[14]));
		assertEquals("Light Rain!Few Clouds!Light Rain!Thunderstorm", String.join("!", t[15], t[16], t[17], t[18]));
		// UTC 23:40 and 13:07 at UTC+5:45
		assertEquals("05:25 AM", t[19]);
		assertEquals("06:52 PM", t[20]);
		// Humidity, pressure, wind speed, wind direction and cloud cover, in the order the weather
		// screen's fields show them.
		assertEquals("89 1010 1.8 S 90", String.join(" ", t[21], t[22], t[23], t[24], t[25]));
		// the 3-hour precipitation, per hour
		assertEquals("1.03", t[26]);
		assertEquals("Kathmandu", t[27]);
	}

	@Test
	public void sunTimesInAZoneHalfAnHourOffTheHourBehindUTC() {
		String[] t = new XMLFeedParser().getWeatherForRemoteLocation("London", "Pacific/Marquesas").split("!");
		// UTC 04:21 and 19:53 at UTC-9:30
		assertEquals("06:51 PM", t[19]);
		assertEquals("10:23 AM", t[20]);
	}

	@Test
	public void answersAWordForEachFailure() throws Exception {
		// An unknown city and a stopped server both give NETWORKPROBLEM, and null coordinates give
		// NULLVALUE; the server is restarted so the after-hook has one to stop.
		assertEquals("NETWORKPROBLEM", new XMLFeedParser().getWeatherForRemoteLocation("Atlantis", "UTC"));
		assertEquals("NULLVALUE", new XMLFeedParser().getWeatherForCurrentLocation(null, null, "Here", null));
		server.stop();
		assertEquals("NETWORKPROBLEM", new XMLFeedParser().getWeatherForRemoteLocation("London", "Europe/London"));
		server = WeatherServer.startAsProxy();
	}

	@Test
	public void dividesTheDayIntoFourParts() {
		XMLFeedParser parser = new XMLFeedParser();
		// The hours tested pin these edges: 4 is night and 5 is morning, 11 is morning and 12 is
		// afternoon; 16 is evening and 19 is night.
		assertEquals("Night", parser.findCondition(4));
		assertEquals("Morning", parser.findCondition(5));
		assertEquals("Morning", parser.findCondition(11));
		assertEquals("Afternoon", parser.findCondition(12));
		assertEquals("Evening", parser.findCondition(16));
		assertEquals("Night", parser.findCondition(19));
	}
}
