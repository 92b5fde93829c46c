/*
 * Refreshes the weather data of one three-day widget. It checks connectivity, reads the widget's
 * cache file to choose between the current location and a stored city, fetches fresh data with
 * XMLFeedParser, and hands the result to AllMethodsClass to store and draw. Once connectivity is
 * confirmed, a progress indicator is shown, and each later path, whether it succeeds or fails,
 * ends by hiding it again. A stored city's zone id comes from default shared preferences.
 */
package com.android.service;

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

import com.android.buttonwidget.AllMethodsClass;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/////THIS SERVICE CLASS UPDATES THE API DATA OF THE VARIOUS THREE DAYS WIDGETS//////
/////IN THE START METHOD, USING THE WIDGET ID TO FIND THE LOCATION STORED FOR THAT WIDGET////
public class UpdateThreeDaysWidgetService extends Service {

	private static final String RESULT_OK = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	RemoteViews views;
	Context c = this;
	int mAppWidgetId = 0;
	SharedPreferences preferencesMemory;
	String ExactPlc = null;
	/**
	 * Read from preferences on each request and passed to the remote-location fetch.
	 */
	String zoneId;
	String latitude;
	String longitude;
	String cityName;


	@Override
	public void onStart(Intent intent, int startId) {

		// With no connection, only a toast is shown. The progress indicator is never started, and
		// the service still stops below.
		boolean netConnectionPresent = AllMethodsClass
				.checkInternetConnection(this);
		if (!netConnectionPresent) {
			Toast.makeText(
					this,
					getString(R.string.No_ConnMsg) + ". " + getString(R.string.Fetching_Weather_Problem),
					Toast.LENGTH_LONG).show();
		}
		else{
			// A missing extra gives widget id 0.
			int widgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			startProgressBar(widgetId);
			mAppWidgetId = widgetId;
			String Id = Integer.toString(widgetId);

			preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
			// Key is "zoneId_" plus the widget id, e.g. "zoneId_42" for widget 42; an unset key
			// gives an empty string.
			zoneId = preferencesMemory.getString("zoneId_"+Id, "");
			File direc = getFilesDir();
			if (new File(direc, Id).exists()) {
				try {
					/////CHECKING IF A LOCATION IS ALREADY PRESENT FOR THIS WIDGET ID/////////
					InputStreamReader ISR = new InputStreamReader(
							openFileInput(Id));
					BufferedReader BR = new BufferedReader(ISR);
					// The first line of the widget's file is either a marker or a stored location
					// line whose first "!"-separated token is the city name.
					String contents = BR.readLine();
					BR.close();
					if (contents != null) {
						Log.e("DATA IN WIDGET ID FILE + Updatewidgetservice", contents);

						// Both the current-location marker and the blank-widget marker are
						// refreshed from the device's current position.
						if (contents.equalsIgnoreCase("!CURRENT LOCATION") || contents.equalsIgnoreCase("BLANK DATA")) {
							/////CURRENT LOCATION OR BLANK WIDGET
							startProgressBar(widgetId);
							try{
								String currentLocationDetails = AllMethodsClass.fetchCurrentLocation(getApplicationContext());
								/////we hit the api here for the current location/////
								StringTokenizer locToken = new StringTokenizer(currentLocationDetails, "!");
								latitude = locToken.nextToken();
								longitude = locToken.nextToken();
								ExactPlc = locToken.nextToken();
								String cityDetails = new XMLFeedParser().getWeatherForCurrentLocation(latitude, longitude, ExactPlc, null);
								Log.e("DATA FETCHED FROM API:", cityDetails);

								// These strings are error results from the parser rather than
								// weather data; any of them shows a timeout toast and leaves the
								// widget's data unchanged.
								if (cityDetails.equalsIgnoreCase("TIMEOUT") 
										|| cityDetails.equalsIgnoreCase("ANEXCEPTION") 
										|| cityDetails.equalsIgnoreCase("PARSERPROBLEM") 
										|| cityDetails.equalsIgnoreCase("NETWORKPROBLEM")
										|| cityDetails.equalsIgnoreCase("NULLVALUE")){
									Toast.makeText(
											getApplicationContext(),
											getApplicationContext().getString(R.string.Connection_TimeOut),
											Toast.LENGTH_LONG).show();
									stopProgressbar(widgetId);

								}
								else{

									// The converted data is stored with the current-location
									// marker and the coordinates, then drawn by parseTokens_3days.
									cityDetails = AllMethodsClass.getWeatherDataForWidgets(cityDetails);
									AllMethodsClass.WidgetUpdate(cityDetails, getApplicationContext(), widgetId, "!CURRENT LOCATION", "!curr_loc",latitude,longitude);
									AllMethodsClass.parseTokens_3days(cityDetails,getApplicationContext(),widgetId);
									stopProgressbar(widgetId);
								}
							}
							catch(Exception e){

								stopProgressbar(widgetId);

							}

						}
						else{

							// Example: a stored line "Paris!..." gives cityName "Paris". An empty
							// line throws here and the outer catch hides the progress indicator.
							cityName = new StringTokenizer(contents, "!").nextToken();
							startProgressBar(widgetId);

							// Preset to an error string, so if the fetch throws, the check below
							// treats the result as a failure and shows the toast.
							String cityDetails ="NULLVALUE";

							////HITTING THE API HERE
							try{
								cityDetails = new XMLFeedParser().getWeatherForRemoteLocation(cityName, zoneId);
								Log.e("DATA FETCHED FROM API:", cityDetails);
							}
							catch(Exception e){
								stopProgressbar(widgetId);
							}

							///////EXCEPTION CONDITION CHECK/////////
							if (cityDetails.equalsIgnoreCase("TIMEOUT") 
									|| cityDetails.equalsIgnoreCase("ANEXCEPTION") 
									|| cityDetails.equalsIgnoreCase("PARSERPROBLEM") 
									|| cityDetails.equalsIgnoreCase("NETWORKPROBLEM")
									|| cityDetails.equalsIgnoreCase("NULLVALUE")){
								Toast.makeText(
										getApplicationContext(),
										getApplicationContext().getString(R.string.Connection_TimeOut),
										Toast.LENGTH_LONG).show();
								stopProgressbar(widgetId);
							}
							else{
								try {
									/////updating the widget with the data of that location//////////////
									cityDetails = AllMethodsClass.getWeatherDataForWidgets(cityDetails);
									AllMethodsClass.WidgetUpdate(cityDetails, getApplicationContext(), widgetId, cityDetails, "", "", "");

									AllMethodsClass.parseTokens_3days(cityDetails,getApplicationContext(),widgetId);

									stopProgressbar(widgetId);

								} catch (Exception e) {
									stopProgressbar(widgetId);
								}

							}


						}
					} else
						stopProgressbar(widgetId);
				} catch (Exception e) {

					///STOP THE PROGRESS
					stopProgressbar(widgetId);
				}

			}
			else {
				///STOP THE PROGRESS
				stopProgressbar(widgetId);
			}

		}

		// Reached on every branch, so the service stops after this single request.
		stopSelf();
		super.onStart(intent, startId);

	}

	/////Shows the progress indicator on the widget///////
	protected void startProgressBar(int widgetId) {
		// Shows progress3days and hides refreshbutton through
		// AllMethodsClass.partiallyUpdateWidget for this widget id.
		RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_main_3days);
		views.setViewVisibility(R.id.progress3days, View.VISIBLE);
		views.setViewVisibility(R.id.refreshbutton, View.INVISIBLE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(appWidgetManager, widgetId, views);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
		resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		this.setResult(RESULT_OK,resultValue);
	}

	/////Hides the progress indicator on the widget///////
	public void stopProgressbar(int widgetId) {
		// The reverse of startProgressBar: hides progress3days and shows refreshbutton again.
		RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_main_3days);
		views.setViewVisibility(R.id.progress3days, View.INVISIBLE);
		views.setViewVisibility(R.id.refreshbutton, View.VISIBLE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(appWidgetManager, widgetId, views);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
		resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		this.setResult(RESULT_OK,resultValue);
	}

	/**
	 * Called by both progress methods with RESULT_OK and the update intent; its body is empty.
	 */
	public void setResult(String resultOk, Intent resultValue) {

	}

}
