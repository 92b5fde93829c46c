/*
 * Single-day widget provider that does little work itself: it turns system broadcasts and the
 * widget's own button actions into starts of background services or of the city list screen,
 * passing on the widget id where one applies. onEnabled schedules a repeating alarm for
 * CurrentTimeUpdateService that is lined up to the start of a minute, and onDisabled cancels it
 * along with the hourly SingleDayWidgetAutoRefreshService alarm that the boot branch sets.
 * onReceive tests the action against each known broadcast in turn and then hands the intent to the
 * superclass, which dispatches the standard widget callbacks.
 */
package com.android.buttonwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.service.AfterRebootService;
import com.android.service.CurrentTimeUpdateService;
import com.android.service.DeleteWidgetService;
import com.android.service.LanguageUpdateWidgetService;
import com.android.service.SingleDayWidgetAutoRefreshService;
import com.android.service.TempFormatService;
import com.android.service.UpdateWidgetService;

import java.util.Calendar;

/**
 * The BobsWidget widget's AppWidgetProvider.
 */
public class BobsWidget extends AppWidgetProvider {
	public static final String ACTION_CURRENT_LOCATION = "LoadCurrentLocation";
	/**
	 * Custom action strings that onReceive matches to decide which service or screen to start.
	 */
	public static final String ACTION_MODIFY_WIDGET = "ModifyCurrentWidget";		
	public static final String ACTION_REFRESH_WIDGET = "RefreshCurrentWidget";
	public static String CLOCK_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
	public static String ACTION_TEMPERATURE_CONVERSION="ActionReceiverWidget";
	RemoteViews views ;	
	/**
	 * Both the calendar and the second below are read once, when the provider instance is
	 * constructed, and onEnabled schedules from that moment rather than from the time of the call.
	 */
	Calendar calendar = Calendar.getInstance();	
	/**
	 * Example: an instance built at 10:15:42.300 holds 42 here.
	 */
	int currentSecondValueOfTime=calendar.get(Calendar.SECOND);

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	
	}
	//--------------Method is called the first time an AppWidget is created
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i("Inside ", "On enabledddd");  
		AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		try{
			// Seconds left until the next whole minute, e.g. 60 - 42 = 18.
			final int delayTillNextUpdateOfWidgets = 60 - currentSecondValueOfTime;
			final Intent intentForService=new Intent(context,CurrentTimeUpdateService.class);
			PendingIntent serviceForUpdatingWidgets=null;
			if(null==serviceForUpdatingWidgets){
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
				// this service, so only one token for this alarm is live.
				serviceForUpdatingWidgets=PendingIntent.getService(context, 0, intentForService, PendingIntent.FLAG_CANCEL_CURRENT);
			}
			// Start time = construction time minus its milliseconds plus the delay, e.g.
			// 10:15:42.000 + 18 s = 10:16:00.000, then every 60 000 ms; RTC alarms do not wake a
			// sleeping device.
			alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis() - calendar.get(Calendar.MILLISECOND) + delayTillNextUpdateOfWidgets * 1000L, 60000, serviceForUpdatingWidgets);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	//-----------------Method is called when last widget is deleted on home screen------------------
	@Override
	public void onDisabled(Context context) {  
		super.onDisabled(context);
		final AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent serviceForUpdatingWidgets=null;
		final Intent intentForService=new Intent(context,CurrentTimeUpdateService.class);
		if(null==serviceForUpdatingWidgets){
			// AlarmManager.cancel matches alarms by Intent.filterEquals, so rebuilding an intent
			// for the same service class is enough to remove the alarm from onEnabled.
			serviceForUpdatingWidgets=PendingIntent.getService(context, 0, intentForService, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		alarmManager.cancel(serviceForUpdatingWidgets); 
		
		// This alarm is created only in the boot branch of onReceive, and it is cancelled here as
		// well so that no hourly refresh outlives the last widget.
		Intent refreshIntent = new Intent(context, SingleDayWidgetAutoRefreshService.class);
		PendingIntent refreshPendingIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(refreshPendingIntent);
	}
	
	// This is where you will handle button clicks and widget creation/deletion etc. etc.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		// Unlocking the device starts CurrentTimeUpdateService once per placed widget; no widget
		// id is attached, so with three widgets the same start request is sent three times.
		if(action.equals(Intent.ACTION_USER_PRESENT)){			
			Log.i("ACTIONNN", "CAUGHTTTTT");
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			
			for(int widgetID: appWidgetIds){				
				 Intent alarmIntent = new Intent(context, CurrentTimeUpdateService.class);
				 alarmIntent.putExtra("Update Flag", true);
				 context.startService(alarmIntent); 
			}			
		}
		// Alarms do not survive a reboot, so after boot the widgets are rebuilt by
		// AfterRebootService and the hourly refresh alarm is scheduled again.
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
		
		final Intent toUpdateWidgetAfterReboot=new Intent(context,AfterRebootService.class);
		context.startService(toUpdateWidgetAfterReboot);

		 PendingIntent serviceForUpdatingWidgets=null;
		 final Intent intentForService=new Intent(context,SingleDayWidgetAutoRefreshService.class);
		 AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);		 
		 Calendar TIME = Calendar.getInstance();
		   TIME.set(Calendar.MINUTE, 0);
		   TIME.set(Calendar.SECOND, 0);
		   TIME.set(Calendar.MILLISECOND, 0); 

		   long interval = 1000 * 60 * 60;	   // Over 60 minutes service will be intiated
		   
		   if(null==serviceForUpdatingWidgets){
				serviceForUpdatingWidgets=PendingIntent.getService(context, 0, intentForService, PendingIntent.FLAG_CANCEL_CURRENT);
			}
		   
		   // First run one hour after the boot broadcast (now + 3 600 000 ms), then every hour
		   // after that.
		   alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+1000*60*60, interval,serviceForUpdatingWidgets);		  
		}
		// A locale change starts one language update per widget id so each widget's text is
		// redrawn.
		if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			for (int appWidgetID : appWidgetIds) {
				Intent localeChangeIntent = new Intent(context, LanguageUpdateWidgetService.class);
				localeChangeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
				Log.i(context.toString(), "Updating the 1day widget");
				context.startService(localeChangeIntent);
			}		  
		}		
		// Only a broadcast that reports an active connected network triggers a refresh, and the
		// service is started once, not once per widget.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {			
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED){				
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
				
				final Intent connectivityIntent=new Intent(context,SingleDayWidgetAutoRefreshService.class);
				context.startService(connectivityIntent);	
			} else {
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY , Boolean.FALSE);
			}
		}
		// From here on, the branches form one if/else chain, so at most one of the deletion,
		// modify, temperature and refresh cases runs for an intent.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			final Intent deleteIntent = new Intent(context, DeleteWidgetService.class);
			deleteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
			// DeleteWidgetService is started even when the id is INVALID_APPWIDGET_ID; only the
			// onDeleted call is guarded.
			context.startService(deleteIntent);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			    this.onDeleted(context, new int[] { appWidgetId });
			}
		}    
		else if (intent.getAction().equals(ACTION_MODIFY_WIDGET)) {
			
			int wid= 0;
			 try{
			// A missing or non-numeric "widget_id" makes parseInt throw NumberFormatException,
			// which is swallowed, so wid stays 0.
			wid = Integer.parseInt(intent.getStringExtra("widget_id"));
			 }catch(NumberFormatException ex){}
			Intent intentShowList = new Intent(context, ShowCityList.class);
			intentShowList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			// NEW_TASK is needed because a broadcast receiver's context is not an Activity.
			intentShowList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(intentShowList);
		}		
		else if(intent.getAction().equals(ACTION_TEMPERATURE_CONVERSION)){
			
			String temp = null;
			String high = null;
        	String low = null;
        	int id = 0;
        	try{
        	// The "msg", "high" and "low" strings are passed on under the keys "temp", "high" and
        	// "low"; missing extras are passed on as null, and a missing "id" gives 0.
        	temp = intent.getStringExtra("msg");
        	high = intent.getStringExtra("high");
        	low = intent.getStringExtra("low");
        	id = intent.getIntExtra("id",0);
        	}catch(NullPointerException ex){}
			Intent tempIntent = new Intent(context,TempFormatService.class);
			tempIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,id);
			tempIntent.putExtra("temp",temp);
	        tempIntent.putExtra("high",high);
	        tempIntent.putExtra("low",low);		
	        context.startService(tempIntent);
		}
	    else if(intent.getAction().equals(ACTION_REFRESH_WIDGET)){
	    	 int ref_id = 0;
	    	 try{
	     	// The single-day refresh reads its widget id from "ref_id", whereas the three-day
	     	// provider reads "id".
	     	ref_id = intent.getIntExtra("ref_id", 0);
	     	 }catch(NullPointerException ex){}
			Intent update_widget = new Intent(context,UpdateWidgetService.class);
			update_widget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,ref_id); 
			context.startService(update_widget);
		}
		// The superclass routes standard widget broadcasts to onUpdate, onEnabled, onDisabled and
		// onDeleted, so the scheduling above depends on this call.
		super.onReceive(context, intent);
	}
	/**
	 * Adds nothing to the superclass behaviour.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
}
