/*
 * Refreshes every placed three-day widget from the network when a connection exists; otherwise it
 * just stops itself. For each widget id it shows the progress spinner and reads the widget's file
 * to learn whether the widget follows the current location or a named city. It then fetches fresh
 * weather through XMLFeedParser, stores it with AllMethodsClass.WidgetUpdate and redraws with
 * parseTokens_3days. The fetch paths end with stopProgressbar whether they succeed, receive an
 * error sentinel or throw. Instance fields such as widgetId, zoneId, latitude and longitude are
 * overwritten for each widget in turn.
 */
package com.android.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.buttonwidget.AllMethodsClass;
import com.android.buttonwidget.BobsWidget_3days;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Refreshes the weather shown on every three-day widget when a network
 * connection is available.
 */
public class ThreeDaysWidgetAutoRefreshService extends Service {
	private static final String RESULT_OK = null;
	ComponentName thisWidget;
	RemoteViews views;
	AppWidgetManager appWidgetManager;
	SharedPreferences preferencesMemory;
	int[] widgetIds;
	String latitude;
	String longitude;
	String ExactPlc = null;

	String cityName, zoneId;
	int mAppWidgetId = 0;
	Context c = this;
	int widgetId = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("AUTO UPDATION OF THREE DAy", "WIDGET");
		// Without a connection no widget is touched, and the service only stops itself.
		if (AllMethodsClass.checkInternetConnection(this)) {
			appWidgetManager = AppWidgetManager
					.getInstance(getApplicationContext());
			thisWidget = new ComponentName(getApplicationContext(),
					BobsWidget_3days.class);
			// Holds all ids placed for the BobsWidget_3days provider; an empty array skips the
			// loop.
			widgetIds = AppWidgetManager.getInstance(getApplicationContext())
					.getAppWidgetIds(thisWidget);
			for (int index = 0; index < widgetIds.length; index++) {
				widgetId = widgetIds[index];
				startProgressBar(widgetId);
				try {
					mAppWidgetId = widgetId;
					String Id = Integer.toString(widgetId);
					preferencesMemory = PreferenceManager
							.getDefaultSharedPreferences(this);
					// Each widget keeps its own zone under the key "zoneId_<id>", for example
					// "zoneId_42". A missing key gives an empty string, which is passed on to the
					// remote-city lookup.
					zoneId = preferencesMemory.getString("zoneId_" + Id, "");
					File direc = getFilesDir();
					File filecache = new File(direc, Id);
					if (filecache.exists()) {
						BufferedReader BR = null;
						InputStreamReader ISR = null;
						try {
							ISR = new InputStreamReader(openFileInput(Id));
							BR = new BufferedReader(ISR);
							String contents = BR.readLine();
							BR.close();
							
							if (contents != null) {
								Log.e("DATA IN WIDGET ID FILE", contents);
								// Both markers are matched ignoring case and both refresh from the
								// cached current-location record, so a widget showing blank data
								// also gets current-location weather when that record exists.
								if (contents
										.equalsIgnoreCase("!CURRENT LOCATION")
										|| contents
												.equalsIgnoreCase("BLANK DATA")) {
									/*
									 * fetch latest weather for the current
									 * location
									 */
									try {
										startProgressBar(widgetId);
										ExactPlc = "!curr_loc";
										// The key here is "!curr_loc". A null result keeps
										// cityData at "NULLVALUE", which the check below treats as
										// failure.
										String selected_city = AllMethodsClass
												.fetchFromCentralCache(ExactPlc,
														getApplicationContext(),
														widgetId);
										String cityData = "NULLVALUE";
										if (selected_city != null) {
											// The record is split on "!". Token 1 is the place
											// name, tokens 2 to 20 are skipped, and tokens 21 and
											// 22 are latitude and longitude. A record with fewer
											// tokens makes nextToken throw NoSuchElementException;
											// the catch below handles it by stopping the spinner.
											StringTokenizer locationAttributes = new StringTokenizer(
													selected_city, "!");
											ExactPlc = locationAttributes
													.nextToken();
											/* skip the cached weather fields up to the coordinates */
											for (int pt = 1; pt <= 19; pt++) {
												locationAttributes
														.nextToken();
											}
											latitude = locationAttributes
													.nextToken();
											longitude = locationAttributes
													.nextToken();
											XMLFeedParser parser = new XMLFeedParser();
											cityData = parser
													.getWeatherForCurrentLocation(
															latitude,
															longitude,
															ExactPlc, null);
										}
										Log.e("THe Data fetched from API/:",
												cityData);
										// Any of these five sentinel strings, compared ignoring
										// case, means the fetch failed. In that case nothing is
										// cached or redrawn, and only the spinner is removed.
										if (!(cityData
												.equalsIgnoreCase("TIMEOUT"))
												&& !(cityData
														.equalsIgnoreCase("ANEXCEPTION"))
												&& !(cityData
														.equalsIgnoreCase("PARSERPROBLEM"))
												&& !(cityData
														.equalsIgnoreCase("NETWORKPROBLEM"))
												&& !(cityData
														.equalsIgnoreCase("NULLVALUE"))) {
											// The fetched result passes through
											// getWeatherDataForWidgets first, so both the cache
											// update and the redraw below receive the converted
											// string.
											cityData = AllMethodsClass
													.getWeatherDataForWidgets(cityData);
											Log.i("CHECKINNNGGGG", cityData);

											Log.e("Data gona update in cache:",
													cityData + latitude
															+ longitude);

											// Stored under the "!CURRENT LOCATION" marker and the
											// "!curr_loc" key together with the coordinates just
											// parsed, and only then redrawn by parseTokens_3days.
											AllMethodsClass.WidgetUpdate(
													cityData,
													getApplicationContext(),
													widgetId,
													"!CURRENT LOCATION",
													"!curr_loc", latitude,
													longitude);

											AllMethodsClass.parseTokens_3days(
													cityData,
													getApplicationContext(),
													widgetId);

											stopProgressbar(widgetId);
										} else {
											stopProgressbar(widgetId);
										}
									} catch (Exception e) {
										e.printStackTrace();
										stopProgressbar(widgetId);
									}
									/*
									 * SELECTED CITY!=NULL
									 */
								} else {
									try {
										StringTokenizer cn = new StringTokenizer(
												contents, "!");
										// A named-city line is split on "!" and its first token is
										// the city, so "Paris!..." gives "Paris". An empty line
										// makes nextToken throw, and the catch then stops the
										// spinner.
										cityName = cn.nextToken();
										startProgressBar(widgetId);
										XMLFeedParser parser = new XMLFeedParser();
										String cityData = parser
												.getWeatherForRemoteLocation(
														cityName, zoneId);
										if (!(cityData
												.equalsIgnoreCase("TIMEOUT"))
												&& !(cityData
														.equalsIgnoreCase("ANEXCEPTION"))
												&& !(cityData
														.equalsIgnoreCase("PARSERPROBLEM"))
												&& !(cityData
														.equalsIgnoreCase("NETWORKPROBLEM"))
												&& !(cityData
														.equalsIgnoreCase("NULLVALUE"))) {
											// For a named city, the WidgetUpdate call below passes
											// the converted data itself as its fourth argument and
											// leaves the coordinates empty.
											cityData = AllMethodsClass
													.getWeatherDataForWidgets(cityData);
											/*
											 * UPDATE CACHE WITH FETCHED WEATHER INFO
											 */
											AllMethodsClass.WidgetUpdate(
													cityData, getApplicationContext(),
													widgetId, cityData,
													"", "", "");
											/*ADD THE CITY WEATHER AND DATE(3 DAYS FORECAST) INFORMATION ONTO THE WIDGET SCREEN*/
											AllMethodsClass.parseTokens_3days(cityData, getApplicationContext(),
						                                       widgetId);
											stopProgressbar(widgetId);
										} else {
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
					} else {
						stopProgressbar(widgetId);
					}
				} catch (Exception e) {
					stopProgressbar(widgetId);
				}

				// stopSelf only asks the system to stop the service, so this onStart call still
				// runs the loop over the remaining widgets.
				stopSelf();
				super.onStart(intent, startId);
			} // EOFFOR
			stopSelf();
		} else {
		
			stopSelf();
			super.onStart(intent, startId);
		}
	}

	/*
	 * shows the progress indicator in place of the refresh button on the
	 * widget with id = widget_identity
	 */

	protected void startProgressBar(int widget_identity) {

		RemoteViews view = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.widget_main_3days);
		// Only these two visibilities are set on a fresh RemoteViews, which is then handed to
		// AllMethodsClass.partiallyUpdateWidget for this one widget.
		view.setViewVisibility(R.id.progress3days, View.VISIBLE);
		view.setViewVisibility(R.id.refreshbutton, View.INVISIBLE);
		AppWidgetManager wm = AppWidgetManager
				.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(wm, widget_identity, view);

		final Intent data = new Intent();
		data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_identity);
		data.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		setResult(RESULT_OK, data);
	}

	public void stopProgressbar(int widget_identity) {
		RemoteViews view = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.widget_main_3days);
		// Reverses startProgressBar: it hides the spinner and shows the refresh button again for
		// the given widget.
		view.setViewVisibility(R.id.progress3days, View.INVISIBLE);
		view.setViewVisibility(R.id.refreshbutton, View.VISIBLE);
		AppWidgetManager wm = AppWidgetManager
				.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(wm, widget_identity, view);

		final Intent data = new Intent();
		data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_identity);
		data.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		setResult(RESULT_OK, data);
	}

	private void setResult(String resultOk, Intent resultValue) {
	}

}
