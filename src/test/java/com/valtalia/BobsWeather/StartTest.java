/*
 * Drives the launch activity Start through its paths under Robolectric: fetching the weather for
 * the device's place or a chosen city, reusing saved data, and each error screen with its way out.
 * Each test gets a fresh weather server, started before and stopped after, and several tests stop
 * or replace it partway through to make a fetch fail. When a test replaces it, the field must be
 * reassigned so the after-hook stops the instance that is running. Most tests steer Start through
 * the default shared preferences, using keys such as currentlyselectedcity and
 * selectedcitychanged. They wait for background work with AppRun.runUntil and follow each started
 * activity with AppRun.openNext.
 */
package com.valtalia.BobsWeather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.valtalia.bobsweatherchannel.R;

import com.android.buttonwidget.AllMethodsClass;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Reassigned whenever a test restarts the server, so stopServer stops the instance that is
	 * live at the end.
	 */
	WeatherServer server;

	@Before
	public void startServer() throws Exception {
		server = WeatherServer.startAsProxy();
		// Joda's default zone is set to UTC so the app's dates and sun times come out in UTC,
		// matching today() below and the UTC figures asserted.
		DateTimeZone.setDefault(DateTimeZone.UTC);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Today's UTC date as the weather screen writes it: a two-digit day, a space and the US month
	 * abbreviation, all upper-cased.
	 */
	static String today() {
		return LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd MMM", Locale.US)).toUpperCase(Locale.US);
	}

	@Test
	public void launchShowsTheWeatherWhereTheDeviceIs() {
		// London coordinates; the server answers them with the London figures asserted below.
		AppRun.placeDevice(51.50, -0.12);
		BobWeatherAppActivity screen = AppRun.launchUntilWeatherScreen(new Intent(Intent.ACTION_MAIN));

		// City and country are upper-cased and joined by a comma with no space.
		assertEquals("LONDON,UNITED KINGDOM", AppRun.text(screen, R.id.location));
		assertEquals("BROKEN CLOUDS", AppRun.text(screen, R.id.weatherconditionpart1));
		// The condition fits on the first line here, so the second stays empty; in
		// WeatherScreenTest the Paris "SKY IS CLEAR" is split over both.
		assertEquals("", AppRun.text(screen, R.id.weatherconditionpart2));
		// The part of the day depends on the hour the test runs, so any of the four labels is
		// accepted.
		assertTrue(Arrays.asList("MORNING", "AFTERNOON", "EVENING", "NIGHT").contains(AppRun.text(screen, R.id.daytime)));
		assertEquals(today(), AppRun.text(screen, R.id.date));
		assertEquals("18", AppRun.text(screen, R.id.temp));
		assertEquals("C", AppRun.text(screen, R.id.celciorfaren));
		assertEquals("12", AppRun.text(screen, R.id.mintemp));
		assertEquals("20", AppRun.text(screen, R.id.maxtemp));
		assertEquals("72", AppRun.text(screen, R.id.humidityvalue));
		assertEquals("1012", AppRun.text(screen, R.id.pressurevalue));
		assertEquals("4.6", AppRun.text(screen, R.id.windspeedvalue));
		assertEquals("SW", AppRun.text(screen, R.id.winddirvalue));
		// Sun times show in UTC because of the default zone set above: the London feed's 04:21 and
		// 19:53 (see XMLFeedParserTest) become 04:21 AM and 07:53 PM.
		assertEquals("04:21", AppRun.text(screen, R.id.sunrisevalue));
		assertEquals("AM", AppRun.text(screen, R.id.sunriseunit));
		assertEquals("07:53", AppRun.text(screen, R.id.sunsetvalue));
		assertEquals("PM", AppRun.text(screen, R.id.sunsetunit));
		assertEquals("75", AppRun.text(screen, R.id.cloudsvalue));
		assertEquals("0", AppRun.text(screen, R.id.precipvalue));
		// the forecast: today, then the next three days
		assertEquals("BROKEN CLOUDS", AppRun.text(screen, R.id.day1condition));
		assertEquals("LIGHT RAIN", AppRun.text(screen, R.id.day2condition));
		assertEquals("19", AppRun.text(screen, R.id.maxtemp2));
		assertEquals("11", AppRun.text(screen, R.id.mintemp2));
		assertEquals("SKY IS CLEAR", AppRun.text(screen, R.id.day3condition));
		assertEquals("SCATTERED CLOUDS", AppRun.text(screen, R.id.day4condition));
		assertEquals("21", AppRun.text(screen, R.id.maxtemp4));
	}

	@Test
	public void launchShowsTheCityPickedInTheCityListAndReusesItsDataWithinAnHour() throws Exception {
		// setup() takes the city list through create, start and resume, so its search box exists
		// before text is typed into it.
		ConfigureApp cityList = Robolectric.buildActivity(ConfigureApp.class).setup().get();
		ConfigureAppTest.typeAndWait((EditText) cityList.findViewById(R.id.search), "Tokyo");
		ListView list = (ListView) cityList.findViewById(R.id.CityList);
		// Clicking the first result picks Tokyo; the pick ends by starting an activity, which is
		// waited for before it is opened.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppRun.runUntil(() -> shadowOf(cityList).peekNextStartedActivity() != null);

		// The city list hands over to Start, which fetches and then opens the weather screen; each
		// hop is followed with openNext.
		Start start = AppRun.openNext(cityList, Start.class);
		AppRun.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		BobWeatherAppActivity screen = AppRun.openNext(start, BobWeatherAppActivity.class);

		assertEquals("TOKYO", AppRun.text(screen, R.id.location));
		assertEquals("FEW CLOUDS", AppRun.text(screen, R.id.weatherconditionpart1));
		assertEquals("31", AppRun.text(screen, R.id.temp));
		assertEquals("04:52", AppRun.text(screen, R.id.sunrisevalue));
		assertEquals("AM", AppRun.text(screen, R.id.sunriseunit));
		assertEquals("06:38", AppRun.text(screen, R.id.sunsetvalue));
		assertEquals("PM", AppRun.text(screen, R.id.sunsetunit));
		assertEquals("MODERATE RAIN", AppRun.text(screen, R.id.day4condition));

		// within the hour the saved data is shown, even with the server gone
		server.stop();
		server = WeatherServer.startAsProxy();
		// The new server knows no cities, so the second launch can show Tokyo only from the data
		// saved by the first fetch.
		server.cities.clear();
		BobWeatherAppActivity again = AppRun.launchUntilWeatherScreen(new Intent(Intent.ACTION_MAIN));
		assertEquals("TOKYO", AppRun.text(again, R.id.location));
		assertEquals("31", AppRun.text(again, R.id.temp));
		// With true as the default, this fails unless picking a city wrote false, which marks a
		// chosen city rather than the device's place.
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("currentlocationselectednowinapp", true));
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	@Test
	public void withoutAConnectionStartSaysSoOrOpensTheSavedWeather() {
		// With the device offline and no saved weather, Start shows the error and starts nothing.
		AppRun.disconnect();

		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals("No internet connection", AppRun.text(start, R.id.errormessage));
		assertEquals(View.VISIBLE, view(start, R.id.errormessage).getVisibility());
		assertNull(shadowOf(start).getNextStartedActivity());

		// Weather is built by the parser while the server still runs and is stored under the key
		// Start falls back to; a second Start then opens the weather screen with it and finishes
		// itself.
		prefs().edit().putString("currentlocationweatherdata",
				new XMLFeedParser().getWeatherForRemoteLocation("Cairo", "Africa/Cairo")).commit();
		Start withSavedData = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals("CAIRO", AppRun.text(AppRun.openNext(withSavedData, BobWeatherAppActivity.class), R.id.location));
		assertTrue(withSavedData.isFinishing());
	}

	@Test
	public void aFailingServerShowsTheErrorAndRetryFetchesAgain() throws Exception {
		// A remote city with selectedcitychanged set to true makes Start fetch Paris instead of
		// reusing saved data; the server is stopped first so that this fetch fails.
		prefs().edit().putBoolean("currentlocationselectednowinapp", false).putString("currentlyselectedcity", "Paris")
				.putString("currentlyselectedzoneId", "Europe/Paris").putBoolean("selectedcitychanged", true).commit();
		server.stop();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// The retry button appearing marks the end of the failed fetch; the error text and the
		// select-another button appear with it.
		AppRun.runUntil(() -> view(start, R.id.retry).getVisibility() == View.VISIBLE);
		assertEquals("Problem fetching weather data", AppRun.text(start, R.id.errormessage));
		assertEquals(View.VISIBLE, view(start, R.id.selectanother).getVisibility());

		// Retry reaches the restarted server, so the second fetch succeeds.
		server = WeatherServer.startAsProxy();
		view(start, R.id.retry).performClick();
		AppRun.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		assertEquals("PARIS", AppRun.text(AppRun.openNext(start, BobWeatherAppActivity.class), R.id.location));

		// a city the server does not know
		prefs().edit().putString("currentlyselectedcity", "Atlantis").putBoolean("selectedcitychanged", true).commit();
		// An unknown city gives the same error text as a stopped server, because the parser
		// answers NETWORKPROBLEM for both (see XMLFeedParserTest); select-another then opens the
		// city list.
		Start unknown = Robolectric.buildActivity(Start.class).setup().get();
		AppRun.runUntil(() -> view(unknown, R.id.selectanother).getVisibility() == View.VISIBLE);
		assertEquals("Problem fetching weather data", AppRun.text(unknown, R.id.errormessage));
		view(unknown, R.id.selectanother).performClick();
		AppRun.openNext(unknown, ConfigureApp.class);
	}

	@Test
	public void aFetchThatTheLostConnectionEndsIsNotKeptForTheHour() throws Exception {
		// Paris is chosen without selectedcitychanged, and the final launch checks that the failed
		// fetch left nothing that counts as fresh data.
		prefs().edit().putBoolean("currentlocationselectednowinapp", false).putString("currentlyselectedcity", "Paris")
				.putString("currentlyselectedzoneId", "Europe/Paris").commit();
		// the connection goes while the weather is asked for
		server.stop();
		// Port 0 picks a free loopback port. The thread accepts the app's request, marks the
		// device offline and closes the socket when the try block ends, so the fetch fails while
		// connectivity reads as lost.
		ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket asked = dropping.accept()) {
				AppRun.disconnect();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}).start();
		// Java's HTTP connections go through the port named by http.proxyPort, so this sends the
		// app's next fetch to the dropping socket.
		System.setProperty("http.proxyPort", String.valueOf(dropping.getLocalPort()));
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		AppRun.runUntil(() -> view(start, R.id.errormessage).getVisibility() == View.VISIBLE);
		// The lost connection is reported rather than the fetch problem, because the device is
		// offline by the time the failure is handled.
		assertEquals("No internet connection", AppRun.text(start, R.id.errormessage));

		// Reconnects the device by giving the connectivity service a connected Wi-Fi network.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		dropping.close();
		// The launch must fetch again through the restarted server to show Paris.
		server = WeatherServer.startAsProxy();
		assertEquals("PARIS", AppRun.text(AppRun.launchUntilWeatherScreen(new Intent(Intent.ACTION_MAIN)), R.id.location));
	}

	@Test
	public void withoutADeviceLocationStartOffersTheCityList() throws Exception {
		// a new process: no place found yet
		String[][] initial = {{"lat", "a"}, {"lon", "b"}};
		// The fields are static, hence the null target, and setAccessible lets the write through
		// whatever their access; each pair is a field name followed by its value.
		for (String[] value : initial) {
			Field field = AllMethodsClass.class.getDeclaredField(value[0]);
			field.setAccessible(true);
			field.set(null, value[1]);
		}
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// The manual-entry button appearing marks the end of the failed location lookup; clicking
		// it opens the city list.
		AppRun.runUntil(() -> view(start, R.id.manualentry).getVisibility() == View.VISIBLE);
		assertEquals("Location not found", AppRun.text(start, R.id.errormessage));
		view(start, R.id.manualentry).performClick();
		AppRun.openNext(start, ConfigureApp.class);
	}

	@Test
	public void openedFromAnOlderWidgetStartShowsThatWidgetsCity() throws Exception {
		// A widget's saved weather lives in a private file named by its id, "9", with its zone
		// under zoneId_9; Start reads both when the intent carries widget_id "9".
		OutputStream widgetFile = RuntimeEnvironment.getApplication().openFileOutput("9", Context.MODE_PRIVATE);
		widgetFile.write(new XMLFeedParser().getWeatherForRemoteLocation("Sydney", "Australia/Sydney").getBytes());
		widgetFile.close();
		prefs().edit().putString("zoneId_9", "Australia/Sydney").commit();

		Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), Start.class);
		fromWidget.putExtra("widget_id", "9");
		BobWeatherAppActivity screen = AppRun.launchUntilWeatherScreen(fromWidget);
		assertEquals("SYDNEY", AppRun.text(screen, R.id.location));
		// Opening from the widget also makes the widget's city the app's selected city.
		assertEquals("Sydney", prefs().getString("currentlyselectedcity", ""));
	}
}
