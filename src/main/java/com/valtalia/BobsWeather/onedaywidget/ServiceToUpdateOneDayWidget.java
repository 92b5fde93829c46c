/*
 * Fetches, caches and draws the weather for a single home-screen widget, with every call selected
 * by a widget id carried as the "WIDGET_ID" string extra. onStart dispatches on the intent's
 * action: refresh goes through fetchWeatherData, which calls the network and stores the result in
 * default SharedPreferences. Unit toggle, boot and locale change redraw from that stored data
 * only. All drawing goes through the static updateOneDayWidget, which parses the cached
 * '!'-separated record into static fields and rebuilds the widget's views and click targets. While
 * a fetch runs, startProgressBar and stopProgressbar swap the spinner and the refresh button.
 */
package com.valtalia.bobsweather.onedaywidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class ServiceToUpdateOneDayWidget extends Service {
	public static final String ACTION_REFRESH_WIDGET = "refreshwidget";
	public static final String ACTION_BOOT_COMPLETED = "bootcompleted";
	public static final String ACTION_LOCALE_CHANGED = "localechanged";
	
	public static final String ACTION_TEMP_UNIT_CHANGED="tempunitchanged";
	public static final String ACTION_SHOW_CITY_LIST="showcitylist";
	
	public static final String ACTION_UPDATE_ONE_DAY_WIDGET = "updateonedaywidget";
	
	/**
	 * Widget id of the request now being handled; the catch in onStart uses it to restore the
	 * refresh button.
	 */
	static int appWidgetID;
	static AppWidgetManager appWidgetManager;
	static RemoteViews remoteViews;
	int[] appWidgetIDs;
	String weatherInformationBackUp;
	Context context;
	
	/**
	 * Parse results shared by every call of updateOneDayWidget; each redraw overwrites them, so
	 * they hold only the most recently drawn widget's data.
	 */
	static String sunriseLocalTime;
	static String sunsetLocalTime;
	static String humidityPercentage;
	static String[] dates = new String[5];
	static String[] currentTemperatureInCelcius = new String[5];
	static String[] minTemperaturesCelcius = new String[5];
	static String[] maxTemperaturesCelcius = new String[5];
	static String cloudsPercentage;
	static String pressureInhPa;
	static String windSpeedInmps;
	static String windDirection;
	static String[] weatherCondition = new String[5];
	static String precipitationInfo;
	
	String latitude;
	String longitude;
	String cityName;
	String zoneID;
	String currentLocationDetails;
	Boolean isCurrentLocationSelected;
	static String lastKnownLocationName;
	private static final String RESULT_OK=null;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			context = this;
			SharedPreferences weatherInfoPreference = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = weatherInfoPreference.edit();
			// A null action throws here and is caught below, and the service still stops itself.
			String action = intent.getAction();
			
            if (action.equalsIgnoreCase(ACTION_TEMP_UNIT_CHANGED)) {
            	appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
                // With no saved unit the default is "c", so the first tap on the temperature
                // switches the widget to Fahrenheit.
                String tempUnitSaved=weatherInfoPreference.getString("TEMP_UNIT_SAVED"+appWidgetID, "c");
                if(tempUnitSaved.equalsIgnoreCase("c"))
                {
                	editor.putString("TEMP_UNIT_SAVED"+appWidgetID,"f");
    				editor.commit();
                }else{
                	editor.putString("TEMP_UNIT_SAVED"+appWidgetID,"c");
    				editor.commit();
                }
                // Redraws from the cached record with the new unit, with no network call.
                updateOneDayWidget(context, appWidgetID);
            }
            if (action.equalsIgnoreCase(ACTION_REFRESH_WIDGET)) {
            	appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
            	fetchWeatherData(context, appWidgetID);
            }
            // Boot and locale change redraw from cache only; the locale path works because
            // updateOneDayWidget reads its labels through context.getString, which returns text
            // for the new locale.
            if (action.equalsIgnoreCase(ACTION_BOOT_COMPLETED)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				updateOneDayWidget(context, appWidgetID);
			}
			if (action.equalsIgnoreCase(ACTION_LOCALE_CHANGED)) {
				appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				updateOneDayWidget(context, appWidgetID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse or fetch failure may leave the spinner showing, so the refresh button is
			// restored for the last widget id read.
			stopProgressbar(appWidgetID);
		}
		// Stops the service after each command, so nothing persists between starts except the
		// static fields and the preferences.
		this.stopSelf();
	}

	public void fetchWeatherData(Context context, int appWidgetID) {
		SharedPreferences weatherInfoPreference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = weatherInfoPreference.edit();
		
		// Without a data connection nothing happens at all: no spinner, no toast and no change to
		// stored data.
		if (MethodFactory.isDataConnectionAvailble(context)) {
		startProgressBar(appWidgetID);
		// A per-widget flag chooses between the device's network location and the city saved for
		// this widget.
		isCurrentLocationSelected = weatherInfoPreference.getBoolean("CURRENT_LOCATION" + appWidgetID, false);
		if(isCurrentLocationSelected){
			currentLocationDetails = MethodFactory.fetchNetworkLocationForService(context);
			if(currentLocationDetails!=null && currentLocationDetails!="")
			{	
			// Expects "latitude#longitude#city#zone"; with fewer than four tokens nextToken
			// throws, and the onStart catch restores the refresh button.
			StringTokenizer tokenizer = new StringTokenizer(currentLocationDetails, "#");
			String latitude = tokenizer.nextToken().trim();
			String longitude = tokenizer.nextToken().trim();
			String cityName = tokenizer.nextToken().trim();
			String zoneID = tokenizer.nextToken().trim();			
			String weatherInformation =new XMLFeedParser().getWeatherForCurrentLocation(latitude, longitude,cityName, zoneID);
			// These four strings are failure markers returned by the parser; any other value is
			// taken as a weather record and cached.
			if (!weatherInformation.equalsIgnoreCase("TIMEOUT") && !weatherInformation.equalsIgnoreCase("ANEXCEPTION") && !weatherInformation.equalsIgnoreCase("PARSERPROBLEM") && !weatherInformation.equalsIgnoreCase("NETWORKPROBLEM")) {
				editor.putString("ONE_DAY_WEATHER_DATA" + appWidgetID,weatherInformation);
				editor.putString("ZONE_ID" + appWidgetID, zoneID);
				editor.commit();
				// Keeps the latest successful record on this instance; the redraw itself reads
				// from preferences.
				weatherInformationBackUp = weatherInformation;				
				updateOneDayWidget(context, appWidgetID);
				Log.e("Sevice to update current location weather", "Details : " + weatherInformation);
			}else{
				Toast.makeText(context, context.getString(R.string.Connection_TimeOut), Toast.LENGTH_LONG).show();
			}
			}
		}else{
			// With no saved city both values default to the empty string and are passed to the
			// parser as they are.
			cityName =weatherInfoPreference.getString("CITY_NAME" + appWidgetID, "");
			zoneID = weatherInfoPreference.getString("ZONE_ID" + appWidgetID, "");
			String weatherInformation =new XMLFeedParser().getWeatherForRemoteLocation(cityName, zoneID);
			if (!weatherInformation.equalsIgnoreCase("TIMEOUT") && !weatherInformation.equalsIgnoreCase("ANEXCEPTION") && !weatherInformation.equalsIgnoreCase("PARSERPROBLEM") && !weatherInformation.equalsIgnoreCase("NETWORKPROBLEM")) {
				editor.putString("ONE_DAY_WEATHER_DATA" + appWidgetID,weatherInformation);
				editor.putString("ZONE_ID" + appWidgetID, zoneID);
				// Writing the city back keeps it in the preferences alongside the data fetched for
				// it.
				editor.putString("CITY_NAME" + appWidgetID, cityName);
				editor.commit();
				weatherInformationBackUp = weatherInformation;
				updateOneDayWidget(context, appWidgetID);
			}else{
				Toast.makeText(context, context.getString(R.string.Connection_TimeOut), Toast.LENGTH_LONG).show();
			}
			Log.e("Sevice to update remote location weather", "Details : " + weatherInformation);
			Intent result=new Intent();
				result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);    		    		    	
		    	setResult(RESULT_OK, result); 	
		}
		// Reached whether the fetch succeeded, failed or was skipped for a missing location, so
		// the refresh button always comes back on this path.
		stopProgressbar(appWidgetID);
		}
	}
	/**
	 * Shows the spinner and hides the refresh button for one widget through
	 * AllMethodsClass.partiallyUpdateWidget; INVISIBLE keeps the button's space so the layout does
	 * not shift.
	 */
	protected void startProgressBar(int widgetID){
		RemoteViews remoteViews=new RemoteViews(getApplicationContext().getPackageName(), R.layout.one_day_widget);
		remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.refresh_btn, View.INVISIBLE);
		 
		 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		 AllMethodsClass.partiallyUpdateWidget(appWidgetManager, widgetID, remoteViews);
		 Intent result=new Intent();
		 result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		 result.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    	 setResult(RESULT_OK, result);
	}

	/**
	 * Reverses startProgressBar: hides the spinner and shows the refresh button again for the
	 * given widget.
	 */
	public void stopProgressbar(int widgetID) {
		RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.one_day_widget);
		remoteViews.setViewVisibility(R.id.progress, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.refresh_btn, View.VISIBLE);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		AllMethodsClass.partiallyUpdateWidget(appWidgetManager, widgetID, remoteViews);
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		result.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		setResult(RESULT_OK, result);

	}

	// A service has no activity result to deliver, so this does nothing.
	public void setResult(String resultOk, Intent resultValue) {}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Rebuilds a widget entirely from its cached record and saved unit, so it works offline; any
	 * exception is printed and the widget keeps its previous views.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void updateOneDayWidget(Context context,int appWidgetId) {
		try {
			appWidgetManager = AppWidgetManager.getInstance(context);
			// A new RemoteViews on each call means any view not set below shows its layout
			// default, not what was drawn before.
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.one_day_widget);
			SharedPreferences weatherInfoPreference = PreferenceManager.getDefaultSharedPreferences(context);
			 String weatherInfoToUpdateWidget =weatherInfoPreference.getString("ONE_DAY_WEATHER_DATA"+appWidgetId, "");
			 String tempUnitToDisplay=weatherInfoPreference.getString("TEMP_UNIT_SAVED"+appWidgetId, "c");
			// With no cached record nothing is drawn, so a widget that has never been fetched
			// stays as the layout shows it.
			if(weatherInfoToUpdateWidget!=null && weatherInfoToUpdateWidget!="")
			{
				// The record must hold at least 28 non-empty tokens in this order; StringTokenizer
				// skips empty fields, so "a!!b" gives two tokens and would shift every later
				// value.
				StringTokenizer tokenizer = new StringTokenizer(weatherInfoToUpdateWidget, "!");
				String locationDetails = tokenizer.nextToken().trim();
				weatherCondition[0] = tokenizer.nextToken().trim();
				String dayTime = tokenizer.nextToken().trim();				
				dates[0] = tokenizer.nextToken().trim();
				currentTemperatureInCelcius[0] = tokenizer.nextToken().trim();
				maxTemperaturesCelcius[0] = tokenizer.nextToken().trim();
				minTemperaturesCelcius[0] = tokenizer.nextToken().trim();
				maxTemperaturesCelcius[1] = tokenizer.nextToken().trim();
				maxTemperaturesCelcius[2] = tokenizer.nextToken().trim();
				maxTemperaturesCelcius[3] = tokenizer.nextToken().trim();
				maxTemperaturesCelcius[4] = tokenizer.nextToken().trim();			
				minTemperaturesCelcius[1] = tokenizer.nextToken().trim();
				minTemperaturesCelcius[2] = tokenizer.nextToken().trim();
				minTemperaturesCelcius[3] = tokenizer.nextToken().trim();
				minTemperaturesCelcius[4] = tokenizer.nextToken().trim();
				weatherCondition[1] = tokenizer.nextToken().trim();
				weatherCondition[2] = tokenizer.nextToken().trim();
				weatherCondition[3] = tokenizer.nextToken().trim();
				weatherCondition[4] = tokenizer.nextToken().trim();				
				sunriseLocalTime = tokenizer.nextToken().trim();
				sunsetLocalTime = tokenizer.nextToken().trim();
				humidityPercentage = tokenizer.nextToken().trim();
				pressureInhPa = tokenizer.nextToken().trim();
				windSpeedInmps = tokenizer.nextToken().trim();
				windDirection = tokenizer.nextToken().trim();
				cloudsPercentage = tokenizer.nextToken().trim();
				precipitationInfo = tokenizer.nextToken().trim();
				lastKnownLocationName = tokenizer.nextToken().trim();
				// Keeps the part before the first comma and then, if it has a space, only its
				// first two words: "New York City, NY" becomes "New York".
				StringTokenizer cityNametoken=new StringTokenizer(locationDetails, ",");
				String cityName=cityNametoken.nextToken().trim();
				String locationName=lastKnownLocationName;
				
				if(cityName.contains(" "))
				{
					StringTokenizer cityNametoken1=new StringTokenizer(cityName, " ");		
					String firstword=cityNametoken1.nextToken();
					String secondWord=cityNametoken1.nextToken();
					
					cityName=firstword+" "+secondWord;
				}				
				remoteViews.setTextViewText(R.id.place,cityName);
			
				// Only these four values set a label; anything else leaves day_time at its layout
				// text.
				if (dayTime.equalsIgnoreCase("night")) {
					remoteViews.setTextViewText(R.id.day_time, context.getString(R.string.night));
				} else if (dayTime.equalsIgnoreCase("afternoon")) {
					remoteViews.setTextViewText(R.id.day_time, context.getString(R.string.afternoon));
				} else if (dayTime.equalsIgnoreCase("morning")) {
					remoteViews.setTextViewText(R.id.day_time, context.getString(R.string.morning));
				} else if (dayTime.equalsIgnoreCase("evening")) {
					remoteViews.setTextViewText(R.id.day_time, context.getString(R.string.evening));
				}
	
				Calendar calendar = Calendar.getInstance();
				// The pattern is replaced straight away, so the shown date is the device's current
				// date as "MMMM dd", not the cached dates[0].
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				simpleDateFormat.applyPattern("MMMM dd");
				String formatedDate = simpleDateFormat.format(calendar.getTime());
				int day = calendar.get(Calendar.DAY_OF_WEEK);
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is turned into weekday
				// text by MethodFactory.findDay.
				String formatedDay = MethodFactory.findDay(context, day);
				remoteViews.setTextViewText(R.id.day,formatedDay + "," + formatedDate);
				
				float mainTempFor1stDay_inFloat = Float.parseFloat(currentTemperatureInCelcius[0]);
				float farenheit_temp1 = MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0]);		
				
				// Shrinks the main temperature to 50 when the Celsius value is below -9 or its
				// Fahrenheit form is above 99; for example, -10 °C or 38 °C (100.4 °F). The test
				// ignores the unit shown.
				if (mainTempFor1stDay_inFloat < -9 || farenheit_temp1 > 99) {
						remoteViews.setFloat(R.id.temp,"setTextSize", 50.0f);
				}
				// The cache is in Celsius, and MethodFactory.changeToFarenheit converts only when
				// the saved unit is "f".
				if(tempUnitToDisplay.equalsIgnoreCase("f")){
						remoteViews.setTextViewText(R.id.temp,MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0])+ "\u00B0" + "F");
						remoteViews.setTextViewText(R.id.temp_max,"H: "+MethodFactory.changeToFarenheit(maxTemperaturesCelcius[0])+"\u00B0"+"F");
						remoteViews.setTextViewText(R.id.temp_min,"L : "+MethodFactory.changeToFarenheit(minTemperaturesCelcius[0])+"\u00B0"+"F");					
				}else{
						remoteViews.setTextViewText(R.id.temp, currentTemperatureInCelcius[0] + "\u00B0" + "C");
						remoteViews.setTextViewText(R.id.temp_max,"H: "+maxTemperaturesCelcius[0]+"\u00B0"+"C");
						remoteViews.setTextViewText(R.id.temp_min,"L : "+minTemperaturesCelcius[0]+"\u00B0"+"C");
				}				
				remoteViews.setTextViewText(R.id.weather_report,weatherCondition[0]);
				remoteViews.setImageViewResource(R.id.weather_anim, MethodFactory.setWeatherImage(weatherCondition[0],dayTime));
			
				// Each click target uses the widget id as its request code, so every widget gets
				// its own PendingIntents, and FLAG_UPDATE_CURRENT refreshes their extras on each
				// redraw.
				Intent cityListIntent=new Intent(context, ConfigureOneDayWidget.class);
				cityListIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
				cityListIntent.setAction(ACTION_SHOW_CITY_LIST);
				PendingIntent pendingIntentForCityList = PendingIntent.getActivity(context, appWidgetId, cityListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.place,pendingIntentForCityList);
								
				Intent weatherImageIntent=new Intent(context, BobWeatherAppActivity.class);					
				weatherImageIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
				PendingIntent weatherImagePendingIntent = PendingIntent.getActivity(context, appWidgetId, weatherImageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.weather_anim, weatherImagePendingIntent);					
				 
				// Tapping the temperature sends ACTION_TEMP_UNIT_CHANGED back to this service,
				// which flips the unit and redraws.
				Intent tempUnitClickIntent=new Intent(context, ServiceToUpdateOneDayWidget.class);
				tempUnitClickIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
				tempUnitClickIntent.setAction(ACTION_TEMP_UNIT_CHANGED);
				PendingIntent pendingIntentFortempUnit = PendingIntent.getService(context, appWidgetId, tempUnitClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            remoteViews.setOnClickPendingIntent(R.id.temp, pendingIntentFortempUnit);
	            
	            // The refresh area shares the temperature's request code but differs in action, so
	            // the two service PendingIntents stay distinct.
	            Intent refreshIntent=new Intent(context,ServiceToUpdateOneDayWidget.class);
	            refreshIntent.setAction(ACTION_REFRESH_WIDGET);
	            refreshIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
	            refreshIntent.putExtra("CITY_NAME",cityName);
	            PendingIntent refreshPendingIntent = PendingIntent.getService(context, appWidgetId,refreshIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.refresh_area,refreshPendingIntent);
				
	            // A full update replaces the widget's views, which is why all four click targets
	            // are set again on every redraw.
	            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
