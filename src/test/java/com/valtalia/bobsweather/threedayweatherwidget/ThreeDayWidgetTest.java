/*
 * Exercises the three-day widget the way OneDayWidgetTest exercises the one-day widget: adding it,
 * picking a city or the device's place, its taps, broadcasts and removal. DeviceGeocoder answers
 * for the Geocoder. Weather changes are made on the running server before an update, so the
 * widget's figures show whether it fetched. Each test places a widget, drives
 * ConfigureThreeDayWeatherWidget, then reads the rendered widget views, and state is read back
 * from preferences keyed by the widget id.
 */
package com.valtalia.bobsweather.threedayweatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.valtalia.BobsWeather.AppRun;
import com.valtalia.BobsWeather.BobWeatherAppActivity;
import com.valtalia.BobsWeather.DeviceGeocoder;
import com.valtalia.bobsweatherchannel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ThreeDayWidgetTest {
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
	 * The widget id comes back through the one-slot array, alongside the configure activity that
	 * is returned.
	 */
	static ConfigureThreeDayWeatherWidget place(int[] widgetId) {
		widgetId[0] = AppRun.placeWidget(ThreeDayWeatherWidgetProvider.class, R.layout.three_day_weather_widget);
		return AppRun.configure(ConfigureThreeDayWeatherWidget.class, widgetId[0]);
	}

	/**
	 * Image views are checked by their drawable and other views by their background; either way
	 * the resource id it was created from is returned, so day pictures and panel backgrounds can
	 * both be compared.
	 */
	static int drawable(View view) {
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void addingTheWidgetShowsThreeDaysOfThePickedCityAndSetsTheAlarm() throws Exception {
		int[] id = new int[1];
		ConfigureThreeDayWeatherWidget configure = place(id);
		AppRun.pickCity(configure, "Sao");

		View widget = AppRun.widget(id[0]);
		// Tomorrow in the device's default zone, formatted like the widget's second-day label;
		// SimpleDateFormat uses the default locale.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals("Sao Paulo", AppRun.text(widget, R.id.place_name));
		assertEquals("Today", AppRun.text(widget, R.id.day1));
		assertEquals(new SimpleDateFormat("dd MMM").format(tomorrow.getTime()), AppRun.text(widget, R.id.day2_3days));
		// Day one shows the current temperature in both units: 17°C beside 62°F, since 17 × 9/5 +
		// 32 = 62.6 with the fraction dropped.
		assertEquals("17°C", AppRun.text(widget, R.id.main_temp1));
		assertEquals("62°F", AppRun.text(widget, R.id.farenheit_day1));
		assertEquals("H: 21°C", AppRun.text(widget, R.id.high1));
		assertEquals("L : 12°C", AppRun.text(widget, R.id.low1));
		// the next days: the middle of their high and low
		assertEquals("15°C", AppRun.text(widget, R.id.main_temp2));
		assertEquals("H: 18°C", AppRun.text(widget, R.id.hightemp2_3days));
		assertEquals("Broken Clouds", AppRun.text(widget, R.id.weather_condition1));
		assertEquals("Light Rain", AppRun.text(widget, R.id.weather_condition2));
		assertEquals("Overcast Clouds", AppRun.text(widget, R.id.weather_condition3));
		// Day two's rain uses two different pictures: rain_widget for weather_image2 and
		// rain_3days for image_day2_3days.
		assertEquals(R.drawable.rain_widget, drawable(widget.findViewById(R.id.weather_image2)));
		assertEquals(R.drawable.rain_3days, drawable(widget.findViewById(R.id.image_day2_3days)));
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(30 * 60 * 1000, shadowOf(configure.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void addingTheWidgetOnTheCurrentLocationShowsTheDevicesPlace() {
		AppRun.placeDevice(30.04, 31.24);
		// Three address lines, of which the widget shows Cairo, the middle one.
		DeviceGeocoder.answer("Tahrir Square", "Cairo", "Egypt");

		int[] id = new int[1];
		ConfigureThreeDayWeatherWidget configure = place(id);
		configure.findViewById(R.id.curr_loc).performClick();
		AppRun.runUntil(configure::isFinishing);

		assertEquals("Cairo", AppRun.text(AppRun.widget(id[0]), R.id.place_name));
		assertEquals("36°C", AppRun.text(AppRun.widget(id[0]), R.id.main_temp1));
		assertEquals("Sand/Dust Whirls", AppRun.text(AppRun.widget(id[0]), R.id.weather_condition3));
	}

	@Test
	public void aCityWhoseWeatherCannotBeFetchedIsNotAdded() throws Exception {
		// With the server down the pick fails and the configure activity cancels; the server is
		// restarted for the after-hook.
		server.stop();
		ConfigureThreeDayWeatherWidget configure = place(new int[1]);
		AppRun.pickCity(configure, "Sao");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
		server = WeatherServer.startAsProxy();
	}

	@Test
	public void addingTheWidgetWithoutAConnectionSaysSo() {
		AppRun.disconnect();
		// When offline, a dialog appears at once, and its positive button closes the configure
		// activity.
		ConfigureThreeDayWeatherWidget configure = place(new int[1]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection. Please connect and try again.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.runUntil(configure::isFinishing);
	}

	@Test
	public void tapsSwitchTheDayTheUnitRefreshChangeTheCityAndOpenTheApp() throws Exception {
		int[] id = new int[1];
		AppRun.pickCity(place(id), "Stock");

		int[] parts = {R.id.weather_part1_3days, R.id.weather_part2_3days, R.id.weather_part3_3days};
		int[] backgrounds = {R.drawable.widgetbg_1day, R.drawable.widgetbg_2day, R.drawable.widgetbg_3day};
		int[] temps = {R.id.main_temp1, R.id.main_temp2, R.id.main_temp3};
		// Days are tapped in the order 1, 2, 0, so each is selected from another day and the loop
		// ends on day one, which the later checks read. After a tap the panel background is that
		// day's drawable and only that day's main temperature is visible. day1_3days is hidden
		// only while the first day is chosen.
		for (int day : new int[] {1, 2, 0}) {
			AppRun.tapWidget(id[0], parts[day]);
			View widget = AppRun.widget(id[0]);
			assertEquals(backgrounds[day], drawable(widget.findViewById(R.id.widget_layout)));
			for (int other = 0; other < 3; other++) {
				assertEquals(other == day ? View.VISIBLE : View.INVISIBLE, widget.findViewById(temps[other]).getVisibility());
			}
			assertEquals(day == 0 ? View.INVISIBLE : View.VISIBLE, widget.findViewById(R.id.day1_3days).getVisibility());
		}

		// The temperature tap swaps the units, so the main figure turns to 64°F and the second
		// figure to 18°C.
		AppRun.tapWidget(id[0], R.id.temp_view);
		assertEquals("64°F", AppRun.text(AppRun.widget(id[0]), R.id.main_temp1));
		assertEquals("18°C", AppRun.text(AppRun.widget(id[0]), R.id.farenheit_day1));

		// A below-zero value on the server; after the refresh service runs the main figure reads
		// 27°F, and a rebuilt view keeps it.
		server.byName("Stockholm").temp = -3.4;
		AppRun.widget(id[0]).findViewById(R.id.refresh_area).performClick();
		assertEquals(1, AppRun.runStartedServices());
		assertEquals("27°F", AppRun.text(AppRun.widget(id[0]), R.id.main_temp1));
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).reconstructWidgetViewAsIfPhoneWasRotated(id[0]);
		assertEquals("27°F", AppRun.text(AppRun.widget(id[0]), R.id.main_temp1));

		// image_view opens the app on Stockholm, and place_view reopens configuration to switch
		// the widget to Nairobi.
		AppRun.widget(id[0]).findViewById(R.id.image_view).performClick();
		BobWeatherAppActivity app = AppRun.openNext(RuntimeEnvironment.getApplication(), BobWeatherAppActivity.class);
		assertEquals("STOCKHOLM", AppRun.text(app, R.id.location));

		AppRun.widget(id[0]).findViewById(R.id.place_view).performClick();
		AppRun.pickCity(AppRun.openNext(RuntimeEnvironment.getApplication(), ConfigureThreeDayWeatherWidget.class), "Nair");
		assertEquals("Nairobi", AppRun.text(AppRun.widget(id[0]), R.id.place_name));
	}

	@Test
	public void broadcastsUpdateTheWidgetAndDeletingItCleansUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int[] id = new int[1];
		AppRun.pickCity(place(id), "Auck");
		// Each broadcast must refill the blank widget from saved state, so Auckland's 13°C returns
		// both times.
		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCALE_CHANGED}) {
			AppRun.restartHomeScreen(id[0], R.layout.three_day_weather_widget);
			assertEquals("", AppRun.text(AppRun.widget(id[0]), R.id.place_name));
			AppRun.broadcast(new Intent(action));
			assertEquals(action, "Auckland", AppRun.text(AppRun.widget(id[0]), R.id.place_name));
			assertEquals("13°C", AppRun.text(AppRun.widget(id[0]), R.id.main_temp1));
		}

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		server.byName("Auckland").temp = 5;
		// Firing the alarm, idling the looper and running the started service make one scheduled
		// update; unlike the one-day test, the service count is not checked.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		AppRun.runStartedServices();
		assertEquals("5°C", AppRun.text(AppRun.widget(id[0]), R.id.main_temp1));

		server.byName("Auckland").temp = 7;
		// A connectivity change updates the widget to the server's new 7°C.
		AppRun.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("7°C", AppRun.text(AppRun.widget(id[0]), R.id.main_temp1));

		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id[0]);
		AppRun.broadcast(deleted);
		// The disabled broadcast follows the delete, as the host sends it once the last widget
		// goes; the data, the city name and the provider's alarm are then gone.
		AppRun.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// The three-day widget also stores its data under the ONE_DAY_WEATHER_DATA prefix.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("ONE_DAY_WEATHER_DATA" + id[0]));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("CITY_NAME" + id[0]));
		assertNull(AppRun.alarmFor(ThreeDayWeatherWidgetProvider.class));
	}
}
