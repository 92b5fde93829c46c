/*
 * Exercises the one-day home-screen widget end to end: adding it through its configure activity,
 * its taps, its updates and its removal. DeviceGeocoder is installed as the Geocoder shadow, so a
 * current-location pick resolves to whatever address a test sets. Each test places a widget with
 * AppRun, drives ConfigureOneDayWidget, then reads the widget's rendered views back. Weather
 * changes are made by editing a city on the running server before an update. The widget's state
 * sits in preferences keyed by its id, such as ONE_DAY_WEATHER_DATA and TEMP_UNIT_SAVED with the
 * id appended.
 */
package com.valtalia.bobsweather.onedaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.valtalia.BobsWeather.AppRun;
import com.valtalia.BobsWeather.BobWeatherAppActivity;
import com.valtalia.BobsWeather.DeviceGeocoder;
import com.valtalia.bobsweatherchannel.R;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class OneDayWidgetTest {
	/**
	 * Replaced when a test restarts the server, so stopServer stops the live instance.
	 */
	WeatherServer server;

	@Before
	public void startServer() throws Exception {
		server = WeatherServer.startAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Places a widget and opens its configure activity; the id comes back through the one-slot
	 * array because the method already returns the activity.
	 */
	static ConfigureOneDayWidget place(int[] widgetId) {
		widgetId[0] = AppRun.placeWidget(OneDayWidgetProvider.class, R.layout.one_day_widget);
		return AppRun.configure(ConfigureOneDayWidget.class, widgetId[0]);
	}

	@Test
	public void addingTheWidgetShowsThePickedCitysWeatherAndSetsTheAlarm() throws Exception {
		int[] id = new int[1];
		ConfigureOneDayWidget configure = place(id);
		// "Berl" is typed as a search prefix and the result picked; the widget is filled once the
		// pick completes.
		AppRun.pickCity(configure, "Berl");

		View widget = AppRun.widget(id[0]);
		assertEquals("Berlin", AppRun.text(widget, R.id.place));
		assertEquals("16°C", AppRun.text(widget, R.id.temp));
		assertEquals("H: 18°C", AppRun.text(widget, R.id.temp_max));
		assertEquals("L : 12°C", AppRun.text(widget, R.id.temp_min));
		assertEquals("Light Rain", AppRun.text(widget, R.id.weather_report));
		// The date line is an English weekday, a comma with no space after it, a month name, a
		// space and a two-digit day.
		assertTrue(AppRun.text(widget, R.id.day).matches("[A-Z][a-z]+day,[A-Z][a-z]+ \\d\\d"));
		assertEquals(R.drawable.rain_widget, shadowOf(((android.widget.ImageView) widget.findViewById(R.id.weather_anim))
				.getDrawable()).getCreatedFromResId());
		// RESULT_OK tells the host that the widget was configured.
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		// The repeating update alarm runs every 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000, shadowOf(configure.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void addingTheWidgetOnTheCurrentLocationShowsTheDevicesPlace() throws Exception {
		AppRun.placeDevice(19.07, 72.87);
		// The geocoder's address has three lines, and the widget shows Mumbai, the middle one.
		DeviceGeocoder.answer("Marine Drive", "Mumbai", "India");

		int[] id = new int[1];
		ConfigureOneDayWidget configure = place(id);
		// curr_loc picks the device's place, and the configure activity finishing marks the widget
		// as done.
		configure.findViewById(R.id.curr_loc).performClick();
		AppRun.runUntil(configure::isFinishing);

		View widget = AppRun.widget(id[0]);
		assertEquals("Mumbai", AppRun.text(widget, R.id.place));
		assertEquals("Heavy Intensity Rain", AppRun.text(widget, R.id.weather_report));
		assertEquals("28°C", AppRun.text(widget, R.id.temp));
	}

	@Test
	public void theCurrentLocationIsTheCityOfAOneLineAddressAndNoneWhereTheGeocoderFindsNone() throws Exception {
		AppRun.placeDevice(19.07, 72.87);
		Address address = new Address(Locale.US);
		// A single-line address: the place shown matches the locality set here.
		address.setAddressLine(0, "Marine Drive, Mumbai, Maharashtra 400020, India");
		address.setLocality("Mumbai");
		DeviceGeocoder.addresses = Arrays.asList(address);
		int[] id = new int[1];
		ConfigureOneDayWidget configure = place(id);
		configure.findViewById(R.id.curr_loc).performClick();
		AppRun.runUntil(configure::isFinishing);
		assertEquals("Mumbai", AppRun.text(AppRun.widget(id[0]), R.id.place));

		AppRun.placeDevice(-33.87, 151.21);
		// An empty geocoder result means no place: a toast says so and the configure activity is
		// opened again.
		DeviceGeocoder.addresses = new ArrayList<Address>();
		ConfigureOneDayWidget again = place(id);
		again.findViewById(R.id.curr_loc).performClick();
		assertEquals(again.getString(R.string.No_Place), ShadowToast.getTextOfLatestToast());
		AppRun.openNext(again, ConfigureOneDayWidget.class);
	}

	@Test
	public void aCityWhoseWeatherCannotBeFetchedIsNotAdded() throws Exception {
		// With the server down the pick fails and the configure activity cancels; the server is
		// restarted for the after-hook.
		server.stop();
		ConfigureOneDayWidget configure = place(new int[1]);
		AppRun.pickCity(configure, "Berl");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
		server = WeatherServer.startAsProxy();
	}

	@Test
	public void addingTheWidgetWithoutAConnectionSaysSo() {
		AppRun.disconnect();
		ConfigureOneDayWidget configure = place(new int[1]);
		// When offline, the configure activity opens a dialog at once, and its positive button
		// closes the activity.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection. Please connect and try again.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.runUntil(configure::isFinishing);
	}

	@Test
	public void tapsSwitchTheUnitRefreshChangeTheCityAndOpenTheApp() throws Exception {
		int[] id = new int[1];
		AppRun.pickCity(place(id), "Berl");

		// Tapping the temperature flips this widget to Fahrenheit: 16°C gives 60°F and the 18°C
		// high gives 64°F, matching times 9/5 plus 32 with the fraction dropped.
		AppRun.tapWidget(id[0], R.id.temp);
		assertEquals("60°F", AppRun.text(AppRun.widget(id[0]), R.id.temp));
		assertEquals("H: 64°F", AppRun.text(AppRun.widget(id[0]), R.id.temp_max));

		// Changing Berlin's temperature on the server before the refresh shows whether the refresh
		// really fetched.
		server.byName("Berlin").temp = 3.2;
		AppRun.widget(id[0]).findViewById(R.id.refresh_area).performClick();
		// The refresh tap starts exactly one service, run here, and its fetch turns 3.2°C into
		// 37°F.
		assertEquals(1, AppRun.runStartedServices());
		assertEquals("37°F", AppRun.text(AppRun.widget(id[0]), R.id.temp));
		// The refreshed value survives a rebuild of the widget's views, such as after a rotation.
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).reconstructWidgetViewAsIfPhoneWasRotated(id[0]);
		assertEquals("37°F", AppRun.text(AppRun.widget(id[0]), R.id.temp));

		// The picture opens the app on this widget's city and in its unit.
		AppRun.widget(id[0]).findViewById(R.id.weather_anim).performClick();
		BobWeatherAppActivity app = AppRun.openNext(RuntimeEnvironment.getApplication(), BobWeatherAppActivity.class);
		assertEquals("BERLIN", AppRun.text(app, R.id.location));
		assertEquals("F", AppRun.text(app, R.id.celciorfaren));

		// The place opens the configure activity for the same widget; the new city keeps
		// Fahrenheit, hence 87°F.
		AppRun.widget(id[0]).findViewById(R.id.place).performClick();
		AppRun.pickCity(AppRun.openNext(RuntimeEnvironment.getApplication(), ConfigureOneDayWidget.class), "Madr");
		assertEquals("Madrid", AppRun.text(AppRun.widget(id[0]), R.id.place));
		assertEquals("87°F", AppRun.text(AppRun.widget(id[0]), R.id.temp));
	}

	@Test
	public void broadcastsUpdateTheWidgetAndDeletingItCleansUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int[] id = new int[1];
		AppRun.pickCity(place(id), "Rome");
		// Fahrenheit is written directly under the widget's unit key rather than set by a tap.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TEMP_UNIT_SAVED" + id[0], "f").commit();

		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCALE_CHANGED}) {
			// After a home-screen restart the widget is blank, and each of the two broadcasts must
			// refill it from saved state; the action is used as the assertion message so a failure
			// names it.
			AppRun.restartHomeScreen(id[0], R.layout.one_day_widget);
			assertEquals("", AppRun.text(AppRun.widget(id[0]), R.id.place));
			AppRun.broadcast(new Intent(action));
			assertEquals(action, "Rome", AppRun.text(AppRun.widget(id[0]), R.id.place));
			assertEquals("86°F", AppRun.text(AppRun.widget(id[0]), R.id.temp));
		}

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		server.byName("Rome").temp = 10;
		// Firing the alarm's pending intent, idling the main looper to deliver it, and running the
		// started service together make one scheduled update; 10°C then reads 50°F.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, AppRun.runStartedServices());
		assertEquals("50°F", AppRun.text(AppRun.widget(id[0]), R.id.temp));

		server.byName("Rome").temp = 0;
		// A connectivity change also updates the widget: 0°C reads 32°F.
		AppRun.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("32°F", AppRun.text(AppRun.widget(id[0]), R.id.temp));

		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id[0]);
		// Deleting the widget removes both of its keys for this id.
		AppRun.broadcast(deleted);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("ONE_DAY_WEATHER_DATA" + id[0]));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("TEMP_UNIT_SAVED" + id[0]));

		// the host deletes two widgets in one call
		int[] first = new int[1], second = new int[1];
		AppRun.pickCity(place(first), "Rome");
		AppRun.pickCity(place(second), "Berl");
		// onDeleted is called directly with two ids; the data for both goes, and no update alarm
		// for the provider is left.
		new OneDayWidgetProvider().onDeleted(app, new int[] {first[0], second[0]});
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("ONE_DAY_WEATHER_DATA" + first[0]));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("ONE_DAY_WEATHER_DATA" + second[0]));
		assertNull(AppRun.alarmFor(OneDayWidgetProvider.class));
	}
}
