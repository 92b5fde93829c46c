/*
 * For every placed BobsWidget instance, the service restores the weather display from cached data
 * and then stops itself. For each widget it shows the progress indicator and reads the first line
 * of the private file named after the widget id. That line selects a cache key: its first
 * "!"-separated token, or "!curr_loc" when the line is a current-location or blank-data marker.
 * The record found under that key goes to AllMethodsClass.parseTokens, and the refresh button is
 * shown again. The loop reuses the instance fields for each widget in turn.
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
import android.view.View;
import android.widget.RemoteViews;

import com.android.buttonwidget.AllMethodsClass;
import com.android.buttonwidget.BobsWidget;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class AfterRebootService extends Service {
	/**
	 * Holds the id of the widget the loop is working on; the progress helpers take it as an
	 * argument.
	 */
	int widgetId=0;
	String cacheContent;

	/**
	 * Only ever passed to the no-op setResult below.
	 */
	private static final String RESULT_OK = null;

	String zoneId;
	AppWidgetManager appWidgetManager;
	ComponentName thisWidget;
	int[] widgetIds;
	SharedPreferences preferencesMemory;
	String latitude, longitude, cityName;
	String ExactPlc;
	int mAppWidgetId = 0;

	Boolean temp_unit_saved;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		thisWidget = new ComponentName(getApplicationContext(),
				BobsWidget.class);
		// An empty array skips the loop, so only the final stopSelf runs.
		widgetIds = AppWidgetManager.getInstance(getApplicationContext())
				.getAppWidgetIds(thisWidget);

		for (int i = 0; i < widgetIds.length; i++) {
			widgetId = widgetIds[i];

			// Every path through the loop body reaches the unconditional stopProgressbar after the
			// cache branch, so the indicator is always hidden again.
			startProgressBar(widgetId);

			String Id = Integer.toString(widgetId);

			preferencesMemory = PreferenceManager
					.getDefaultSharedPreferences(this);
			zoneId = preferencesMemory.getString("zoneId_" + Id, "");

			File direc = getFilesDir();
			// The file is named by the widget id in decimal (widget 42 reads file "42"), and
			// openFileInput below uses the same name.
			File filecache = new File(direc, Id);
			if (filecache.exists()) {

				Log.e("CACHE EXISTSSSS", "FINE");
				try {

					InputStreamReader ISR = new InputStreamReader(
							openFileInput(Id));
					BufferedReader BR = new BufferedReader(ISR);
					// Only the first line is used; an empty file gives null, nothing is fetched,
					// and only the final hide runs.
					String contents = BR.readLine();
					BR.close();
					if (null != contents) {

						// Both comparisons ignore case, and either marker routes the widget to the
						// shared current-location key.
						if (!contents.equalsIgnoreCase("!CURRENT LOCATION") && !contents.equalsIgnoreCase("BLANK DATA")) {

							StringTokenizer tokens = new StringTokenizer(
									contents, "!");
							// "Paris!rest" gives "Paris"; a line made only of "!" characters has
							// no token, so nextToken throws and the outer catch hides the progress
							// bar.
							cityName = tokens.nextToken();

							startProgressBar(widgetId);

							String selected_city = AllMethodsClass.fetchFromCentralCache(
									cityName, getApplicationContext(), widgetId);
							if (null != selected_city) {

								Log.i("DATA BEFORE REBOOTTTT", selected_city);
								try {
									// A parse failure is caught so that the progress bar is still
									// hidden; the hide after this try runs either way.
									AllMethodsClass
											.parseTokens(
													selected_city,
													getApplicationContext(),
													widgetId);
								} catch (Exception e) {
									stopProgressbar(widgetId);
									e.printStackTrace();
								}
								stopProgressbar(widgetId);
							} else {
								stopProgressbar(widgetId);
							}

						} else {
							try {
								startProgressBar(widgetId);
								ExactPlc = "!curr_loc";

								String selected_city = AllMethodsClass.fetchFromCentralCache(
										ExactPlc, getApplicationContext(), widgetId);

								// A null record skips rendering, and the hide after the cache
								// branch still runs.
								if (null != selected_city) {
									Log.i("DATA BEFORE REBOOT", selected_city);
									AllMethodsClass
											.parseTokens(selected_city,
													getApplicationContext(),widgetId);
									stopProgressbar(widgetId);
								}
							} catch (Exception e) {
								stopProgressbar(widgetId);
							}
						}

					}

				} catch (Exception e) {
					stopProgressbar(widgetId);
				}

			}

			else {

				Log.e("CACHE DOESNT EXIST", "NOT FINEEE");
				stopProgressbar(widgetId);
			}

			stopProgressbar(widgetId);
			// stopSelf does not interrupt the current call, so the remaining widgets are still
			// processed in this pass.
			stopSelf();
			super.onStart(intent, startId);
		}
		stopSelf();
	}
	/**
	 * Sends a partial update on widget_main that hides the progress view and shows the refresh
	 * button, leaving the other views as they are. The intent it builds only reaches the no-op
	 * setResult.
	 */
	private void stopProgressbar(int appWidgetId) {

		RemoteViews views1 = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.widget_main);
		views1.setViewVisibility(R.id.progress, View.INVISIBLE);
		views1.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
		AppWidgetManager appWidgetManager1 = AppWidgetManager
				.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(appWidgetManager1, appWidgetId, views1);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		setResult(RESULT_OK, resultValue);
	}

	// A service has no result to report; kept as a no-op.
	private void setResult(String resultOk, Intent resultValue) {

	}

	/**
	 * Mirror of stopProgressbar: the partial update shows the progress view and hides the refresh
	 * button.
	 */
	private void startProgressBar(int appWidgetId) {

		RemoteViews views1 = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.widget_main);
		views1.setViewVisibility(R.id.progress, View.VISIBLE);
		views1.setViewVisibility(R.id.refresh_btn, View.INVISIBLE);
		AppWidgetManager appWidgetManager1 = AppWidgetManager
				.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(appWidgetManager1, appWidgetId, views1);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		setResult(RESULT_OK, resultValue);
	}
}
