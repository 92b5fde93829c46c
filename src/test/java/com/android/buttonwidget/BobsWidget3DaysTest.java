/*
 * Drives the three-day home screen widget from placement through its configure screen, taps,
 * system broadcasts and removal, and checks the texts, backgrounds, files and alarms that result.
 * Each test gets its own WeatherServer, which is stopped afterwards, and sets Joda's default zone
 * to UTC. AppRun plays the device's part: it sets the last known location and opens the activities
 * the app started. After each broadcast or tap it runs the main looper and then every started
 * service, so the widget's views are read only once the work a step set off has run.
 */
package com.android.buttonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.android.service.DayTimeUpdateThreeDaysService;
import com.android.service.ThreeDaysWidgetAutoRefreshService;
import com.valtalia.BobsWeather.AppRun;
import com.valtalia.BobsWeather.Start;
import com.valtalia.bobsweatherchannel.R;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class BobsWidget3DaysTest {
	WeatherServer server;
	Context app;

	@Before
	public void startServer() throws Exception {
		// A new server per test, so a temperature changed through byName in one test never reaches
		// the next.
		server = WeatherServer.startAsProxy();
		// Joda times are read in UTC unless a test names another zone, as the Tokyo alarm check
		// does.
		DateTimeZone.setDefault(DateTimeZone.UTC);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Places a widget, opens its configure screen with that id and runs the looper until the
	 * screen finishes; callers set the device's location with placeDevice first, and read the
	 * widget later through the returned id.
	 */
	static int addOnTheCurrentLocation() {
		int id = AppRun.placeWidget(BobsWidget_3days.class, R.layout.widget_main_3days);
		ConfigureApp_3days<?> configure = AppRun.configure(ConfigureApp_3days.class, id);
		AppRun.runUntil(configure::isFinishing);
		return id;
	}

	/**
	 * Returns the drawable resource id that the widget_layout background was created from, so it
	 * can be compared with R.drawable ids.
	 */
	static int background(View widget) {
		return shadowOf(widget.findViewById(R.id.widget_layout).getBackground()).getCreatedFromResId();
	}

	@Test
	public void addingTheWidgetShowsThreeDaysWhereTheDeviceIsAndAPickedCity() throws Exception {
		AppRun.placeDevice(51.50, -0.12);
		// 51.50, -0.12 is a point in London, which place_name and country_name then show.
		int id = addOnTheCurrentLocation();

		View widget = AppRun.widget(id);
		assertEquals("London", AppRun.text(widget, R.id.place_name));
		assertEquals("United Kingdom", AppRun.text(widget, R.id.country_name));
		assertEquals("Today", AppRun.text(widget, R.id.day1));
		assertEquals("18°C", AppRun.text(widget, R.id.main_temp1));
		// Fahrenheit is derived from the same reading: 18 × 9/5 + 32 = 64.4, shown as 64°F.
		assertEquals("64°F", AppRun.text(widget, R.id.farenheit_day1));
		assertEquals("H: 20°C", AppRun.text(widget, R.id.high1));
		assertEquals("15°C", AppRun.text(widget, R.id.main_temp2));
		assertEquals("L : 13°C", AppRun.text(widget, R.id.lowtemp3_3days));
		assertEquals("Broken Clouds", AppRun.text(widget, R.id.weather_condition1));
		assertEquals("Light Rain", AppRun.text(widget, R.id.weather_condition2));

		// The place tap starts ShowCityList_3days from the application; idling lets that start
		// happen before openNext reads it, and "Dub" must leave exactly one row for pickCity.
		widget.findViewById(R.id.place_view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppRun.pickCity(AppRun.openNext(app, ShowCityList_3days.class), "Dub");
		// A picked city replaces the place and also refetches, so today's temperature changes as
		// well.
		assertEquals("Dubai", AppRun.text(AppRun.widget(id), R.id.place_name));
		assertEquals("40°C", AppRun.text(AppRun.widget(id), R.id.main_temp1));
	}

	@Test
	public void withoutADeviceLocationTheWidgetSaysSoAndStaysBlank() {
		// No placeDevice here: the providers are on but have no fix, so the configure screen ends
		// its search, shows a toast and leaves placeholder texts.
		int id = AppRun.placeWidget(BobsWidget_3days.class, R.layout.widget_main_3days);
		ConfigureApp_3days<?> configure = AppRun.configureWithoutADeviceLocation(ConfigureApp_3days.class, id);
		// configureWithoutADeviceLocation idles in steps of 31 seconds, three at most, so the
		// screen must finish within about 93 simulated seconds.
		assertTrue(configure.isFinishing());
		assertEquals("Unable to find your current location", ShadowToast.getTextOfLatestToast());
		assertEquals("Location not found", AppRun.text(AppRun.widget(id), R.id.place_name));
		assertEquals("Unable to fetch weather", AppRun.text(AppRun.widget(id), R.id.weather_condition1));
	}

	@Test
	public void tapsSwitchTheDayTheUnitRefreshAndOpenTheApp() throws Exception {
		AppRun.placeDevice(48.86, 2.35);
		int id = addOnTheCurrentLocation();

		int[] parts = {R.id.weather_part1_3days, R.id.weather_part2_3days, R.id.weather_part3_3days};
		int[] backgrounds = {R.drawable.widgetbg_1day, R.drawable.widgetbg_2day, R.drawable.widgetbg_3day};
		int[] temps = {R.id.main_temp1, R.id.main_temp2, R.id.main_temp3};
		// Index i of parts, backgrounds and temps belongs to day i + 1; tapping days 2, 3 and then
		// 1 changes the selection on every tap and ends on a return to the first day.
		for (int day : new int[] {1, 2, 0}) {
			AppRun.tapWidget(id, parts[day]);
			View widget = AppRun.widget(id);
			assertEquals(backgrounds[day], background(widget));
			for (int other = 0; other < 3; other++) {
				// Only the tapped day's main temperature is VISIBLE; the other two must be
				// INVISIBLE, not GONE.
				assertEquals(other == day ? View.VISIBLE : View.INVISIBLE, widget.findViewById(temps[other]).getVisibility());
			}
		}

		// temp_view toggles the unit: 24 × 9/5 + 32 = 75.2 shows as 75°F, and a second tap brings
		// back 24°C.
		AppRun.tapWidget(id, R.id.temp_view);
		assertEquals("75°F", AppRun.text(AppRun.widget(id), R.id.main_temp1));
		AppRun.tapWidget(id, R.id.temp_view);
		assertEquals("24°C", AppRun.text(AppRun.widget(id), R.id.main_temp1));

		server.byName("Paris").temp = 11;
		// The stub's Paris temperature is changed first, so 11°C proves the refresh fetched again
		// and did not redraw stored values.
		AppRun.tapWidget(id, R.id.refresh_area);
		assertEquals("11°C", AppRun.text(AppRun.widget(id), R.id.main_temp1));

		AppRun.widget(id).findViewById(R.id.image_view).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Start.class.getName(), open.getComponent().getClassName());
		// The widget id travels to Start as a String extra named widget_id.
		assertEquals(String.valueOf(id), open.getStringExtra("widget_id"));
	}

	@Test
	public void broadcastsAndServicesKeepTheWidgetUpToDate() throws Exception {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		AppRun.placeDevice(-33.87, 151.21);
		int id = addOnTheCurrentLocation();
		// the day-part service re-arms its alarm for each widget that has weather to show
		AppRun.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		// The widget is added before the ENABLED broadcast, so it has weather when the service
		// runs.
		assertNotNull(AppRun.alarmFor(DayTimeUpdateThreeDaysService.class));
		assertEquals("Sydney", AppRun.text(AppRun.widget(id), R.id.place_name));

		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCALE_CHANGED}) {
			// The widget is first reset to its bare layout, so the Sydney texts afterwards show
			// that the broadcast itself redrew it; the action is the failure message.
			AppRun.restartHomeScreen(id, R.layout.widget_main_3days);
			AppRun.broadcast(new Intent(action));
			assertEquals(action, "Sydney", AppRun.text(AppRun.widget(id), R.id.place_name));
			assertEquals(action, "15°C", AppRun.text(AppRun.widget(id), R.id.main_temp1));
		}
		// Checked after both boot and locale broadcasts; the test does not tell which of them
		// armed it.
		assertNotNull(AppRun.alarmFor(ThreeDaysWidgetAutoRefreshService.class));

		server.byName("Sydney").temp = 21;
		AppRun.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only the connectivity broadcast runs between the stub change and the check, so it alone
		// must have refetched 21°C.
		assertEquals("21°C", AppRun.text(AppRun.widget(id), R.id.main_temp1));

		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		AppRun.broadcast(deleted);
		// Deleting the widget removes the app file named after its id.
		assertFalse(app.getFileStreamPath(String.valueOf(id)).exists());
		AppRun.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNull(AppRun.alarmFor(DayTimeUpdateThreeDaysService.class));
		// After DISABLED, alarmFor must return null for both services, since it returns null when
		// no alarm targets a component.
		assertNull(AppRun.alarmFor(ThreeDaysWidgetAutoRefreshService.class));
	}

	@Test
	public void servicesKeepAPickedCitysRecordClockAndViews() throws Exception {
		AppRun.placeDevice(51.50, -0.12);
		int id = addOnTheCurrentLocation();
		Intent pickCity = new Intent(app, ShowCityList_3days.class);
		pickCity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The city list is built directly with the widget id extra, as the place tap would open
		// it, and "Toky" must narrow it to one row.
		AppRun.pickCity(Robolectric.buildActivity(ShowCityList_3days.class, pickCity).setup().get(), "Toky");

		// the day part changes at Tokyo's 5, 12, 16 and 19 o'clock
		AppRun.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		// The trigger is read in Tokyo's zone because the default is UTC; Tokyo 12:00, for
		// example, is 03:00 UTC.
		DateTime next = new DateTime(AppRun.scheduledAlarmFor(DayTimeUpdateThreeDaysService.class).getTriggerAtMs(),
				DateTimeZone.forID("Asia/Tokyo"));
		// The time found becomes the failure message.
		assertTrue(next.toString(), Arrays.asList(5, 12, 16, 19).contains(next.getHourOfDay()) && next.getMinuteOfHour() == 0);

		// an automatic refresh keeps the city's record whole and its weather on the widget when the home screen redraws it
		server.byName("Tokyo").temp = 20;
		AppRun.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		String record = AllMethodsClass.fetchFromAppCache("Tokyo", app);
		// indexOf equal to lastIndexOf means the refresh left a single "Tokyo" in the cached
		// record, not a second appended copy.
		assertEquals(record, record.indexOf("Tokyo"), record.lastIndexOf("Tokyo"));
		// Rebuilds the view from the stored RemoteViews, so 20°C must be in what the app last sent
		// to the widget.
		shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(id);
		assertEquals("20°C", AppRun.text(AppRun.widget(id), R.id.main_temp1));
	}

	@Test
	public void aPlaceTapWithoutAWidgetIdStillOpensTheCityList() throws Exception {
		// The broadcast carries no widget id; openNext throws unless ShowCityList_3days was
		// started, so reaching the end is the check.
		AppRun.broadcast(new Intent(app, BobsWidget_3days.class).setAction(BobsWidget_3days.ACTION_MODIFY_WIDGET));
		AppRun.openNext(app, ShowCityList_3days.class);
	}
}
