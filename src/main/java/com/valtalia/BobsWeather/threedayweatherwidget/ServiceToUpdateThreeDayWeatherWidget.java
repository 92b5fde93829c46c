/*
 * Keeps a three-day weather home-screen widget up to date as an Android started service. Each
 * start intent carries an action and the widget id as a string extra WIDGET_ID. onStart handles
 * the action: it flips the saved temperature unit, marks one of the three days as selected,
 * fetches fresh data, or redraws after boot or a locale change, and then the service stops itself.
 * fetchWeatherData gets a '!'-separated weather record from XMLFeedParser and stores it in the
 * default SharedPreferences. updateThreeDayWidget reads that record back, parses it into static
 * fields, fills the views and wires click PendingIntents that start this service again. Every
 * preference key ends with the widget id, so each widget instance keeps its own unit, location and
 * data.
 */
package com.valtalia.bobsweather.threedayweatherwidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valtalia.BobsWeather.BobWeatherAppActivity;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweather.common.MethodFactory;
import com.android.buttonwidget.AllMethodsClass;
import com.valtalia.bobsweatherchannel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class ServiceToUpdateThreeDayWeatherWidget extends Service {
	/**
	 * Set to the service itself at the top of onStart, then handed to the fetch and render
	 * methods.
	 */
	Context context;
	int appWidgetIDs[];
	/**
	 * onStart compares these action strings ignoring case. They differ even ignoring case, so at
	 * most one branch runs per start. ACTION_UPDATE_THREE_DAY_WIDGET and ACTION_SHOW_CITY_LIST
	 * have no branch in onStart; the latter only tags the intent that opens
	 * ConfigureThreeDayWeatherWidget.
	 */
	public static final String ACTION_TEMP_UNIT_CHANGED = "tempunitchanged";
	public static final String ACTION_UPDATE_THREE_DAY_WIDGET = "updatethreedaywidget";
	public static final String ACTION_DAY1_OF_3DAYS = "day1of3daysclicked";
	public static final String ACTION_DAY2_OF_3DAYS = "day2of3daysclicked";
	public static final String ACTION_DAY3_OF_3DAYS = "day3of3daysclicked";
	public static final String ACTION_REFRESH_WIDGET = "refreshwidget";
	public static final String ACTION_BOOT_COMPLETED = "bootcompleted";
	public static final String ACTION_LOCALE_CHANGED = "localechanged";
	public static final String ACTION_SHOW_CITY_LIST = "showcitylist";
	private static final String RESULT_OK = null;
	/**
	 * Static, so shared by every instance and every widget id. Each render method first replaces
	 * both with a fresh manager lookup and a new RemoteViews for the three-day layout, so nothing
	 * from an earlier render carries over.
	 */
	static AppWidgetManager appWidgetManager;
	static RemoteViews remoteViews;
	/**
	 * Assigned only in the saved-city branch of fetchWeatherData. The current-location branch
	 * declares locals with the same names, so it leaves these fields untouched.
	 */
	String zoneID;
	String cityName;
	static int appWidgetID;
	/**
	 * Holds the result of MethodFactory.fetchNetworkLocationForService, expected as
	 * "latitude#longitude#city#zone".
	 */
	String currentLocationDetails;
	String weatherInformationBackUp;
	String latitude, longitude;
	/**
	 * Index 0 is today and indexes 1 and 2 are the next two days. The parser also fills 3 and 4 in
	 * the arrays it writes, but no view shows them. Only slot 0 of dates and
	 * currentTemperatureInCelcius is ever written.
	 */
	static String dates[] = new String[5];
	static String currentTemperatureInCelcius[] = new String[5];
	static String minTemperaturesCelcius[] = new String[5];
	static String maxTemperaturesCelcius[] = new String[5];
	static String weatherCondition[] = new String[5];
	
	/**
	 * Filled from the tail of the stored record on each successful parse. No view in this widget
	 * displays them.
	 */
	static String sunriseLocalTime;
	static String sunsetLocalTime;
	static String humidityPercentage;
	static String pressureInhPa;
	static String windSpeedInmps;
	static String windDirection;
	static String cloudsPercentage;
	static String precipitationInfo;
	static String lastKnownLocationName;
	/**
	 * Read from "CURRENT_LOCATION" plus the widget id, defaulting to false; the if test
	 * auto-unboxes it.
	 */
	Boolean isCurrentLocationSelected;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The whole dispatch runs inside this try. A null action, a missing WIDGET_ID
		// (Integer.parseInt(null) throws NumberFormatException) or a non-numeric id throws here.
		// The stack trace is printed and stopSelf still runs below.
		try{
			context = this;
			// Keys are built as a fixed name plus the widget id. For widget 42 the unit is stored
			// under "TEMP_UNIT_SAVED42", so widgets never share settings.
			SharedPreferences weatherInfoPreference = PreferenceManager
					.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = weatherInfoPreference.edit();
			
			String action = intent.getAction();
			// Toggle: a missing unit counts as "c", so the first tap on a new widget switches it
			// to "f". Any stored value other than "c" becomes "c". commit writes synchronously, so
			// updateThreeDayWidget reads the new unit when it loads the same preferences right
			// after.
			if (action.equalsIgnoreCase(ACTION_TEMP_UNIT_CHANGED)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				String tempunitToDisplay = weatherInfoPreference.getString("TEMP_UNIT_SAVED" + appWidgetID,
								"c");
				if (tempunitToDisplay.equalsIgnoreCase("c")) {
					editor.putString("TEMP_UNIT_SAVED" + appWidgetID, "f");
					editor.commit();
				} else {
					editor.putString("TEMP_UNIT_SAVED" + appWidgetID, "c");
					editor.commit();
				}
				updateThreeDayWidget(context, appWidgetID);
			}
			
			// All three day flags are written in one commit, so exactly one is true for this
			// widget after any day tap. The redraw only switches visibility; it does not fetch or
			// re-parse.
			if (action.equalsIgnoreCase(ACTION_DAY1_OF_3DAYS)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				editor.putBoolean("DAY1_OF_3DAYS_CLICKED" + appWidgetID, true);
				editor.putBoolean("DAY2_OF_3DAYS_CLICKED" + appWidgetID, false);
				editor.putBoolean("DAY3_OF_3DAYS_CLICKED" + appWidgetID, false);
				editor.commit();
				showDay1of3daysClicked(context, appWidgetID);
			}
			if (action.equalsIgnoreCase(ACTION_DAY2_OF_3DAYS)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				editor.putBoolean("DAY1_OF_3DAYS_CLICKED" + appWidgetID, false);
				editor.putBoolean("DAY2_OF_3DAYS_CLICKED" + appWidgetID, true);
				editor.putBoolean("DAY3_OF_3DAYS_CLICKED" + appWidgetID, false);
				editor.commit();
				showDay2of3daysClicked(context, appWidgetID);
			}
			if (action.equalsIgnoreCase(ACTION_DAY3_OF_3DAYS)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				editor.putBoolean("DAY1_OF_3DAYS_CLICKED" + appWidgetID, false);
				editor.putBoolean("DAY2_OF_3DAYS_CLICKED" + appWidgetID, false);
				editor.putBoolean("DAY3_OF_3DAYS_CLICKED" + appWidgetID, true);
				editor.commit();
				showDay3of3daysClicked(context, appWidgetID);
			}
			// The only branch that goes to the network. Only WIDGET_ID is read from the intent;
			// the location comes from preferences inside fetchWeatherData.
			if (action.equalsIgnoreCase(ACTION_REFRESH_WIDGET)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				fetchWeatherData(context, appWidgetID);
			}
			// Boot and locale changes redraw from the stored record without fetching. After a
			// locale change this matters because "Today", the time-of-day words and the formatted
			// dates come from resources and the default locale at render time.
			if (action.equalsIgnoreCase(ACTION_BOOT_COMPLETED)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				updateThreeDayWidget(context, appWidgetID);
			}
			if (action.equalsIgnoreCase(ACTION_LOCALE_CHANGED)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				updateThreeDayWidget(context, appWidgetID);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Runs after every start, whatever branch ran or threw. All work, including the network
		// fetch, has already finished by now because it runs synchronously inside onStart.
		stopSelf();
	}

	/**
	 * Without a data connection this does nothing at all. With one, it shows the spinner, picks
	 * the device location or the saved city, fetches, and on success stores the record and
	 * redraws. If the parser returns one of its error words, a toast is shown and the previously
	 * stored record stays, so the widget keeps its old data. The spinner is hidden again after
	 * either branch.
	 */
	public void fetchWeatherData(Context context, int appWidgetID) {
		SharedPreferences weatherInfoPreference = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = weatherInfoPreference.edit();
		if (MethodFactory.isDataConnectionAvailble(context) == true) {
			startProgressBar(appWidgetID);
			isCurrentLocationSelected = weatherInfoPreference.getBoolean("CURRENT_LOCATION" + appWidgetID, false);
					
			if (isCurrentLocationSelected) {
				
				// The details string is split on '#' into latitude, longitude, city and zone, each
				// trimmed. Fewer than four tokens throws NoSuchElementException. A null or empty
				// result skips the fetch, and the spinner is still hidden below.
				currentLocationDetails = MethodFactory.fetchNetworkLocationForService(context);
				if(currentLocationDetails != null && !currentLocationDetails.equals("")){
				StringTokenizer strTokLocDetails = new StringTokenizer(currentLocationDetails, "#");
				String latitude = strTokLocDetails.nextToken().trim();
				String longitude = strTokLocDetails.nextToken().trim();
				String cityName_CurrentLocation = strTokLocDetails.nextToken().trim();
				String zoneID = strTokLocDetails.nextToken().trim();

				// Get weather information for current location
				String weatherInformation = new XMLFeedParser()
						.getWeatherForCurrentLocation(latitude, longitude,
								cityName_CurrentLocation, zoneID);
				// The parser returns one of these four words instead of a record when the request
				// fails. They are matched ignoring case; on a match nothing is written to
				// preferences.
				if (weatherInformation.equalsIgnoreCase("TIMEOUT") || weatherInformation.equalsIgnoreCase("ANEXCEPTION")||weatherInformation.equalsIgnoreCase("PARSERPROBLEM")||weatherInformation.equalsIgnoreCase("NETWORKPROBLEM")){
					Toast.makeText(context,context.getString(R.string.Connection_TimeOut),Toast.LENGTH_LONG).show();
				} else {
					// The record is committed before updateThreeDayWidget runs, because that
					// method reads it back from preferences rather than taking it as an argument.
					editor.putString("ONE_DAY_WEATHER_DATA" + appWidgetID,weatherInformation);
					// Only the zone is saved here, not a city name. When rendering, the displayed
					// place comes from the first token of the record itself.
					editor.putString("ZONE_ID" + appWidgetID, zoneID);
					editor.commit();
					weatherInformationBackUp = weatherInformation;
					updateThreeDayWidget(context, appWidgetID);
					Log.e("Sevice to update current location weather", "Details : " + weatherInformation);
				}
			}
		}else {
				// Saved-city branch: CITY_NAME and ZONE_ID default to empty strings and are passed
				// to the parser as they are. On success the same two values are written back along
				// with the new record.
				cityName = weatherInfoPreference.getString("CITY_NAME" + appWidgetID, "");
				zoneID = weatherInfoPreference.getString("ZONE_ID" + appWidgetID, "");
				String weatherInformation = new XMLFeedParser().getWeatherForRemoteLocation(cityName, zoneID);
				if (weatherInformation.equalsIgnoreCase("TIMEOUT") || weatherInformation.equalsIgnoreCase("ANEXCEPTION")||weatherInformation.equalsIgnoreCase("PARSERPROBLEM")||weatherInformation.equalsIgnoreCase("NETWORKPROBLEM")){
					Toast.makeText(context,context.getString(R.string.Connection_TimeOut),Toast.LENGTH_LONG).show();
				} else {
					editor.putString("ONE_DAY_WEATHER_DATA" + appWidgetID, weatherInformation);
					editor.putString("ZONE_ID" + appWidgetID, zoneID);
					editor.putString("CITY_NAME" + appWidgetID, cityName);
					editor.commit();
					weatherInformationBackUp = weatherInformation;
					updateThreeDayWidget(context, appWidgetID);
				}
				Log.e("Sevice to update remote location weather", "Details : " + weatherInformation);
				Intent intent = new Intent();
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetID);
				setResult(RESULT_OK, intent);
			}
			// Restores the refresh button whichever location branch ran, including when no
			// location details were available.
			stopProgressbar(appWidgetID);
		}
	}

	/**
	 * Builds a RemoteViews that only shows progress3days and hides refreshbutton, then passes it
	 * to AllMethodsClass.partiallyUpdateWidget instead of the full updateAppWidget used by the
	 * render methods. INVISIBLE keeps each view's space, so neighbouring views do not shift while
	 * the spinner shows.
	 */
	protected void startProgressBar(int appWidgetID) {
		RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.three_day_weather_widget);
		remoteViews.setViewVisibility(R.id.progress3days, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.refreshbutton, View.INVISIBLE);

		AppWidgetManager applicationwidgetmanager = AppWidgetManager
				.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(applicationwidgetmanager, appWidgetID, remoteViews);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		setResult(RESULT_OK, resultValue);

	}

	/**
	 * Mirror of startProgressBar: hides the spinner, shows the refresh button again, and uses the
	 * same partiallyUpdateWidget call.
	 */
	public void stopProgressbar(int appWidgetID) {
		RemoteViews remoteViews = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.three_day_weather_widget);
		remoteViews.setViewVisibility(R.id.progress3days, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.refreshbutton, View.VISIBLE);
		AppWidgetManager applicationwidgetmanager = AppWidgetManager
				.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(applicationwidgetmanager, appWidgetID, remoteViews);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		setResult(RESULT_OK, resultValue);
	}

	public void setResult(String resultOk, Intent resultValue) {
	}

	/**
	 * Layout for the first day selected. The selected day N shows its detail views (main_tempN,
	 * farenheit_dayN, dayN, weather_imageN, weather_conditionN, highN, lowN) and hides its compact
	 * "_3days" column. The other two days show their compact columns and hide their detail views.
	 * day_time is visible only in this first-day layout. The background drawable changes with the
	 * selection.
	 */
	public void showDay1of3daysClicked(Context context, int appWidgetId) {
		try{
			appWidgetManager = AppWidgetManager.getInstance(context);
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.three_day_weather_widget);
			remoteViews.setInt(R.id.widget_layout, "setBackgroundResource",
					R.drawable.widgetbg_1day);

			remoteViews.setViewVisibility(R.id.day_time, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.main_temp1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.main_temp2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.main_temp3, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.farenheit_day1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.farenheit_day2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.farenheit_day3, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.day1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.day2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.day3, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.weather_image1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.weather_image2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.weather_image3, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.weather_condition1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.weather_condition2,
					View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.weather_condition3,
					View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.day1_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.image_day1_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp1_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp1_3days, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.high1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.low1, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.day2_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.image_day2_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp2_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp2_3days, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.high2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.low2, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.day3_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.image_day3_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp3_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp3_3days, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.high3, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.low3, View.INVISIBLE);

			// A full updateAppWidget carrying only the background and visibility actions above; no
			// text, images or click intents are set in this method.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Same scheme as showDay1of3daysClicked with day 2 as the selected day: its detail views are
	 * visible, its compact column is hidden, and day_time is hidden.
	 */
	public void showDay2of3daysClicked(Context context, int appWidgetId) {
		try{
			appWidgetManager = AppWidgetManager.getInstance(context);
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.three_day_weather_widget);
			remoteViews.setInt(R.id.widget_layout, "setBackgroundResource",
					R.drawable.widgetbg_2day);

			remoteViews.setViewVisibility(R.id.day_time, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.farenheit_day1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.farenheit_day2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.farenheit_day3, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.day1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.day2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.day3, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.main_temp1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.main_temp2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.main_temp3, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.weather_image1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.weather_image2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.weather_image3, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.weather_condition1,
					View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.weather_condition2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.weather_condition3,
					View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.day1_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.image_day1_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp1_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp1_3days, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.high1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.low1, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.day2_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.image_day2_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp2_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp2_3days, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.high2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.low2, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.day3_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.image_day3_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp3_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp3_3days, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.high3, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.low3, View.INVISIBLE);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same scheme with day 3 selected: main_temp3, high3, low3 and the other day-3 detail views
	 * show, while the compact columns of days 1 and 2 stay visible.
	 */
	public void showDay3of3daysClicked(Context context, int appWidgetId) {
		try{
			appWidgetManager = AppWidgetManager.getInstance(context);
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.three_day_weather_widget);
			remoteViews.setInt(R.id.widget_layout, "setBackgroundResource",
					R.drawable.widgetbg_3day);

			remoteViews.setViewVisibility(R.id.day_time, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.main_temp1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.main_temp2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.main_temp3, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.farenheit_day1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.farenheit_day2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.farenheit_day3, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.day1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.day2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.day3, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.weather_image1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.weather_image2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.weather_image3, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.weather_condition1,
					View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.weather_condition2,
					View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.weather_condition3, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.day1_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.image_day1_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp1_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp1_3days, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.high1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.low1,View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.day2_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.image_day2_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp2_3days, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp2_3days, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.high2, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.low2, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.day3_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.image_day3_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.hightemp3_3days, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.lowtemp3_3days, View.INVISIBLE);

			remoteViews.setViewVisibility(R.id.high3, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.low3, View.VISIBLE);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Public and static, so any component holding a context and a widget id can redraw without a
	 * service instance. It renders only from the stored record. With nothing stored it returns
	 * without touching the widget. Any parse or number error is caught, and the widget keeps
	 * whatever it showed before.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void updateThreeDayWidget(Context context, int appWidgetId) {
		try{
			appWidgetManager = AppWidgetManager.getInstance(context);
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.three_day_weather_widget);
			SharedPreferences weatherInfoPreference = PreferenceManager
					.getDefaultSharedPreferences(context);
	
			String weatherInfoToUpdateWidget = weatherInfoPreference.getString(
					"ONE_DAY_WEATHER_DATA" + appWidgetId, "");
			String tempUnitToDisplay = weatherInfoPreference.getString(
					"TEMP_UNIT_SAVED" + appWidgetId, "c");
	
			if (weatherInfoToUpdateWidget != null
					&& !weatherInfoToUpdateWidget.equals("")) {
				// The record must hold at least 28 '!'-separated tokens in this exact order:
				// location, today's condition, time of day, date, current temperature, today's max
				// and min, four more maxes, four more mins, four more conditions, sunrise, sunset,
				// humidity, pressure, wind speed, wind direction, clouds, precipitation, last
				// known location. StringTokenizer skips empty fields, so one empty field shifts
				// every later value. Fewer tokens throws NoSuchElementException.
				StringTokenizer splitWeatherString = new StringTokenizer(
						weatherInfoToUpdateWidget, "!");
				String locationCity = splitWeatherString.nextToken().trim();
				weatherCondition[0] = splitWeatherString.nextToken().trim();
				String daytime = splitWeatherString.nextToken().trim();
				dates[0] = splitWeatherString.nextToken().trim();
				currentTemperatureInCelcius[0] = splitWeatherString.nextToken()
						.trim();
				maxTemperaturesCelcius[0] = splitWeatherString.nextToken()
						.trim();
				minTemperaturesCelcius[0] = splitWeatherString.nextToken()
						.trim();
				maxTemperaturesCelcius[1] = splitWeatherString.nextToken()
						.trim();
				maxTemperaturesCelcius[2] = splitWeatherString.nextToken()
						.trim();
				maxTemperaturesCelcius[3] = splitWeatherString.nextToken()
						.trim();
				maxTemperaturesCelcius[4] = splitWeatherString.nextToken()
						.trim();
				minTemperaturesCelcius[1] = splitWeatherString.nextToken()
						.trim();
				minTemperaturesCelcius[2] = splitWeatherString.nextToken()
						.trim();
				minTemperaturesCelcius[3] = splitWeatherString.nextToken()
						.trim();
				minTemperaturesCelcius[4] = splitWeatherString.nextToken()
						.trim();
				weatherCondition[1] = splitWeatherString.nextToken().trim();
				weatherCondition[2] = splitWeatherString.nextToken().trim();
				weatherCondition[3] = splitWeatherString.nextToken().trim();
				weatherCondition[4] = splitWeatherString.nextToken().trim();
				
				sunriseLocalTime = splitWeatherString.nextToken().trim();
				sunsetLocalTime = splitWeatherString.nextToken().trim();
				
				humidityPercentage = splitWeatherString.nextToken().trim();
				pressureInhPa = splitWeatherString.nextToken().trim();
				windSpeedInmps = splitWeatherString.nextToken().trim();
				windDirection = splitWeatherString.nextToken().trim();
				cloudsPercentage = splitWeatherString.nextToken().trim();
				precipitationInfo = splitWeatherString.nextToken().trim();
				lastKnownLocationName = splitWeatherString.nextToken().trim();
	
				// The place is the text before the first comma of the location token, cut to at
				// most its first two words. For example, "San Luis Obispo, CA" shows as "San
				// Luis". country_name is always cleared.
				StringTokenizer splitLocationString = new StringTokenizer(
						locationCity, ",");
				String cityName = splitLocationString.nextToken().trim();
				String state = lastKnownLocationName;
	
				String place = cityName;
				if (place.contains(" ")) {
					StringTokenizer splitPlaceName = new StringTokenizer(place, " ");
					String beforeBlank = splitPlaceName.nextToken();
					String afterBlank = splitPlaceName.nextToken();
					place = beforeBlank + " " + afterBlank;
				}
				remoteViews.setTextViewText(R.id.place_name, place);
				remoteViews.setTextViewText(R.id.country_name, "");
	
				// Only these four words, in any case, set a label. Any other value leaves day_time
				// with the layout's own text.
				if (daytime.equalsIgnoreCase("night")) {
					remoteViews.setTextViewText(R.id.day_time,context.getString(R.string.night));
				} else if (daytime.equalsIgnoreCase("afternoon")) {
					remoteViews.setTextViewText(R.id.day_time,context.getString(R.string.afternoon));
				} else if (daytime.equalsIgnoreCase("morning")) {
					remoteViews.setTextViewText(R.id.day_time,context.getString(R.string.morning));
				} else if (daytime.equalsIgnoreCase("evening")) {
					remoteViews.setTextViewText(R.id.day_time,context.getString(R.string.evening));
				}
	
				remoteViews.setTextViewText(R.id.weather_condition1, weatherCondition[0]);
				remoteViews.setTextViewText(R.id.weather_condition2, weatherCondition[1]);
				remoteViews.setTextViewText(R.id.weather_condition3, weatherCondition[2]);
	
				SimpleDateFormat sdf;
	
				// The pattern is replaced before any call to format, so only "dd MMM" is used,
				// giving labels such as "05 Mar" in the default locale.
				sdf = new SimpleDateFormat("yyyy-MM-dd");
	
				sdf.applyPattern("dd MMM");
	
				// Day labels come from the device clock, not from the record's date. Day 1 is
				// always the "Today" string; day 2 is tomorrow and day 3 the day after. Calendar
				// rolls over months, so a render on 30 Jan gives "31 Jan" and "01 Feb".
				Calendar c = Calendar.getInstance();
	
				c.add(Calendar.DATE, 1);
				String date1 = sdf.format(c.getTime());
				remoteViews.setTextViewText(R.id.day1, context.getString(R.string.Today));
				remoteViews.setTextViewText(R.id.day1_3days,context.getString(R.string.Today));
				remoteViews.setTextViewText(R.id.day2, date1);
				remoteViews.setTextViewText(R.id.day2_3days, date1);
	
				c.add(Calendar.DATE, 1);
				String date2 = sdf.format(c.getTime());
				remoteViews.setTextViewText(R.id.day3, date2);
				remoteViews.setTextViewText(R.id.day3_3days, date2);
	
				c.add(Calendar.DATE, 1);
				sdf.format(c.getTime());

				// Days 2 and 3 have no current reading, so their main value is the integer mean of
				// high and low. Java division truncates toward zero: 7 and 2 give 4, and -1 and -4
				// give -2. These tokens must be whole numbers; "7.5" throws NumberFormatException,
				// and the whole render is dropped.
				String mainTemperatureSecondDay = String.valueOf((Integer.parseInt(maxTemperaturesCelcius[1]) + Integer
												.parseInt(minTemperaturesCelcius[1])) / 2);
				String mainTemperatureThirdDay = String
						.valueOf((Integer.parseInt(maxTemperaturesCelcius[2]) + Integer
								.parseInt(minTemperaturesCelcius[2])) / 2);
	
				// Today uses the current temperature rather than the mean, and Float.parseFloat
				// accepts decimals here.
				float mainTemp1 = Float.parseFloat(currentTemperatureInCelcius[0]);
				float mainTemp2 = Float.parseFloat(mainTemperatureSecondDay);
				float mainTemp3 = Float.parseFloat(mainTemperatureThirdDay);
				float temp1f = MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0]);
				float temp2f = MethodFactory.changeToFarenheit(mainTemperatureSecondDay);
				float temp3f = MethodFactory.changeToFarenheit(mainTemperatureThirdDay);
	
				// Shrinks a main value that would need three characters: below -9 °C (for example
				// -10) or above 99 °F (38 °C is about 100.4 °F). Both scales are checked whatever
				// unit is shown, because either one can be the main value. When no condition
				// holds, the fresh RemoteViews leaves the layout's default size.
				if (mainTemp1 < -9 || temp1f > 99) {
					remoteViews.setFloat(R.id.main_temp1, "setTextSize", 33);
				}
	
				if (mainTemp2 < -9 || temp2f > 99) {
					remoteViews.setFloat(R.id.main_temp2, "setTextSize", 33);
				}
	
				if (mainTemp3 < -9 || temp3f > 99) {
					remoteViews.setFloat(R.id.main_temp3, "setTextSize", 33);
				}
	
				// "f" in any case puts Fahrenheit in the main view with Celsius in the small
				// farenheit_dayN view; any other value, including the default "c", does the
				// reverse. Fahrenheit text goes through String.valueOf on a float, so it always
				// has a fractional part, such as "46.0".
				if (tempUnitToDisplay.equalsIgnoreCase("f")) {
					remoteViews
							.setTextViewText(
									R.id.main_temp1,
									String.valueOf(MethodFactory
											.changeToFarenheit(currentTemperatureInCelcius[0]))
											+ "\u00B0" + "F");
					remoteViews
							.setTextViewText(R.id.farenheit_day1,
									currentTemperatureInCelcius[0] + "\u00B0"
											+ "C");
	
					remoteViews.setTextViewText(R.id.main_temp2,
							String.valueOf(MethodFactory.changeToFarenheit(mainTemperatureSecondDay))
									+ "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.farenheit_day2,mainTemperatureSecondDay + "\u00B0" + "C");
	
					remoteViews.setTextViewText(R.id.main_temp3,String.valueOf(MethodFactory.changeToFarenheit(mainTemperatureThirdDay))+ "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.farenheit_day3,mainTemperatureThirdDay+ "\u00B0" + "C");
					
					// Each day's high and low go to both its detail views and its compact column,
					// in the chosen unit only. The showDay methods decide which of the two is
					// visible.
					remoteViews.setTextViewText(R.id.high1,"H: "+ MethodFactory.changeToFarenheit(maxTemperaturesCelcius[0]) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.low1,"L : " +MethodFactory.changeToFarenheit(minTemperaturesCelcius[0]) + "\u00B0" + "F");
					
					remoteViews.setTextViewText(R.id.hightemp1_3days,"H: "+ MethodFactory.changeToFarenheit(maxTemperaturesCelcius[0]) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.lowtemp1_3days,"L : " +MethodFactory.changeToFarenheit(minTemperaturesCelcius[0]) + "\u00B0" + "F");
	
					remoteViews.setTextViewText(R.id.high2,"H: "+ MethodFactory.changeToFarenheit(maxTemperaturesCelcius[1]) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.low2,"L : " +MethodFactory.changeToFarenheit(minTemperaturesCelcius[1]) + "\u00B0" + "F");
					
					remoteViews.setTextViewText(R.id.hightemp2_3days,"H: "+ MethodFactory.changeToFarenheit(maxTemperaturesCelcius[1]) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.lowtemp2_3days,"L : " +MethodFactory.changeToFarenheit(minTemperaturesCelcius[1]) + "\u00B0" + "F");
					
					remoteViews.setTextViewText(R.id.high3,"H: "+ MethodFactory.changeToFarenheit(maxTemperaturesCelcius[2]) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.low3,"L : " + MethodFactory.changeToFarenheit(minTemperaturesCelcius[2]) + "\u00B0" + "F");
					
					remoteViews.setTextViewText(R.id.hightemp3_3days,"H: "+ MethodFactory.changeToFarenheit(maxTemperaturesCelcius[2]) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.lowtemp3_3days,"L : " + MethodFactory.changeToFarenheit(minTemperaturesCelcius[2]) + "\u00B0" + "F");
	
				} else {
					remoteViews.setTextViewText(R.id.main_temp1,currentTemperatureInCelcius[0] + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.farenheit_day1,
							String.valueOf(MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0]))
									+ "\u00B0" + "F");
	
					remoteViews.setTextViewText(R.id.main_temp2,mainTemperatureSecondDay+ "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.farenheit_day2,String.valueOf(MethodFactory.changeToFarenheit(mainTemperatureSecondDay)) + "\u00B0" + "F");
	
					remoteViews.setTextViewText(R.id.main_temp3,mainTemperatureThirdDay + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.farenheit_day3,String.valueOf(MethodFactory.changeToFarenheit(mainTemperatureThirdDay)) + "\u00B0" + "F");
					
					
					remoteViews.setTextViewText(R.id.high1,"H: "+ maxTemperaturesCelcius[0] + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.low1,"L : " +minTemperaturesCelcius[0] + "\u00B0" + "C");
					
					remoteViews.setTextViewText(R.id.hightemp1_3days,"H: "+ maxTemperaturesCelcius[0] + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.lowtemp1_3days,"L : " +minTemperaturesCelcius[0] + "\u00B0" + "C");
	
					remoteViews.setTextViewText(R.id.high2,"H: "+ maxTemperaturesCelcius[1] + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.low2,"L : " +minTemperaturesCelcius[1] + "\u00B0" + "C");
					
					remoteViews.setTextViewText(R.id.hightemp2_3days,"H: "+ maxTemperaturesCelcius[1] + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.lowtemp2_3days,"L : " +minTemperaturesCelcius[1] + "\u00B0" + "C");
					
					remoteViews.setTextViewText(R.id.high3,"H: "+ maxTemperaturesCelcius[2] + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.low3,"L : " + minTemperaturesCelcius[2] + "\u00B0" + "C");
					
					remoteViews.setTextViewText(R.id.hightemp3_3days,"H: "+ maxTemperaturesCelcius[2] + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.lowtemp3_3days,"L : " + minTemperaturesCelcius[2] + "\u00B0" + "C");
	
				}
	
				// Each condition gets two icon variants, one for the detail image and one for the
				// compact column. All three days use today's time-of-day word when the icon is
				// chosen.
				remoteViews.setImageViewResource(R.id.weather_image1,MethodFactory.setWeatherImage(weatherCondition[0], daytime));
				remoteViews.setImageViewResource(R.id.image_day1_3days,MethodFactory.setWeatherImageForThreeDays(weatherCondition[0], daytime));
				remoteViews.setImageViewResource(R.id.weather_image2,MethodFactory.setWeatherImage(weatherCondition[1], daytime));
				remoteViews.setImageViewResource(R.id.image_day2_3days,MethodFactory.setWeatherImageForThreeDays(weatherCondition[1], daytime));
				remoteViews.setImageViewResource(R.id.weather_image3,MethodFactory.setWeatherImage(weatherCondition[2], daytime));
				remoteViews.setImageViewResource(R.id.image_day3_3days,MethodFactory.setWeatherImageForThreeDays(weatherCondition[2], daytime));
					
				// Every click target uses the widget id as its request code, which keeps the
				// PendingIntents of different widget instances apart. Intents for the same target
				// share that code but differ by action or class, so each remains a separate
				// PendingIntent. FLAG_UPDATE_CURRENT replaces their extras on each render.
				Intent launchCityListActivityIntent = new Intent(context,ConfigureThreeDayWeatherWidget.class);
				// WIDGET_ID is sent as a string because onStart reads it with getStringExtra and
				// Integer.parseInt.
				launchCityListActivityIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				launchCityListActivityIntent.setAction(ACTION_SHOW_CITY_LIST);
				PendingIntent pendingIntentForCityList = PendingIntent.getActivity(context, appWidgetId,launchCityListActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.place_view,pendingIntentForCityList);
				
				Intent launchMainActivityIntent = new Intent(context,BobWeatherAppActivity.class);
				launchMainActivityIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				PendingIntent pendingIntentForMainActivity = PendingIntent.getActivity(context, appWidgetId,launchMainActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.image_view,pendingIntentForMainActivity);
							
				// The temperature area starts this service with ACTION_TEMP_UNIT_CHANGED, which
				// toggles the unit and redraws.
				Intent tempUnitButtonIntent = new Intent(context,ServiceToUpdateThreeDayWeatherWidget.class);
				tempUnitButtonIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				tempUnitButtonIntent.setAction(ACTION_TEMP_UNIT_CHANGED);
				PendingIntent pendingIntentFortempUnit = PendingIntent.getService(context, appWidgetId,tempUnitButtonIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.temp_view,pendingIntentFortempUnit);
	
				// Each day panel starts this service with its own day action, which records the
				// selection and switches visibility.
				Intent day1ClickWidgetIntent = new Intent(context, ServiceToUpdateThreeDayWeatherWidget.class);
				day1ClickWidgetIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				day1ClickWidgetIntent.setAction(ACTION_DAY1_OF_3DAYS);
				day1ClickWidgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent day1ClickPendingIntent = PendingIntent.getService(context, appWidgetId,day1ClickWidgetIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.weather_part1_3days,day1ClickPendingIntent);
							
				Intent day2ClickWidgetIntent = new Intent(context, ServiceToUpdateThreeDayWeatherWidget.class);
				day2ClickWidgetIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				day2ClickWidgetIntent.setAction(ACTION_DAY2_OF_3DAYS);
				day2ClickWidgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent day2ClickPendingIntent = PendingIntent.getService(context, appWidgetId,day2ClickWidgetIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.weather_part2_3days,day2ClickPendingIntent);
							
				Intent day3ClickWidgetIntent = new Intent(context, ServiceToUpdateThreeDayWeatherWidget.class);
				day3ClickWidgetIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				day3ClickWidgetIntent.setAction(ACTION_DAY3_OF_3DAYS);
				day3ClickWidgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent day3ClickPendingIntent = PendingIntent.getService(context, appWidgetId,day3ClickWidgetIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.weather_part3_3days,day3ClickPendingIntent);
							
				// The refresh area starts a network fetch through ACTION_REFRESH_WIDGET. The
				// CITY_NAME extra set here is not read by onStart.
				Intent refreshClickWidgetIntent = new Intent(context,ServiceToUpdateThreeDayWeatherWidget.class);
				refreshClickWidgetIntent.setAction(ACTION_REFRESH_WIDGET);
				refreshClickWidgetIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				refreshClickWidgetIntent.putExtra("CITY_NAME",place);
				PendingIntent refreshClickPendingIntent = PendingIntent.getService(context, appWidgetId,refreshClickWidgetIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.refresh_area,refreshClickPendingIntent);
							
				// One full update applies all text, images, sizes and click intents at once; it is
				// reached only when a stored record parsed completely.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
				Log.e("service update for :" + appWidgetId, "success....!");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
