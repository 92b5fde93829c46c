/*
 * Re-renders every BobsWidget from cached data each time the service receives a start command,
 * then stops itself. Each widget's cache file holds a first line that is either the "!CURRENT
 * LOCATION" marker, "BLANK DATA", or a saved-city record. The marker fetches the record stored
 * under "!curr_loc", a saved city uses the line itself, and blank data or a missing or empty file
 * shows AllMethodsClass.noLocationData. When the intent's "Update Flag" is true, the third
 * "!"-separated field is first rewritten to a period of day, and the record then goes through
 * getWeatherDataForWidgets and WidgetUpdate before parseTokens renders it. The hour comes from the
 * device clock for current location, and from the widget's saved zone through fetchDayTime for a
 * saved city.
 */
package com.android.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.buttonwidget.AllMethodsClass;
import com.android.buttonwidget.BobsWidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CurrentTimeUpdateService extends Service {
	String zoneId;
	AppWidgetManager appWidgetManager;
	ComponentName thisWidget;

	private static final String RESULT_OK = null;
	DateTime datetime;
	RemoteViews remoteViews;
	int[] widgetIds;
	SharedPreferences preferencesMemory;
	AppWidgetManager widgetManager;
	String contents_updated, dayTime;
	/**
	 * Reset from every start intent, so one request's flag never carries over to the next.
	 */
	Boolean flag = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		Log.e(toString(), "Time refreshed");
		// A missing extra yields false, which means cached data is re-rendered without rewriting
		// the time of day.
		flag = intent.getBooleanExtra("Update Flag", false);
		Log.e("THE FLAGGG is :", "" + flag);
		appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		thisWidget = new ComponentName(getApplicationContext(),
				BobsWidget.class);
		widgetIds = AppWidgetManager.getInstance(getApplicationContext())
				.getAppWidgetIds(thisWidget);
		preferencesMemory = PreferenceManager
				.getDefaultSharedPreferences(this);
		for (int counter = 0; counter < widgetIds.length; counter++) {
			// Kept in a field so fetchDayTime reads the zone of the widget currently being
			// processed; an absent entry gives "".
			zoneId = preferencesMemory.getString("zoneId_" + widgetIds[counter], "");
			String Id = String.valueOf(widgetIds[counter]);
			File direc = getFilesDir();
			File filecache = new File(direc, Id);
			if (filecache.exists()) {
				try {

					InputStreamReader ISR = new InputStreamReader(
							openFileInput(Id));
					BufferedReader BR = new BufferedReader(ISR);
					String contents = BR.readLine();
					BR.close();
					if (null != contents) {
						if (contents.equalsIgnoreCase("!CURRENT LOCATION")) {
							String ExactPlc = "!curr_loc";
							String selected_city = AllMethodsClass
									.fetchFromCentralCache(ExactPlc,
											getApplicationContext(),widgetIds[counter]);

							if (null != selected_city) {
								if (flag) {

									String lat = null, lon = null;
									Calendar calendar = Calendar.getInstance();
									int hour = calendar
											.get(Calendar.HOUR_OF_DAY);
									// Buckets by device hour: 0-4 Night, 5-11 Morning, 12-15
									// Afternoon, 16-18 Evening, 19-23 Night; at 14:00 the result
									// is "Afternoon".
									if (hour < 5) {
										dayTime = "Night";
									} else if ((hour >= 5) && (hour < 12)) {

										dayTime = "Morning";
									} else if ((hour >= 12) && (hour < 16)) {
										dayTime = "Afternoon";
									} else if ((hour >= 16) && (hour < 19)) {
										dayTime = "Evening";
									} else if ((hour >= 19)) {
										dayTime = "Night";
									}

									// The record must have at least 22 tokens, or nextToken
									// throws, the catch below logs it and this widget is left as
									// it was.
									StringTokenizer token = new StringTokenizer(
											selected_city, "!");
									// Token 2 holds the time of day; tokens 20 and 21 hold latitude and longitude.
									for (int index = 0; index < 22; index++) {
										String val = token.nextToken();
										if (index==2)
										{
											// For "a!b!Morning!..." at 14:00 this gives
											// "a!b!Afternoon!..."; only the first "!Morning!"
											// occurrence in the whole string is replaced.
											contents_updated = selected_city.replaceFirst("!" + val + "!", "!" + dayTime + "!");
										}
										if (index == 20) {
											lat = val;
										}
										if (index == 21) {
											lon = val;
										}
									}
									
							selected_city=AllMethodsClass.getWeatherDataForWidgets(contents_updated);
							// Current-location updates pass the marker, the "!curr_loc" key and
							// the coordinates read from tokens 20 and 21.
							AllMethodsClass.WidgetUpdate(selected_city, getApplicationContext(), widgetIds[counter], "!CURRENT LOCATION", "!curr_loc",lat, lon);

								}
								// Renders the processed record when the flag was set, otherwise
								// the cached record unchanged.
								AllMethodsClass.parseTokens(selected_city,
										getApplicationContext(),
										widgetIds[counter]);
							}
						} else {

							// For a saved city the file line itself is the record, with no
							// central-cache lookup.
							if (!contents.equalsIgnoreCase("BLANK DATA"))
							{

								if (flag)

								{
									// fetchDayTime returns "HH:mm" in the widget's zone, so
									// "07:45" gives hour 7 and "Morning"; an empty result makes
									// nextToken throw into the catch below.
									String time = fetchDayTime();
									Log.e("Contentssssss", contents);
									StringTokenizer tokens = new StringTokenizer( time, ":");
							String hour=tokens.nextToken();
							int hour1=Integer.parseInt(hour);
							if (hour1 < 5) {
								dayTime = "Night";
							} else if ((hour1 >= 5) && (hour1 < 12)) {

								dayTime = "Morning";
							} else if ((hour1 >= 12) && (hour1 < 16)) {
								dayTime = "Afternoon";
							} else if ((hour1 >= 16) && (hour1 < 19)) {
								dayTime = "Evening";
							} else if ((hour1 >= 19)) {
								dayTime = "Night";
							}

							StringTokenizer token = new StringTokenizer(
									contents, "!");
							// Only the first three tokens are read, so a saved-city record needs
							// at least three.
							for (int index = 0; index < 3; index++) {
								String val = token.nextToken();
								if (index==2)
								{
									contents_updated = contents.replaceFirst("!" + val + "!", "!" + dayTime + "!");
								}
								
							}
							
							contents=AllMethodsClass.getWeatherDataForWidgets(contents_updated);
							// The processed record is passed both as the data and as the fourth
							// argument, with empty strings where the current-location call passes
							// its key and coordinates.
							AllMethodsClass.WidgetUpdate(contents, getApplicationContext(), widgetIds[counter], contents, "","", "");

								}
								AllMethodsClass.parseTokens(contents,
										getApplicationContext(),
										widgetIds[counter]);

							} else {
								// The "BLANK DATA" marker shows the no-location state rather than
								// weather.
								AllMethodsClass.noLocationData(
										getApplicationContext(),
										widgetIds[counter]);
							}
						}

					}

					else {
						// An empty cache file gets the same no-location state as a missing one.
						AllMethodsClass.noLocationData(
								getApplicationContext(), widgetIds[counter]);
					}
				} catch (Exception e) {
					// Failures are only logged, and the loop continues with the next widget.
					e.printStackTrace();
				}

			}

			else {
				AllMethodsClass.noLocationData(getApplicationContext(),
						widgetIds[counter]);
			}
		}
		stopSelf();

		// The system will not recreate the service after killing it; it runs again only on a new
		// start request.
		return START_NOT_STICKY;
	}

	/**
	 * Builds the current time in the zone named by zoneId, stores it in datetime and formats it as
	 * 24-hour "HH:mm". A formatting exception leaves the returned text as "".
	 */
	private String fetchDayTime() {
		
		this.datetime = new DateTime(DateTimeZone.forID(zoneId));
		String timeText = "";
		try {
			String timePattern = "HH:mm";
			DateTimeFormatter timeFormat = DateTimeFormat.forPattern(timePattern);
			timeText = timeFormat.print(datetime);
			Log.i("Time :", timeText);
		} catch (Exception e) {
		}
		return timeText;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service supports only being started, not bound.
		return null;
	}
}
