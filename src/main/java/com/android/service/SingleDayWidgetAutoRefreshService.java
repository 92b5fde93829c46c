/*
 * Fetches fresh weather for every single-day widget when a connection is available, showing a
 * progress spinner in place of the refresh button while each one loads. Each widget's file names
 * its source. For the current-location marker or BLANK DATA, the place and coordinates come from
 * the central cache record. Otherwise the first field of the stored record is looked up as a city
 * with the widget's saved zone. A result equal to one of the parser's failure strings leaves the
 * widget as it was. Any other result is normalized, stored through WidgetUpdate and drawn by
 * parseTokens.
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
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.android.buttonwidget.AllMethodsClass;
import com.android.buttonwidget.BobsWidget;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class SingleDayWidgetAutoRefreshService extends Service {

	AppWidgetManager appWidgetManager;
	ComponentName thisWidget;
	String ExactPlc,cacheContent, longitude, latitude, cityName, zoneId;
	int[] widgetIds;
	int mAppWidgetId = 0, widgetId = 0;
	SharedPreferences preferencesMemory;
	Boolean temp_unit_saved;
	private final static String RESULT_OK = null;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onStart(Intent intent,int startId)
	{
		Log.i("Auto Updation","Successsss");
		// Without a connection nothing is fetched and the widgets are left as they are.
		if(AllMethodsClass.checkInternetConnection(this))
		{

			appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			thisWidget =  new ComponentName(getApplicationContext(), BobsWidget.class);
			// Only BobsWidget instances are refreshed here.
			widgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(thisWidget);
			for (int counter = 0; counter < widgetIds.length; counter++)
			{
				widgetId = widgetIds[counter];
				// The spinner is shown before any work, so each outcome below hides it again
				// through stopProgressbar, including the catches.
				startProgressBar(widgetId);
				try{
					String Id = Integer.toString(widgetId);
					preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
					zoneId = preferencesMemory.getString("zoneId_"+Id,"");
					File direc = getFilesDir();
					File filecache = new File(direc,Id);
					if (filecache.exists())
					{
						try
						{
							InputStreamReader ISR = new InputStreamReader((openFileInput(Id)));
							BufferedReader BR = new BufferedReader(ISR);
							String contents = BR.readLine();
							BR.close();
							if(contents != null)
							{
								Log.e("DATA IN WIDGET ID FILE",contents);
							// A BLANK DATA widget is refreshed the same way as a current-location
							// one, from the central cache record.
							if (contents.equalsIgnoreCase("!CURRENT LOCATION") || contents.equalsIgnoreCase("BLANK DATA"))
							{
								try{
									
									startProgressBar(widgetId);
									// Preset to the NULLVALUE failure string, so a missing cache
									// record falls into the check below and only hides the
									// spinner.
									contents ="NULLVALUE";
									ExactPlc = "!curr_loc";
									String selected_city = AllMethodsClass.fetchFromCentralCache(ExactPlc, getApplicationContext(), widgetId);
									if(selected_city != null)
									{
										StringTokenizer token = new StringTokenizer(selected_city,"!");
										ExactPlc = token.nextToken();
										// skip to the latitude and longitude tokens
										for(int t=1;t<=19;t++)
										{
											token.nextToken();
										}
										latitude = token.nextToken();
										longitude = token.nextToken();
																					
										XMLFeedParser analyse_weather = new XMLFeedParser();
										contents = analyse_weather.getWeatherForCurrentLocation(latitude,longitude,ExactPlc,null);
				
									}
									Log.e("THe Data fetched from API/:",contents);
									// These are the failure strings the parser returns, plus the
									// preset above; the widget keeps its old data and only the
									// spinner is hidden.
									if(contents.equalsIgnoreCase("TIMEOUT")
											|| contents.equalsIgnoreCase("ANEXCEPTION")
											|| contents.equalsIgnoreCase("PARSERPROBLEM")
											|| contents.equalsIgnoreCase("NETWORKPROBLEM")
											|| contents.equalsIgnoreCase("NULLVALUE")){

											stopProgressbar(widgetId);
										
									}
									else{
									
									contents = AllMethodsClass.getWeatherDataForWidgets(contents);
									Log.i("CHECKINNNGGGG",contents);
									Log.e("Data gona update in cache:",contents+latitude+longitude);
									// Stores the fresh record as the current-location entry with
									// its coordinates before parseTokens draws it.
									AllMethodsClass.WidgetUpdate(contents,getApplicationContext() , widgetId,"!CURRENT LOCATION", "!curr_loc", latitude, longitude);
									AllMethodsClass.parseTokens(contents, getApplicationContext(), widgetId);
									stopProgressbar(widgetId);
									}
								}
								catch(Exception ex){
									ex.printStackTrace();
									stopProgressbar(widgetId);
								}
							}
							
							else
							{

								try
								{
									StringTokenizer token = new StringTokenizer(contents,"!");
									// For a named location the first token of the stored record is
									// the city, looked up again in the widget's saved zone.
									cityName = token.nextToken();
									startProgressBar(widgetId);
									XMLFeedParser analyse_weather = new XMLFeedParser();
									
									contents = analyse_weather.getWeatherForRemoteLocation(cityName,zoneId);
									if(contents.equalsIgnoreCase("TIMEOUT")
											|| contents.equalsIgnoreCase("ANEXCEPTION")
											|| contents.equalsIgnoreCase("PARSERPROBLEM")
											|| contents.equalsIgnoreCase("NETWORKPROBLEM")
											|| contents.equalsIgnoreCase("NULLVALUE")){
										
											stopProgressbar(widgetId);
										
									}
									else{
									
									contents = AllMethodsClass.getWeatherDataForWidgets(contents);
									// The record itself goes in as the location argument, with
									// empty place and coordinates.
									AllMethodsClass.WidgetUpdate(contents,getApplicationContext(), widgetId,contents,"","","");							
									AllMethodsClass.parseTokens(contents, getApplicationContext(), widgetId);
									stopProgressbar(widgetId);
									}
									
								}
								catch(Exception e)
								{
									stopProgressbar(widgetId);
								}

							}
							}
						}
						catch(Exception e)
						{
							stopProgressbar(widgetId);
						}
					}
					else
					{
						stopProgressbar(widgetId);
						
					}	
				}
				catch(Exception e)
				{
					stopProgressbar(widgetId);
				}
				stopSelf();
				super.onStart(intent, startId);
			}
			stopSelf();
		}
		else
		{
			stopSelf();
			super.onStart(intent, startId);
		}
	}
	
		/**
		 * Partial update that hides the spinner and shows the refresh button again, leaving the
		 * rest of the widget's views untouched.
		 */
		private void stopProgressbar(int widgetId) {
			RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),R.layout.widget_main);
			views.setViewVisibility(R.id.progress,ProgressBar.INVISIBLE);
			views.setViewVisibility(R.id.refresh_btn,View.VISIBLE);
			AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
			AllMethodsClass.partiallyUpdateWidget(manager, widgetId, views);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			setResult(RESULT_OK, resultValue);
			
			
		}
		
		/**
		 * Partial update that shows the spinner and hides the refresh button so it cannot be
		 * pressed mid-refresh.
		 */
		private void startProgressBar(int widgetId) {
			RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),R.layout.widget_main);
			views.setViewVisibility(R.id.progress,ProgressBar.VISIBLE);
			views.setViewVisibility(R.id.refresh_btn, View.INVISIBLE);
			AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
			AllMethodsClass.partiallyUpdateWidget(manager, widgetId, views);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			setResult(RESULT_OK, resultValue);
			
		
		}

		private void setResult(String resultOk, Intent resultValue) {
		}
	
}
