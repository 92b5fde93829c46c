/*
 * Drives the single-day home screen widget the way a device would: it places the widget,
 * configures it on the device's location, taps its views, sends system broadcasts and finally
 * deletes it. The assertions check the texts, alarms and files that result. WeatherServer is
 * started per test and stopped after it, and Joda's default zone is fixed to UTC. AppRun runs the
 * looper and any started services after each step, so each assertion sees the finished result.
 * Further cases cover no location fix, a lost connection with the central cache, and a GPS
 * fallback.
 */
package com.android.buttonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.service.CurrentTimeUpdateService;
import com.android.service.SingleDayWidgetAutoRefreshService;
import com.valtalia.BobsWeather.AppRun;
import com.valtalia.BobsWeather.Start;
import com.valtalia.bobsweatherchannel.R;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class BobsWidgetTest {
	WeatherServer server;
	Context app;

	@Before
	public void startServer() throws Exception {
		// A fresh server per test keeps temperature changes made through byName from leaking
		// between tests.
		server = WeatherServer.startAsProxy();
		DateTimeZone.setDefault(DateTimeZone.UTC);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The home screen places the widget and its configure screen runs to its end. */
	static int addOnTheCurrentLocation() {
		int id = AppRun.placeWidget(BobsWidget.class, R.layout.widget_main);
		ConfigureApp<?> configure = AppRun.configure(ConfigureApp.class, id);
		AppRun.runUntil(configure::isFinishing);
		return id;
	}

	@Test
	public void addingTheWidgetShowsTheWeatherWhereTheDeviceIsAndAPickedCity() throws Exception {
		// 51.50, -0.12 is in London.
		AppRun.placeDevice(51.50, -0.12);
		int id = addOnTheCurrentLocation();

		View widget = AppRun.widget(id);
		assertEquals("London", AppRun.text(widget, R.id.place));
		assertEquals("18°C", AppRun.text(widget, R.id.temp));
		// High and low show the degree sign without a unit letter.
		assertEquals("H: 20°", AppRun.text(widget, R.id.temp_max));
		assertEquals("L: 12°", AppRun.text(widget, R.id.temp_min));
		assertEquals("Broken Clouds", AppRun.text(widget, R.id.weather_report));
		// Configuring alone arms the auto-refresh alarm; no broadcast has been sent yet.
		assertNotNull(AppRun.alarmFor(SingleDayWidgetAutoRefreshService.class));

		widget.findViewById(R.id.place).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The place tap opens ShowCityList from the application, and "Toky" leaves the single row
		// pickCity requires.
		AppRun.pickCity(AppRun.openNext(app, ShowCityList.class), "Toky");
		assertEquals("Tokyo", AppRun.text(AppRun.widget(id), R.id.place));
		assertEquals("31°C", AppRun.text(AppRun.widget(id), R.id.temp));
		assertEquals("Few Clouds", AppRun.text(AppRun.widget(id), R.id.weather_report));
	}

	@Test
	public void withoutADeviceLocationTheWidgetSaysSoAndStaysBlank() {
		int id = AppRun.placeWidget(BobsWidget.class, R.layout.widget_main);
		ConfigureApp<?> configure = AppRun.configureWithoutADeviceLocation(ConfigureApp.class, id);
		assertTrue(configure.isFinishing());
		assertEquals("Unable to find your current location", ShadowToast.getTextOfLatestToast());
		assertEquals("Location not found", AppRun.text(AppRun.widget(id), R.id.place));
		assertEquals("Unable to fetch weather", AppRun.text(AppRun.widget(id), R.id.weather_report));
		// The alarm is armed even though no place was found.
		assertNotNull(AppRun.alarmFor(SingleDayWidgetAutoRefreshService.class));
	}

	@Test
	public void tapsSwitchTheUnitRefreshAndOpenTheApp() throws Exception {
		AppRun.placeDevice(51.50, -0.12);
		int id = addOnTheCurrentLocation();

		AppRun.tapWidget(id, R.id.temp);
		// One tap converts every value: 18 × 1.8 + 32 = 64.4 shows as 64°F, and H: 20 becomes 20 ×
		// 1.8 + 32 = 68.
		assertEquals("64°F", AppRun.text(AppRun.widget(id), R.id.temp));
		assertEquals("H: 68°", AppRun.text(AppRun.widget(id), R.id.temp_max));
		AppRun.tapWidget(id, R.id.temp);
		assertEquals("18°C", AppRun.text(AppRun.widget(id), R.id.temp));

		server.byName("London").temp = 9.2;
		AppRun.tapWidget(id, R.id.refresh_area);
		// A reading of 9.2 is shown as a whole degree.
		assertEquals("9°C", AppRun.text(AppRun.widget(id), R.id.temp));
		// while the device finds no place, a refresh fetches nothing for the place it had before
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		server.byName("London").temp = 5;
		AppRun.tapWidget(id, R.id.refresh_area);
		// The widget keeps 9°C although the stub now reports 5.
		assertEquals("9°C", AppRun.text(AppRun.widget(id), R.id.temp));

		AppRun.widget(id).findViewById(R.id.weather_anim).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Start.class.getName(), open.getComponent().getClassName());
		// The animation view opens Start and passes the widget id as a String extra.
		assertEquals(String.valueOf(id), open.getStringExtra("widget_id"));
	}

	@Test
	public void broadcastsAndServicesKeepTheWidgetUpToDate() throws Exception {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		AppRun.placeDevice(35.68, 139.69);
		// The clock alarm is armed before any widget exists.
		AppRun.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertNotNull(AppRun.alarmFor(CurrentTimeUpdateService.class));
		// the clock ticks from the start of the next minute on
		long tick = AppRun.scheduledAlarmFor(CurrentTimeUpdateService.class).getTriggerAtMs();
		// A multiple of 60000 ms is a whole minute such as 12:34:00.000; the lower bound lets the
		// tick fall at most one second before now.
		assertEquals(0, tick % 60000);
		assertTrue(tick > System.currentTimeMillis() - 1000);
		int id = addOnTheCurrentLocation();
		assertEquals("Tokyo", AppRun.text(AppRun.widget(id), R.id.place));

		// USER_PRESENT is sent as well; before each broadcast the widget is reset to its bare
		// layout, so the texts must come from the redraw.
		for (String action : new String[] {Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCALE_CHANGED}) {
			AppRun.restartHomeScreen(id, R.layout.widget_main);
			AppRun.broadcast(new Intent(action));
			assertEquals(action, "Tokyo", AppRun.text(AppRun.widget(id), R.id.place));
			assertEquals(action, "31°C", AppRun.text(AppRun.widget(id), R.id.temp));
		}

		server.byName("Tokyo").temp = 25;
		AppRun.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only the connectivity broadcast can have refetched 25°C.
		assertEquals("25°C", AppRun.text(AppRun.widget(id), R.id.temp));

		// without a connection a picked city comes from the central cache; one not cached (Paris) leaves the widget blank
		AppRun.disconnect();
		Intent pickCity = new Intent(app, ShowCityList.class);
		pickCity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		AppRun.pickCity(Robolectric.buildActivity(ShowCityList.class, pickCity).setup().get(), "Toky");
		// Offline, Tokyo shows 25°C, the value from the last fetch.
		assertEquals("25°C", AppRun.text(AppRun.widget(id), R.id.temp));
		ShowCityList<?> unknown = Robolectric.buildActivity(ShowCityList.class, pickCity).setup().get();
		ListView list = (ListView) unknown.findViewById(R.id.CityList);
		// Clicks position 1 of the unfiltered list without a row view, picking a city that was
		// never fetched.
		list.performItemClick(null, 1, 1);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection", shadowOf(error).getMessage().toString());
		// Confirming the dialog and idling must leave the widget's place at "Location not found".
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Location not found", AppRun.text(AppRun.widget(id), R.id.place));

		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		AppRun.broadcast(deleted);
		// Deletion removes the file named after the widget id.
		assertFalse(app.getFileStreamPath(String.valueOf(id)).exists());
		AppRun.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// DISABLED cancels the clock alarm.
		assertNull(AppRun.alarmFor(CurrentTimeUpdateService.class));
	}

	@Test
	public void withTheNetworkLocationOffTheWidgetFindsTheDeviceByGPS() {
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(35.68);
		location.setLongitude(139.69);
		// With the network provider off and GPS holding a Tokyo fix, the widget still resolves
		// Tokyo, so the lookup goes to GPS.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		assertEquals("Tokyo", AppRun.text(AppRun.widget(addOnTheCurrentLocation()), R.id.place));
	}

	@Test
	public void aPlaceTapWithoutAWidgetIdStillOpensTheCityList() throws Exception {
		// No widget id is sent; openNext throws unless ShowCityList was started.
		AppRun.broadcast(new Intent(app, BobsWidget.class).setAction(BobsWidget.ACTION_MODIFY_WIDGET));
		AppRun.openNext(app, ShowCityList.class);
	}
}
