/*
 * Keeps each one-day weather widget fresh by turning system broadcasts into requests to
 * ServiceToUpdateOneDayWidget, which stores and draws the weather for one widget id. A boot
 * redraws every widget from stored data and sets a repeating alarm for each widget. When that
 * alarm fires, it comes back here as ACTION_UPDATE_ONE_DAY_WIDGET and asks for a network refresh
 * of that widget. A locale change redraws every widget, and a connectivity change refreshes every
 * widget. Deleting a widget removes its stored preferences and cancels its alarm.
 */
package com.valtalia.bobsweather.onedaywidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class OneDayWidgetProvider extends AppWidgetProvider {
	
	public static final String ACTION_BOOT_COMPLETED = "bootcompleted";
	public static final String ACTION_LOCALE_CHANGED = "localechanged";
	public static final String ACTION_REFRESH_WIDGET = "refreshwidget";
	public static final String ACTION_UPDATE_ONE_DAY_WIDGET = "updateonedaywidget";
	
	/**
	 * Holds the widget id being cleaned up in the onDeleted loop, used both as the preference-key
	 * suffix and as the alarm's request code.
	 */
	int deletedWidget;
	AppWidgetManager widgetManager;
	int[] appWidgetIds;
	
	Calendar calendar=Calendar.getInstance();

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		try
		{
			// Each deleted widget is cleaned up on its own, so deleting several at once clears
			// every one of them.
			for(int i=0 ; i<appWidgetIds.length ; i++)
			{
				deletedWidget=appWidgetIds[i];
			SharedPreferences weatherInfoPreference = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = weatherInfoPreference.edit();
			// These keys are the widget id appended to a fixed prefix, the same scheme the service
			// uses, so only this widget's entries go.
			editor.remove("ONE_DAY_WEATHER_DATA"+deletedWidget);
			editor.remove("ZONE_ID"+deletedWidget);
			editor.remove("CITY_NAME"+deletedWidget);
			editor.remove("TEMP_UNIT_SAVED"+deletedWidget);
			
			editor.commit();
			
			Intent intentForAlarm = new Intent(context, OneDayWidgetProvider.class);
			intentForAlarm.setAction(ACTION_UPDATE_ONE_DAY_WIDGET);
			// This cancels the boot alarm even though no WIDGET_ID extra is set, because
			// PendingIntent matching compares request code, action and component and ignores
			// extras.
			PendingIntent pendingIntentForAlarm = PendingIntent.getBroadcast(context, deletedWidget, intentForAlarm	,PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calender = Calendar.getInstance();
			calender.set(Calendar.MINUTE, 0);
			calender.set(Calendar.SECOND, 0);
			calender.set(Calendar.MILLISECOND, 0);
			AlarmManager alarmManagerToUpdateOneDayWidget = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManagerToUpdateOneDayWidget.cancel(pendingIntentForAlarm);
		
		Log.e("deleted widget", "is :" + deletedWidget);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class still routes the standard widget broadcasts to onUpdate and onDeleted
		// before the custom actions are checked.
		super.onReceive(context, intent);
		try {			
			// A broadcast with no action makes getAction() return null, and the
			// NullPointerException is swallowed by the outer catch.
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
					
			
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(),getClass().getName());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// With no placed widgets the array is empty and nothing is started or scheduled.
				int[] widgetIDs = appWidgetManager.getAppWidgetIds(thisAppWidget);

				for (int appWidgetID : widgetIDs) {
					Intent IntentToUpdateOneDayWidget = new Intent(context.getApplicationContext(), ServiceToUpdateOneDayWidget.class);
					IntentToUpdateOneDayWidget.setAction(ACTION_BOOT_COMPLETED);
					// The id travels as a String, and the service parses it back with
					// Integer.parseInt.
					IntentToUpdateOneDayWidget.putExtra("WIDGET_ID",String.valueOf(appWidgetID));
					context.startService(IntentToUpdateOneDayWidget);
					
					try {
						Intent intentForAlarm = new Intent(context,OneDayWidgetProvider.class);
						intentForAlarm.putExtra("WIDGET_ID",String.valueOf(appWidgetID));
						intentForAlarm.setAction(ACTION_UPDATE_ONE_DAY_WIDGET);
						// Using the widget id as the request code gives each widget its own alarm,
						// and FLAG_UPDATE_CURRENT replaces the extras of an existing one instead
						// of adding a duplicate.
						PendingIntent pendingIntentForAlarm = PendingIntent.getBroadcast(context, appWidgetID,intentForAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
						Calendar calender = Calendar.getInstance();
						calender.set(Calendar.MINUTE, 0);
						calender.set(Calendar.SECOND, 0);
						calender.set(Calendar.MILLISECOND, 0);
						AlarmManager alarmManagerToUpdateOneDayWidget = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						// Starts at the top of the current hour and repeats every 30 * 60 * 1000 =
						// 1,800,000 ms; at a 14:37 boot the start is 14:00, already past. RTC does
						// not wake a sleeping device.
						alarmManagerToUpdateOneDayWidget.setRepeating(AlarmManager.RTC,calender.getTime().getTime(),30 * 60 * 1000,pendingIntentForAlarm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_LOCALE_CHANGED)) {
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(),getClass().getName());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int[] widgetIDs = appWidgetManager.getAppWidgetIds(thisAppWidget);
				for (int appWidgetID : widgetIDs) {
					Intent IntentToUpdateOneDayWidget = new Intent(context, ServiceToUpdateOneDayWidget.class);
					IntentToUpdateOneDayWidget.setAction(ACTION_LOCALE_CHANGED);
					IntentToUpdateOneDayWidget.putExtra("WIDGET_ID",String.valueOf(appWidgetID));
					context.startService(IntentToUpdateOneDayWidget);
				}
			}
			// Any connectivity change refreshes every widget, and the service itself returns early
			// when no data connection is available.
			if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(),getClass().getName());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int[] widgetIDs = appWidgetManager.getAppWidgetIds(thisAppWidget);
				for (int appWidgetID : widgetIDs) {
					Intent IntentToUpdateOneDayWidget = new Intent(context, ServiceToUpdateOneDayWidget.class);
					IntentToUpdateOneDayWidget.setAction(ACTION_REFRESH_WIDGET);
					IntentToUpdateOneDayWidget.putExtra("WIDGET_ID",String.valueOf(appWidgetID));
					context.startService(IntentToUpdateOneDayWidget);
				}
			}
			if (intent.getAction().equalsIgnoreCase(ACTION_UPDATE_ONE_DAY_WIDGET)){
				// Only alarms set at boot carry WIDGET_ID; if it is missing, parseInt throws and
				// the outer catch drops the broadcast.
				int appWidgetID = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				Intent IntentToUpdateOneDayWidget = new Intent(context, ServiceToUpdateOneDayWidget.class);
				IntentToUpdateOneDayWidget.setAction(ACTION_REFRESH_WIDGET);
				IntentToUpdateOneDayWidget.putExtra("WIDGET_ID",String.valueOf(appWidgetID));
				context.startService(IntentToUpdateOneDayWidget);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) 
	{
		// Only delegates, so no service is started here; widget content comes from the boot,
		// locale, connectivity and alarm paths.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
