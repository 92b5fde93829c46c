/*
 * Refreshes the weather shown on one home-screen widget when the service is started with that
 * widget's id. The id names a private file whose first line says which place the widget shows. A
 * current-location marker leads to a device location lookup and a latitude/longitude weather
 * request. Any other text is split on '!', and its first token is used as a city for a remote
 * request, together with the zone id stored under "zoneId_<id>". startProgressBar and
 * stopProgressbar swap the progress view and refresh button around each attempt, and the service
 * stops itself after a single pass.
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
import android.widget.Toast;

import com.android.buttonwidget.AllMethodsClass;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class UpdateWidgetService extends Service{
	
	int mAppWidgetId= AppWidgetManager.INVALID_APPWIDGET_ID;
	String cityName;
	int widgetId=0;
	String ExactPlc,cacheContent;
	SharedPreferences preferencesMemory;
	String latitude,longitude,zoneId;
	AppWidgetManager appWidgetManager;
	ComponentName thisWidget;
	int[] widgetIds;
	Boolean temp_unit_saved;

	private static final String RESULT_OK = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

    @Override
    public void onStart(Intent permintent, int startId)
    {
    	Log.i("UPDATE WIDGET SERVICE IS ","CALLEDDDD!!!!");
    	boolean netConnectionPresent;
    	// With no connection only a toast is shown; the spinner was never started, so nothing
    	// needs resetting.
    	netConnectionPresent=AllMethodsClass.checkInternetConnection(this);
    	if(!netConnectionPresent)
    	{
    		Toast.makeText(this,"No Internet Connection. Bobs Weather Could not update the widget", Toast.LENGTH_LONG).show();
    	}
    	else
    	{
    		 // A missing extra gives INVALID_APPWIDGET_ID. The id doubles as file name and
    		 // preference suffix, so widget 42 reads file "42" and key "zoneId_42".
    		 int widgetId = permintent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    		 Log.e("THE WIDGET IS::::::::", ""+widgetId);
    	     startProgressBar(widgetId);
    	     String Id=Integer.toString(widgetId);
    	     preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
    	     // Defaults to an empty string when nothing is stored; only the remote-city request
    	     // below uses it.
    	     zoneId = preferencesMemory.getString("zoneId_"+Id, "");
    	     File direc = getFilesDir();
    	     // A widget with no file of its own gets no request, only its spinner reset.
    	     if(new File(direc, Id).exists())
    	     {
    	    	try
    	    	{
    	    		 InputStreamReader ISR=new InputStreamReader(openFileInput(Id));
    	    		 BufferedReader br = new BufferedReader(ISR);
    	             // Only the first line is read. An empty file yields null and goes straight to
    	             // stopProgressbar.
    	             String contents=br.readLine();
    	             br.close();
    	             if(contents!=null)
    	             {
    	            	 Log.e("DATA IN WIDGET ID FILE + Updatewidgetservice", contents);
    	            	 // Either marker, compared ignoring case, selects the device-location
    	            	 // path.
    	            	 if(contents.equalsIgnoreCase("!CURRENT LOCATION") || contents.equalsIgnoreCase("BLANK DATA")) 
    	        		 {
    	    				 startProgressBar(widgetId);
    	    			     try
    	    				 {
    	    					String currentLocationDetails=AllMethodsClass.fetchCurrentLocation(getApplicationContext());
    	    				    // The location string needs at least three '!'-separated tokens,
    	    				    // such as "12.3!45.6!Town" giving latitude, longitude and place;
    	    				    // fewer make nextToken throw, which the catch below handles.
    	    				    StringTokenizer locToken=new StringTokenizer(currentLocationDetails,"!");
    	    				    latitude=locToken.nextToken();
    	    				    longitude=locToken.nextToken();
    	    				    ExactPlc=locToken.nextToken();
    	    				    XMLFeedParser parser=new XMLFeedParser();
    	    				    String cityDetails=parser.getWeatherForCurrentLocation(latitude, longitude, ExactPlc, null);
    	    				    Log.e("DATA FETCHED FROM API:", cityDetails);
    	    				    // The parser reports failure through sentinel strings rather than
    	    				    // exceptions, and every sentinel gets the same timeout toast.
    	    				    if(cityDetails.equalsIgnoreCase("TIMEOUT"))
    	    					{
    	    						Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.Connection_TimeOut),Toast.LENGTH_LONG).show();
    	    						stopProgressbar(widgetId);
    	    					}
    	    					else if(cityDetails.equalsIgnoreCase("ANEXCEPTION") || cityDetails.equalsIgnoreCase("PARSERPROBLEM") || cityDetails.equalsIgnoreCase("NETWORKPROBLEM") || cityDetails.equalsIgnoreCase("NULLVALUE"))
    	    					{
    	    						Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.Connection_TimeOut),Toast.LENGTH_LONG).show();
    	    						stopProgressbar(widgetId);
    	    					}
    	    					else
    	    					{
    	    						cityDetails=AllMethodsClass.getWeatherDataForWidgets(cityDetails);//getting the weather data
    	    				    	// Passes the current-location marker and coordinates, whereas
    	    				    	// the remote-city call below passes the fetched details and
    	    				    	// empty strings in those places.
    	    				    	AllMethodsClass.WidgetUpdate(cityDetails,getApplicationContext(),widgetId,"!CURRENT LOCATION","!curr_loc",latitude,longitude);//updating the widget 
    	    				    	AllMethodsClass.parseTokens(cityDetails, getApplicationContext(), widgetId);
    	    					    stopProgressbar(widgetId);
    	    					}
    						}
    	    					catch(Exception e)
    	    					{
    	    						stopProgressbar(widgetId);
    	    					}
    	        		 }
    	            	else
    	            	{
    	        			// The first '!' token is the city, e.g. "Paris!x" gives "Paris". An
    	        			// empty line has no token, so nextToken throws and the outer catch
    	        			// resets the spinner.
    	        			StringTokenizer stringToken = new StringTokenizer(contents, "!");
    	        			cityName = stringToken.nextToken();
    	        			startProgressBar(widgetId);
    	        			XMLFeedParser parser;
    	        			// Starts as "NULLVALUE" so a thrown request falls into the sentinel
    	        			// branch below with a toast; stopProgressbar then runs a second time,
    	        			// which only reapplies the same views.
    	        			String cityDetails="NULLVALUE";
    	        			try
    	        			{
    	        				parser=new XMLFeedParser();
    	        				cityDetails=parser.getWeatherForRemoteLocation(cityName,zoneId);
    	        				Log.e("DATA FETCHED FROM API:", cityDetails);
    	        			}
    	        			catch(Exception e)
    	        			{
    	        				stopProgressbar(widgetId);
    	        			}
    	        			if(cityDetails.equalsIgnoreCase("TIMEOUT"))
    	        			{
    	        				Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.Connection_TimeOut),Toast.LENGTH_LONG).show();
    							stopProgressbar(widgetId);
    	        			}
    	        			else if(cityDetails.equalsIgnoreCase("ANEXCEPTION") || cityDetails.equalsIgnoreCase("PARSERPROBLEM") || cityDetails.equalsIgnoreCase("NETWORKPROBLEM") || cityDetails.equalsIgnoreCase("NULLVALUE"))
    	        			{
    	        				Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.Connection_TimeOut),Toast.LENGTH_LONG).show();
    	        				stopProgressbar(widgetId);
    	        			}
    	        			else
    	        			{
    	        			try
    	        			{
    	        				cityDetails=AllMethodsClass.getWeatherDataForWidgets(cityDetails);//getting the weather data
    	        				AllMethodsClass.WidgetUpdate(cityDetails,getApplicationContext(), widgetId, cityDetails, "","","");//updating the widget
    	        				AllMethodsClass.parseTokens(cityDetails, getApplicationContext(), widgetId);
    	        				stopProgressbar(widgetId);
    	        			}
    	        			catch(Exception e)
    	        			{
    	        				stopProgressbar(widgetId);
    	        			}
    	        			}
    	            	}
    	             }
    	             else
    	            	 stopProgressbar(widgetId);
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
    	 // Reached on every path, including the no-connection one, so each start performs at most
    	 // one refresh and then ends the service.
    	 stopSelf();
         super.onStart(permintent, startId);
    }
        
/**
 * Reverse of startProgressBar: hides the progress view and shows the refresh button for this
 * widget id only.
 */
private void stopProgressbar(int widgetId)
{ 
	RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),R.layout.widget_main);
	views.setViewVisibility(R.id.progress, View.INVISIBLE);
	views.setViewVisibility(R.id.refresh_btn, View.VISIBLE);
	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	AllMethodsClass.partiallyUpdateWidget(appWidgetManager, widgetId, views);
	Intent resultValue = new Intent();
	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	setResult(RESULT_OK, resultValue);
}

/**
 * Shows the progress view and hides the refresh button for the given widget, sending just these
 * two visibility changes through AllMethodsClass.partiallyUpdateWidget.
 */
private void startProgressBar(int widgetId)
{
	RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),R.layout.widget_main);
	views.setViewVisibility(R.id.progress, View.VISIBLE);
	views.setViewVisibility(R.id.refresh_btn, View.INVISIBLE);
	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	AllMethodsClass.partiallyUpdateWidget(appWidgetManager, widgetId, views);
	Intent resultValue = new Intent();
	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	setResult(RESULT_OK, resultValue);
}
	private void setResult(String resultOk, Intent resultValue) {
		
	}


}
