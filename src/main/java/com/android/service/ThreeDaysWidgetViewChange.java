/*
 * Handles a tap on one of the three day columns of the three-day widget. It first reloads the
 * widget's cached weather line from the app-private file named after the widget id, then rebuilds
 * the layout so the tapped day fills the large detail area and its compact column is swapped for
 * its high/low. The extras "day1clicked", "day2clicked" and "day3clicked" are parsed as booleans,
 * and the true ones are applied in the order 1, 2, 3 to one shared RemoteViews. The dayNnormalView
 * fields remember per day whether the next tap expands that day; being instance fields, they last
 * only as long as this service instance. The service stops itself once the tap is handled.
 */
package com.android.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.buttonwidget.AllMethodsClass;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/////THIS CLASS SWITCHES THE VIEWS OF THE 3 DAYS WIDGET WHENEVER A USER CLICKS ON ONE OF ITS DAYS/////
public class ThreeDaysWidgetViewChange extends Service {

	private static final String RESULT_OK = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// ////THIS VARIABLE MANAGES THE CHANGE OF VIEWS ON CLICKING DIFFERENT ITEMS
	// ON THE 3 DAYS WIDGET DASHBOARD//////////

	boolean day1normalView = true;
	/**
	 * True while day 2's compact column is showing, so the next day-2 tap hides that column and
	 * shows high2/low2 instead; the day 1 and day 3 fields work the same way for their own views.
	 */
	boolean day2normalView = true;
	boolean day3normalView = true;
	/**
	 * Set from the intent extras on each onStart; a day's block below runs only when its value is
	 * true.
	 */
	boolean day1clicked = false;
	boolean day2clicked = false;
	boolean day3clicked = false;
	boolean flag = false;

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("updateservice", "startedd");
		////// FETCHING WIDGET ID HERE...//////
		int widgetId = intent
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		// The widget id as text names the cache file in getFilesDir(); a missing extra gives id 0
		// and so a file named "0".
		String Id = Integer.toString(widgetId);
		Log.i("Got the widgetId", String.valueOf(widgetId));

		// Each extra is a string. Boolean.parseBoolean later turns anything but a case-insensitive
		// "true", including a missing (null) extra, into false.
		String value1 = intent.getStringExtra("day1clicked");
		String value2 = intent.getStringExtra("day2clicked");
		String value3 = intent.getStringExtra("day3clicked");

		// A single RemoteViews gathers every visibility change for this tap and reaches the widget
		// only through the updateAppWidget calls in the blocks below.
		RemoteViews views = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.widget_main_3days);
		Log.i("WIDGET IDDD:", Id);
		File direc = getFilesDir();
		// Only when the cache file exists is the weather data reloaded; in either case the layout
		// change that follows still runs from the extras.
		if (new File(direc, Id).exists()) {
			Log.i("file exists..", Id);
			InputStreamReader ISR = null;
			try {
				ISR = new InputStreamReader(
						openFileInput(Id));
			} catch (FileNotFoundException e4) {
				e4.printStackTrace();
			}
			BufferedReader BR = new BufferedReader(ISR);
			String contents = null;
			try {
				// Only the first line is used. It holds either a marker ("!CURRENT LOCATION" or
				// "BLANK DATA") or a stored location line, which is handed to parseTokens_3days as
				// is.
				contents = BR.readLine();
				BR.close();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			Log.i("Contents", String.valueOf(contents));
			/**
			 * Checks the content of the file cache for the particular widget id
			 */
			if (contents != null) {
				////IF the content is !CURRENT LOCATION
				if (contents.equalsIgnoreCase("!CURRENT LOCATION")) {
					Log.i("current location needs to be updated", "HAHAHAHA");
					// The current-location data is looked up in the central cache under the key
					// "curr_loc" for this widget; a null result skips parsing and leaves the
					// widget's data as it was.
					String ExactPlc = "curr_loc";
					String selected_city = AllMethodsClass
							.fetchFromCentralCache(ExactPlc,
									getApplicationContext(), widgetId);

					/////******FETCHING FROM CENTRAL CACHE*
					if (selected_city != null) {
						Log.i("fetched data from central cache", "central cache");
						Log.i("matched content", selected_city);
						try {
							AllMethodsClass.parseTokens_3days(selected_city,
									getApplicationContext(), widgetId);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else if (contents.equalsIgnoreCase("BLANK DATA")) {
					// Marker for a widget with no location; the shared helper fills it with blank
					// data instead of parsing anything.
					AllMethodsClass.updateWidgetWithBlankData(
							getApplicationContext(), widgetId);
				} else { ////////////NORMAL LOCATIONS//////////
					try {
						// A parsing exception is only printed, so the layout switch below still
						// runs.
						AllMethodsClass.parseTokens_3days(contents,
								getApplicationContext(), widgetId);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		} else {
			Log.i("FILE CACHE ", "DOESNT EXIST");
		}
		
		Log.e("THE VALUES ARE :", value1 + "_" + value2 + "_" + value3);
		// Example: extras "true", null and "TRUE" give day1clicked true, day2clicked false and
		// day3clicked true, so both the day-1 and day-3 blocks run.
		day1clicked = Boolean.parseBoolean(value1);
		day2clicked = Boolean.parseBoolean(value2);
		day3clicked = Boolean.parseBoolean(value3);


		
		Log.i("widgetId is ", Id);
		// Day 1 tapped: switch the background to widgetbg_1day and show day 1's time, main
		// temperature, unit, day name, icon and condition in the large area, hiding days 2 and 3
		// there.
		if (day1clicked) {
			Log.i("DAY1 :", "IS CLICKED");

			views.setInt(R.id.widget_layout, "setBackgroundResource",
					R.drawable.widgetbg_1day);

			views.setViewVisibility(R.id.day_time, View.VISIBLE);
			views.setViewVisibility(R.id.main_temp1, View.VISIBLE);
			views.setViewVisibility(R.id.main_temp2, View.INVISIBLE);
			views.setViewVisibility(R.id.main_temp3, View.INVISIBLE);
			views.setViewVisibility(R.id.farenheit_day1, View.VISIBLE);
			views.setViewVisibility(R.id.farenheit_day2, View.INVISIBLE);
			views.setViewVisibility(R.id.farenheit_day3, View.INVISIBLE);

			views.setViewVisibility(R.id.day1, View.VISIBLE);
			views.setViewVisibility(R.id.day2, View.INVISIBLE);
			views.setViewVisibility(R.id.day3, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_image1, View.VISIBLE);
			views.setViewVisibility(R.id.weather_image2, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_image3, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_condition1, View.VISIBLE);
			views.setViewVisibility(R.id.weather_condition2, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_condition3, View.INVISIBLE);
			

			// Expand day 1: hide its compact column and show high1/low1, return days 2 and 3 to
			// their compact columns with their high/low hidden, then push the views to the widget.
			if (day1normalView) {
				Log.i("1 DAY CLICK is ", "FINEEE!!");
				views.setViewVisibility(R.id.day1_3days, View.INVISIBLE);
				views
						.setViewVisibility(R.id.image_day1_3days,
								View.INVISIBLE);
				views.setViewVisibility(R.id.hightemp1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.lowtemp1_3days, View.INVISIBLE);

				views.setViewVisibility(R.id.high1, View.VISIBLE);
				views.setViewVisibility(R.id.low1, View.VISIBLE);
				// Marks day 1 as expanded, so a repeat tap skips this block. The other two days
				// are set back to normal just below.
				day1normalView = false;

				views.setViewVisibility(R.id.day2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.image_day2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.hightemp2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.lowtemp2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.high2, View.INVISIBLE);
				views.setViewVisibility(R.id.low2, View.INVISIBLE);
				day2normalView = true;

				views.setViewVisibility(R.id.day3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.image_day3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.hightemp3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.lowtemp3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.high3, View.INVISIBLE);
				views.setViewVisibility(R.id.low3, View.INVISIBLE);
				day3normalView = true;	
				
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(this);

				// Sends this RemoteViews to the widget with this id. Only this expanded path of
				// the day-1 block calls updateAppWidget.
				appWidgetManager.updateAppWidget(widgetId, views);
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						widgetId);
				this.setResult(RESULT_OK, resultValue);

				day1clicked = false;
				Log.i("day1clicked is huhuhuhu", String.valueOf(day1clicked));
			}
		}

		// Day 2 tapped: the same large-area switch as for day 1, but for day 2's views and the
		// widgetbg_2day background; day_time is hidden.
		if (day2clicked) {

			flag = true;
			Log.i("DAY2", "IS CLICKED");

			views.setInt(R.id.widget_layout, "setBackgroundResource",
					R.drawable.widgetbg_2day);

			views.setViewVisibility(R.id.day_time, View.INVISIBLE);
			views.setViewVisibility(R.id.farenheit_day1, View.INVISIBLE);
			views.setViewVisibility(R.id.farenheit_day2, View.VISIBLE);
			views.setViewVisibility(R.id.farenheit_day3, View.INVISIBLE);
			views.setViewVisibility(R.id.day1, View.INVISIBLE);
			views.setViewVisibility(R.id.day2, View.VISIBLE);
			views.setViewVisibility(R.id.day3, View.INVISIBLE);
			views.setViewVisibility(R.id.main_temp1, View.INVISIBLE);
			views.setViewVisibility(R.id.main_temp2, View.VISIBLE);
			views.setViewVisibility(R.id.main_temp3, View.INVISIBLE);

			views.setViewVisibility(R.id.weather_image1, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_image2, View.VISIBLE);
			views.setViewVisibility(R.id.weather_image3, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_condition1, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_condition2, View.VISIBLE);
			views.setViewVisibility(R.id.weather_condition3, View.INVISIBLE);
			// First tap on day 2: show high2/low2 in place of its compact column, restore days 1
			// and 3 to compact, and push the views to the widget.
			if (day2normalView) {

				Log.i("FINE CLICK", "!!!!");
				views.setViewVisibility(R.id.day2_3days, View.INVISIBLE);
				views
						.setViewVisibility(R.id.image_day2_3days,
								View.INVISIBLE);
				views.setViewVisibility(R.id.hightemp2_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.lowtemp2_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.high2, View.VISIBLE);
				views.setViewVisibility(R.id.low2, View.VISIBLE);
				day2normalView = false;

				views.setViewVisibility(R.id.day1_3days, View.VISIBLE);
				views.setViewVisibility(R.id.image_day1_3days, View.VISIBLE);
				views.setViewVisibility(R.id.hightemp1_3days, View.VISIBLE);
				views.setViewVisibility(R.id.lowtemp1_3days, View.VISIBLE);
				views.setViewVisibility(R.id.high1, View.INVISIBLE);
				views.setViewVisibility(R.id.low1, View.INVISIBLE);
				day1normalView = true;

				views.setViewVisibility(R.id.day3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.image_day3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.hightemp3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.lowtemp3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.high3, View.INVISIBLE);
				views.setViewVisibility(R.id.low3, View.INVISIBLE);
				day3normalView = true;
				
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(this);

				appWidgetManager.updateAppWidget(widgetId, views);
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						widgetId);
				this.setResult(RESULT_OK, resultValue);

			} else {
				// Repeat tap on day 2, when day2normalView is already false. Day 2's compact
				// column comes back while days 1 and 3 show their high/low. Only the local
				// RemoteViews and the flags change here, since this path has no updateAppWidget
				// call.
				Log.i("ANOTHER", "CLICKKK!!");

				views.setViewVisibility(R.id.day2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.image_day2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.hightemp2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.lowtemp2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.high2, View.INVISIBLE);
				views.setViewVisibility(R.id.low2, View.INVISIBLE);
				day2normalView = false;

				views.setViewVisibility(R.id.day1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.image_day1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.hightemp1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.lowtemp1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.high1, View.VISIBLE);
				views.setViewVisibility(R.id.low1, View.VISIBLE);
				day1normalView = true;

				views.setViewVisibility(R.id.day3_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.image_day3_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.hightemp3_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.lowtemp3_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.high3, View.VISIBLE);
				views.setViewVisibility(R.id.low3, View.VISIBLE);
				day3normalView = true;
				
				day2clicked = false;

			}
		}

		// Day 3 tapped. This block runs after the day-1 and day-2 blocks, so when several extras
		// are true its settings win for the views they share.
		if (day3clicked) {

			flag = true;
			Log.i("DAY3", "IS CLICKED");

			views.setInt(R.id.widget_layout, "setBackgroundResource",
					R.drawable.widgetbg_3day);

			views.setViewVisibility(R.id.day_time, View.INVISIBLE);
			views.setViewVisibility(R.id.main_temp1, View.INVISIBLE);
			views.setViewVisibility(R.id.main_temp2, View.INVISIBLE);
			views.setViewVisibility(R.id.main_temp3, View.VISIBLE);
			views.setViewVisibility(R.id.farenheit_day1, View.INVISIBLE);
			views.setViewVisibility(R.id.farenheit_day2, View.INVISIBLE);
			views.setViewVisibility(R.id.farenheit_day3, View.VISIBLE);
			views.setViewVisibility(R.id.day1, View.INVISIBLE);
			views.setViewVisibility(R.id.day2, View.INVISIBLE);
			views.setViewVisibility(R.id.day3, View.VISIBLE);
			views.setViewVisibility(R.id.weather_image1, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_image2, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_image3, View.VISIBLE);
			views.setViewVisibility(R.id.weather_condition1, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_condition2, View.INVISIBLE);
			views.setViewVisibility(R.id.weather_condition3, View.VISIBLE);

			// First tap on day 3: show high3/low3 in place of its compact column, restore days 1
			// and 2 to compact, and push the views to the widget.
			if (day3normalView) {

				Log.i("FINE CLICK", "!!!!");
				views.setViewVisibility(R.id.day3_3days, View.INVISIBLE);
				views
						.setViewVisibility(R.id.image_day3_3days,
								View.INVISIBLE);
				views.setViewVisibility(R.id.hightemp3_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.lowtemp3_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.high3, View.VISIBLE);
				views.setViewVisibility(R.id.low3, View.VISIBLE);
				day3normalView = false;

				views.setViewVisibility(R.id.day1_3days, View.VISIBLE);
				views.setViewVisibility(R.id.image_day1_3days, View.VISIBLE);
				views.setViewVisibility(R.id.hightemp1_3days, View.VISIBLE);
				views.setViewVisibility(R.id.lowtemp1_3days, View.VISIBLE);
				views.setViewVisibility(R.id.high1, View.INVISIBLE);
				views.setViewVisibility(R.id.low1, View.INVISIBLE);
				day1normalView = true;

				views.setViewVisibility(R.id.day2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.image_day2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.hightemp2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.lowtemp2_3days, View.VISIBLE);
				views.setViewVisibility(R.id.high2, View.INVISIBLE);
				views.setViewVisibility(R.id.low2, View.INVISIBLE);
				day2normalView = true;
				
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(this);

				appWidgetManager.updateAppWidget(widgetId, views);
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						widgetId);
				this.setResult(RESULT_OK, resultValue);

			} else {
				// Repeat tap on day 3, when day3normalView is already false. Day 3's compact
				// column comes back and days 1 and 2 show their high/low. As with day 2, this only
				// edits the local RemoteViews and the flags.
				Log.i("ANOTHER", "CLICKKK!!");

				views.setViewVisibility(R.id.day3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.image_day3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.hightemp3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.lowtemp3_3days, View.VISIBLE);
				views.setViewVisibility(R.id.high3, View.INVISIBLE);
				views.setViewVisibility(R.id.low3, View.INVISIBLE);
				day3normalView = false;

				views.setViewVisibility(R.id.day2_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.image_day2_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.hightemp2_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.lowtemp2_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.high2, View.VISIBLE);
				views.setViewVisibility(R.id.low2, View.VISIBLE);
				day2normalView = true;


				views.setViewVisibility(R.id.day1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.image_day1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.hightemp1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.lowtemp1_3days, View.INVISIBLE);
				views.setViewVisibility(R.id.high1, View.VISIBLE);
				views.setViewVisibility(R.id.low1, View.VISIBLE);
				day1normalView = true;

			}
		}

		// Clears the day-3 tap before the service stops itself after handling this one request.
		day3clicked = false;
		stopSelf();
	}

	/**
	 * Receives the result and intent built after each updateAppWidget call above; its body is
	 * empty, so those calls have no further effect.
	 */
	private void setResult(String resultOk, Intent resultValue) {
		
	}

}
