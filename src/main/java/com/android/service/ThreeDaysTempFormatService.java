/*
 * Does the same unit toggle as the single-day service, but for the three-day widget. It inverts
 * the choice returned by readSavedCelsius and stores it as "true" or "false" in Temp_unit_saving.
 * It then redraws the widget whose id came in the intent. The first line of the file named after
 * that id decides which cached record is drawn, and drawing goes through the three-day parse and
 * blank-data routines of AllMethodsClass.
 */
package com.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.buttonwidget.AllMethodsClass;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ThreeDaysTempFormatService extends Service {

	boolean CelciusVisible = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Falls back to INVALID_APPWIDGET_ID when the extra is absent, and that value then names
		// the file looked up below.
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		String latest_maintemp1 = intent.getStringExtra("maintemp1");
		String latest_maintemp2 = intent.getStringExtra("maintemp2");
		String latest_maintemp3 = intent.getStringExtra("maintemp3");
		String latest_high1 = intent.getStringExtra("high1");
		String latest_low1 = intent.getStringExtra("low1");
		String latest_high2 = intent.getStringExtra("high2");
		String latest_low2 = intent.getStringExtra("low2");
		String latest_high3 = intent.getStringExtra("high3");
		String latest_low3 = intent.getStringExtra("low3");

		RemoteViews remoteViews = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.widget_main_3days);

		// The value read back is inverted before it is saved, so a saved true becomes "false" on
		// disk.
		CelciusVisible = AllMethodsClass.readSavedCelsius(this, CelciusVisible);
		if (CelciusVisible == true) {
			CelciusVisible = false;
		} else {
			CelciusVisible = true;
		}

		FileOutputStream outputStream = null;
		try {
			// Opened in MODE_PRIVATE, which truncates, so after each toggle the file holds a
			// single word.
			outputStream = openFileOutput("Temp_unit_saving",
					Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			outputStream.write(String.valueOf(CelciusVisible).getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String Id = String.valueOf(widgetId);
		Log.i("WIDGET IDDD:", Id);
		/*
		 * if the file exists it fetches city name from the file and looks up
		 * the cached weather information
		 */
		File direc = getFilesDir();
		// Widget 17 reads the file "17"; if that file is missing, nothing is redrawn.
		File filecache = new File(direc, Id);
		
		if (filecache.exists()) {
			BufferedReader BR = null;
			InputStreamReader ISR = null;
			try {
				ISR = new InputStreamReader(openFileInput(Id));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BR = new BufferedReader(ISR);
			String contents = null;
			try {
				// Only the first line matters, and it is either a marker or a cached city record.
				contents = BR.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (contents != null) {
				// Marker comparison ignores case, so "!current location" also selects the
				// current-location branch.
				if (contents.equalsIgnoreCase("!CURRENT LOCATION")) {
					/*
					 * the widget shows the current location
					 */
					/*
					 * fetch cached weather for the current location
					 */
					String ExactPlc = "curr_loc";
					// The current-location record is looked up under the key "curr_loc", and a
					// null result leaves the widget untouched.
					String selected_city = AllMethodsClass
							.fetchFromCentralCache(ExactPlc,
									getApplicationContext(), widgetId);
					if (selected_city != null) {
						try {
							AllMethodsClass.parseTokens_3days(selected_city,
									getApplicationContext(), widgetId);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}// SELECTED CITY!=NULL
				} else if (contents.equalsIgnoreCase("BLANK DATA")) {
					// The blank-data marker goes to updateWidgetWithBlankData instead of parsing a
					// record.
					AllMethodsClass.updateWidgetWithBlankData(getApplicationContext(),
							widgetId);
				} else {
					/*
					 * if the widget added with city selected in app
					 * searchScreen fetch the data from cache
					 */
					try {
						// Any other first line is passed unchanged to parseTokens_3days as the
						// record to draw, and an exception from it is only printed.
						AllMethodsClass.parseTokens_3days(contents,
								getApplicationContext(), widgetId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return super.onStartCommand(intent, flags, startId);

	}
}
