package com.valtalia.BobsWeather;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weatherstub.WeatherServer;

/**
 * Starts the app as the launcher does, in Robolectric: the stand-in weather server answers,
 * the device stands at -Dlatitude, -Dlongitude (London unless given), Start runs until the
 * weather screen shows, and that screen's texts are printed. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// Started first so the app's weather requests have a server to reach when Start runs.
		WeatherServer server = WeatherServer.startAsProxy();
		try {
			AppRun.placeDevice(Double.parseDouble(System.getProperty("latitude", "51.50")),
					Double.parseDouble(System.getProperty("longitude", "-0.12")));
			BobWeatherAppActivity screen = AppRun.launchUntilWeatherScreen(new Intent(Intent.ACTION_MAIN));
			System.out.println("Bob's Weather, weather screen:\n" + AppRun.screenTexts(screen));
		} finally {
			// In finally, so the server stops even when the launch or an assertion throws.
			server.stop();
		}
	}
}
