package com.valtalia.BobsWeather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.valtalia.bobsweatherchannel.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Runs the app in Robolectric the way a device does: its location, its looper, its started activities. */
public class AppRun {

	/** Runs the main looper, with the app's background tasks, until the condition holds. */
	public static void runUntil(BooleanSupplier condition) {
		// Caps the wait at 30 s of wall time, so a condition that never holds fails instead of
		// hanging the run.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// Idling runs the queued main-looper work. The sleep gives background threads time to
			// post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs what the last step posted after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's last known network location. */
	public static void placeDevice(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Enables the provider as well, so code that checks isProviderEnabled finds it on.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** The device loses its connection. */
	public static void disconnect() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The intent that a scheduled alarm sends to the component, or null when none is scheduled for it. */
	public static Intent alarmFor(Class<?> component) {
		ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarmFor(component);
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
	}

	/** The alarm scheduled for the component, or null when none is. */
	public static ShadowAlarmManager.ScheduledAlarm scheduledAlarmFor(Class<?> component) {
		AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Matches on the component class of the alarm's saved intent and returns the first
			// match.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(component.getName())) return alarm;
		}
		return null;
	}

	/** Starts Start as the launcher does and runs it until it opens the weather screen, which it then opens. */
	public static BobWeatherAppActivity launchUntilWeatherScreen(Intent startIntent) {
		Start start = Robolectric.buildActivity(Start.class, startIntent).setup().get();
		try {
			// Any started activity ends the wait. openNext then checks that it is the weather
			// screen.
			runUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		} catch (AssertionError e) {
			throw new AssertionError("Start did not open the weather screen:\n" + screenTexts(start));
		}
		return openNext(start, BobWeatherAppActivity.class);
	}

	/** Opens the activity that the given one started last, checking its class. */
	public static <T extends Activity> T openNext(Context from, Class<T> expected) {
		// Non-activity contexts, such as widget broadcasts, start activities through the
		// application, so the started intent is read there.
		Intent next = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
				: shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			// A null next reports as "started null".
			throw new AssertionError("expected " + expected.getName() + " but started " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Holds services by class name, so a running service receives the next start instead of a new
	 * instance.
	 */
	private static final Map<String, Service> running = new HashMap<String, Service>();
	private static Context runningIn;

	/** Runs the services that the app started, as the system does, until none is left: a service that has not stopped itself takes the next start. */
	@SuppressWarnings("unchecked")
	public static int runStartedServices() throws ClassNotFoundException {
		// Each test has its own application, so services kept from an earlier test are dropped.
		if (runningIn != RuntimeEnvironment.getApplication()) {
			running.clear();
			runningIn = RuntimeEnvironment.getApplication();
		}
		int count = 0;
		// Also drains starts made by services during onStartCommand. Start ids run 1, 2, 3, …
		// within one call.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; count++) {
			String name = started.getComponent().getClassName();
			Service service = running.get(name);
			// Makes a new instance when none is held or when the held one has stopped itself.
			if (service == null || shadowOf(service).isStoppedBySelf()) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create().get();
				running.put(name, service);
			}
			service.onStartCommand(started, 0, count + 1);
		}
		return count;
	}

	/** The home screen places a widget of the provider, showing the layout. */
	public static int placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(provider, layout);
	}

	/** The home screen opens the widget's configure screen. */
	public static <T extends Activity> T configure(Class<T> activity, int widgetId) {
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(activity, configure).setup().get();
	}

	/** Opens the widget's configure screen on a device whose location providers are on but find no place, and waits while it searches. */
	public static <T extends Activity> T configureWithoutADeviceLocation(Class<T> activity, int widgetId) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		T configure = configure(activity, widgetId);
		// Advances the looper clock 31 s at a time, at most three times (93 s), and stops early
		// once the screen finishes.
		for (int i = 0; i < 3 && !configure.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		}
		return configure;
	}

	/** Types into the city list's search box and picks the one city left. */
	public static void pickCity(Activity cityList, String search) {
		ListView list = (ListView) cityList.findViewById(R.id.CityList);
		((EditText) cityList.findViewById(R.id.search)).setText(search);
		// Times out after 30 s unless the search leaves exactly one row.
		runUntil(() -> list.getAdapter().getCount() == 1);
		// Passes the row's view, as a real tap does.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		runUntil(cityList::isFinishing);
	}

	/** The home screen starts again from the widget's first layout. */
	public static void restartHomeScreen(int widgetId, int layout) {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// With recreation on, the update replaces the widget's views instead of applying onto
		// them. It is switched off again so that later updates from the app apply as usual.
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		manager.updateAppWidget(widgetId, new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(), layout));
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(false);
	}

	/** Sends a broadcast as the system does and runs what it starts. */
	public static void broadcast(Intent intent) throws ClassNotFoundException {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idles so the receivers run, then runs the services they started.
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	/** Taps a view of the widget and runs what the tap sends. */
	public static void tapWidget(int widgetId, int view) throws ClassNotFoundException {
		widget(widgetId).findViewById(view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	/** The widget's view as the home screen shows it. */
	public static View widget(int widgetId) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every visible text of the screen, in layout order, one "name: text" a line. */
	public static String screenTexts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Skips hidden views together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Views without an id are labelled "text".
			out.append(view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId())).append(": ")
					.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
