/*
 * Checks the weather screen's taps, its menu and its opening from the one-day widget. Before each
 * test a fresh server is started, Joda's zone is set to UTC, and the app is launched at London
 * until the weather screen shows. Each test therefore starts from that screen and its London
 * figures, and the server is stopped afterwards.
 */
package com.valtalia.BobsWeather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtalia.bobsweatherchannel.R;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
	WeatherServer server;
	BobWeatherAppActivity screen;

	@Before
	public void launch() throws Exception {
		server = WeatherServer.startAsProxy();
		DateTimeZone.setDefault(DateTimeZone.UTC);
		AppRun.placeDevice(51.50, -0.12);
		screen = AppRun.launchUntilWeatherScreen(new Intent(Intent.ACTION_MAIN));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void tappingTheTemperatureSwitchesTheUnitAndTheChoiceHolds() {
		// Tapping the temperature switches to Fahrenheit; the figures match the Celsius ones times
		// 9/5 plus 32 with the fraction dropped, e.g. 18 → 64.4 → 64 and 12 → 53.6 → 53.
		screen.findViewById(R.id.temp).performClick();
		assertEquals("F", AppRun.text(screen, R.id.celciorfaren));
		assertEquals("64", AppRun.text(screen, R.id.temp));
		assertEquals("53", AppRun.text(screen, R.id.mintemp));
		assertEquals("68", AppRun.text(screen, R.id.maxtemp));
		assertEquals("51", AppRun.text(screen, R.id.mintemp2));

		// A newly built screen also starts in Fahrenheit, so the unit choice is stored rather than
		// held by the first screen.
		BobWeatherAppActivity reopened = Robolectric.buildActivity(BobWeatherAppActivity.class).setup().get();
		assertEquals("F", AppRun.text(reopened, R.id.celciorfaren));
		assertEquals("64", AppRun.text(reopened, R.id.temp));
		assertEquals("66", AppRun.text(reopened, R.id.maxtemp2));

		// The wider temperature area toggles the unit back as well, and day two's low returns to
		// 11.
		reopened.findViewById(R.id.temperaturearea).performClick();
		assertEquals("C", AppRun.text(reopened, R.id.celciorfaren));
		assertEquals("18", AppRun.text(reopened, R.id.temp));
		assertEquals("11", AppRun.text(reopened, R.id.mintemp2));
	}

	@Test
	public void menuExitsOpensAboutAndStartsAgain() {
		// Menu positions: 1 opens About, 4 reruns Start for the same place while this screen stays
		// open, 3 switches to the device's place and closes this screen, and 0 closes it.
		shadowOf(screen).clickMenuItem(1);
		About about = AppRun.openNext(screen, About.class);
		assertTrue(AppRun.screenTexts(about).contains("Bob's Weather"));

		shadowOf(screen).clickMenuItem(4);
		Start update = AppRun.openNext(screen, Start.class);
		AppRun.runUntil(() -> shadowOf(update).peekNextStartedActivity() != null);
		assertEquals("LONDON,UNITED KINGDOM", AppRun.text(AppRun.openNext(update, BobWeatherAppActivity.class), R.id.location));
		assertFalse(screen.isFinishing());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Set to false first, so reading true after item 3 proves that the click wrote it.
		prefs.edit().putBoolean("currentlocationselectednowinapp", false).commit();
		shadowOf(screen).clickMenuItem(3);
		assertTrue(prefs.getBoolean("currentlocationselectednowinapp", false));
		AppRun.openNext(screen, Start.class);
		assertTrue(screen.isFinishing());

		// A fresh screen is built because the first one is already finishing.
		BobWeatherAppActivity other = Robolectric.buildActivity(BobWeatherAppActivity.class).setup().get();
		shadowOf(other).clickMenuItem(0);
		assertTrue(other.isFinishing());
	}

	@Test
	public void tappingThePlaceOpensTheCityListAndThePromoOpensThePlayStore() {
		// Both the place name and its icon open the city list.
		screen.findViewById(R.id.location).performClick();
		AppRun.openNext(screen, ConfigureApp.class);
		screen.findViewById(R.id.locationicon).performClick();
		AppRun.openNext(screen, ConfigureApp.class);

		screen.findViewById(R.id.worldClockAd).performClick();
		// The promotion opens a view intent on a store page.
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.valtalia.bobsworldclockWidget", store.getDataString());
	}

	@Test
	public void openedFromTheOneDayWidgetShowsThatWidgetsDataInItsUnit() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Widget 7's data and unit live under keys suffixed with its id; "f" selects Fahrenheit.
		prefs.edit().putString("ONE_DAY_WEATHER_DATA7", new XMLFeedParser().getWeatherForRemoteLocation("Paris", "Europe/Paris"))
				.putString("TEMP_UNIT_SAVED7", "f").commit();

		Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), BobWeatherAppActivity.class);
		// The extra here is named WIDGET_ID, unlike the widget_id extra that Start reads.
		fromWidget.putExtra("WIDGET_ID", "7");
		BobWeatherAppActivity opened = Robolectric.buildActivity(BobWeatherAppActivity.class, fromWidget).setup().get();

		assertEquals("PARIS", AppRun.text(opened, R.id.location));
		// "SKY IS CLEAR" is split over the two condition lines.
		assertEquals("SKY IS", AppRun.text(opened, R.id.weatherconditionpart1));
		assertEquals("CLEAR", AppRun.text(opened, R.id.weatherconditionpart2));
		assertEquals("F", AppRun.text(opened, R.id.celciorfaren));
		assertEquals("75", AppRun.text(opened, R.id.temp));
	}
}
