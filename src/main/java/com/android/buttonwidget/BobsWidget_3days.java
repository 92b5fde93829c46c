/*
 * Three-day widget provider that, like the single-day one, turns system broadcasts and widget
 * button actions into starts of background services or of a city list screen. onEnabled starts
 * DayTimeUpdateThreeDaysService directly instead of scheduling an alarm here, and onDisabled
 * cancels up to three alarms: a CLOCK_WIDGET_UPDATE broadcast, the hourly
 * ThreeDaysWidgetAutoRefreshService alarm set after boot, and a DayTimeUpdateThreeDaysService
 * alarm. Taps on the three day panels go to ThreeDaysWidgetViewChange with a flag naming the day.
 * The broadcast checks run as separate ifs up to the modify action, and only the day, temperature
 * and refresh cases are chained with else.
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

import com.android.service.AfterRebootThreeDaysWidgetService;
import com.android.service.DayTimeUpdateThreeDaysService;
import com.android.service.DeleteWidgetService;
import com.android.service.LanguageUpdateThreeDaysWidgetService;
import com.android.service.ThreeDaysTempFormatService;
import com.android.service.ThreeDaysWidgetAutoRefreshService;
import com.android.service.ThreeDaysWidgetViewChange;
import com.android.service.UpdateThreeDaysWidgetService;

import java.util.Calendar;

/**
 * The BobsWidget_3days widget's AppWidgetProvider.
 */
public class BobsWidget_3days extends AppWidgetProvider {
	public static final String ACTION_CURRENT_LOCATION = "LoadCurrentLocation";
	public static final String ACTION_MODIFY_WIDGET = "ModifyCurrentWidget";				
	public static final String ACTION_REFRESH_WIDGET = "RefreshCurrentWidget";
	/**
	 * Actions sent by the three day panels; each one maps to the same view-change service with a
	 * different "dayNclicked" extra.
	 */
	public static final String ACTION_MODIFY_WIDGET_DAY1 = "ModifyDay1Widget";
	public static final String ACTION_MODIFY_WIDGET_DAY2 = "ModifyDay2Widget";
	public static final String ACTION_MODIFY_WIDGET_DAY3 = "ModifyDay3Widget";
	/**
	 * Same text as the platform's APPWIDGET_UPDATE action; it is used only to build the clock-tick
	 * PendingIntent that onDisabled cancels.
	 */
	public static String CLOCK_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
	public static String ACTION_TEMPERATURE_CONVERSION="ActionReceiverWidget";
	RemoteViews views ;	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
	}
	/**
	 * Builds an implicit broadcast PendingIntent with request code 0; FLAG_UPDATE_CURRENT reuses a
	 * matching token, so cancelling the result removes any alarm set with the same action and
	 * request code.
	 */
	private PendingIntent createClockTickIntent(Context context) {
		   Intent intent = new Intent(CLOCK_WIDGET_UPDATE);
		   PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		   return pendingIntent;
		}
	@Override
	public void onEnabled(Context context) {
		// Runs when the first instance of this widget is placed; the service is started at once,
		// and any repeating schedule is left to that service.
		final Intent dayTimeUpdate = new Intent(context,DayTimeUpdateThreeDaysService.class);					
		context.startService(dayTimeUpdate);
		super.onEnabled(context);
	}
	@Override
	public void onDisabled(Context context) {  
		super.onDisabled(context);
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(createClockTickIntent(context));		
		
		Intent refreshIntent = new Intent(context, ThreeDaysWidgetAutoRefreshService.class);
		// Matches the alarm set in the boot branch below by service class and request code 0.
		PendingIntent refreshPendingIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);	
		alarm.cancel(refreshPendingIntent);
		
		Intent dayTimeIntent = new Intent(context, DayTimeUpdateThreeDaysService.class);
		// Identity of a PendingIntent depends on the package, intent and request code, not on
		// which Context object created it, so the application context still matches.
		PendingIntent dayTimePendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, dayTimeIntent, PendingIntent.FLAG_CANCEL_CURRENT);	
		alarm.cancel(dayTimePendingIntent);
	}
	// This is where you will handle button clicks and widget creation/deletion etc. etc.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		// Alarms are lost on reboot, so the widgets are rebuilt through
		// AfterRebootThreeDaysWidgetService and the hourly refresh alarm is set again.
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
		final Intent toUpdateWidgetAfterReboot=new Intent(context,AfterRebootThreeDaysWidgetService.class);
		context.startService(toUpdateWidgetAfterReboot);
		
		 PendingIntent serviceForUpdatingWidgets=null;
		 final Intent intentForService=new Intent(context,ThreeDaysWidgetAutoRefreshService.class);
		 AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);		 
		 Calendar TIME = Calendar.getInstance();
		   TIME.set(Calendar.MINUTE, 0);
		   TIME.set(Calendar.SECOND, 0);
		   TIME.set(Calendar.MILLISECOND, 0); 

		   long interval = 1000 * 60 * 60;		   
		   if(null==serviceForUpdatingWidgets){
				serviceForUpdatingWidgets=PendingIntent.getService(context, 0, intentForService, PendingIntent.FLAG_CANCEL_CURRENT);
			}
		   // First refresh one hour after boot (now + 3 600 000 ms), then every 3 600 000 ms.
		   alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+1000*60*60, interval,serviceForUpdatingWidgets);		  
		}
		if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);		
			// One language update per placed three-day widget; the log line after the loop is
			// written once, even when there are no widgets.
			for (int appWidgetID : appWidgetIds) {
				Intent localeChangeIntent = new Intent(context, LanguageUpdateThreeDaysWidgetService.class);
				localeChangeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
			    context.startService(localeChangeIntent);
			}			
			Log.i(context.toString(), "Updating the 3day widget");			
		}		
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {			
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			// Refresh runs only when the active network reports CONNECTED, and it is started once
			// for all widgets.
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED){				
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
				
				final Intent connectivityIntent=new Intent(context,ThreeDaysWidgetAutoRefreshService.class);
				context.startService(connectivityIntent);	
			} else {
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY , Boolean.FALSE);
			}
		}
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			final Intent deleteIntent = new Intent(context, DeleteWidgetService.class);
			deleteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
			// The delete service is started even for an invalid id; only the onDeleted call checks
			// it.
			context.startService(deleteIntent);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			    this.onDeleted(context, new int[] { appWidgetId });
			}
		}   		
		// This is a separate if, not an else branch, so it is tested even after the deletion case
		// above has run.
		if (intent.getAction().equals(ACTION_MODIFY_WIDGET)) {
			 int wid= 0;
			 try{
				// A null or non-numeric "widget_id" throws NumberFormatException, which is
				// swallowed, leaving wid at 0; the same holds for the three day branches below.
				wid = Integer.parseInt(intent.getStringExtra("widget_id"));
			 }catch(NumberFormatException ex){}
			Intent intentShowList = new Intent(context, ShowCityList_3days.class);
			intentShowList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			intentShowList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // NEW_TASK is needed because the activity is launched from a receiver's context.
		    context.startActivity(intentShowList);
		}		
        if (intent.getAction().equals(ACTION_MODIFY_WIDGET_DAY1)) {			
			int wid = 0;
			 try{
				wid = Integer.parseInt(intent.getStringExtra("widget_id"));
			 }catch(NumberFormatException ex){}
			Intent day1click = new Intent(context, ThreeDaysWidgetViewChange.class);
			day1click.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			// The flag is the string "true", not a boolean, so the service must read it with
			// getStringExtra.
			day1click.putExtra("day1clicked", "true");
		    context.startService(day1click);
		}		
        else if (intent.getAction().equals(ACTION_MODIFY_WIDGET_DAY2)) {
			
        	int wid = 0;
			 try{
				wid = Integer.parseInt(intent.getStringExtra("widget_id"));
			 }catch(NumberFormatException ex){}			
			Intent day2click = new Intent(context, ThreeDaysWidgetViewChange.class);
			day2click.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			day2click.putExtra("day2clicked", "true");
		    context.startService(day2click);
		}		
        else if (intent.getAction().equals(ACTION_MODIFY_WIDGET_DAY3)) {
			
        	int wid = 0;
			 try{
				wid = Integer.parseInt(intent.getStringExtra("widget_id"));
			 }catch(NumberFormatException ex){}
			
			Intent day3click = new Intent(context, ThreeDaysWidgetViewChange.class);
			day3click.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			day3click.putExtra("day3clicked", "true");
		    context.startService(day3click);
		}	
		else if(intent.getAction().equals(ACTION_TEMPERATURE_CONVERSION)){
			
			// Three main temperatures and three high/low pairs, one per day, are forwarded under
			// the same key names; any missing extra is forwarded as null.
			String tempInfo1 = null;
			String tempInfo2 = null;
			String tempInfo3 = null;
			
			String high1 = null;
			String high2 = null;
			String high3 = null;
			
        	String low1 = null ;
        	String low2 = null ;
        	String low3 = null;
        	
        	int id = 0;
        	try{
        	tempInfo1 = intent.getStringExtra("maintemp1");
        	tempInfo2 = intent.getStringExtra("maintemp2");
        	tempInfo3 = intent.getStringExtra("maintemp3");
        	
        	high1 = intent.getStringExtra("high1");
        	low1 = intent.getStringExtra("low1");	        	
        	high2 = intent.getStringExtra("high2");
        	low2 = intent.getStringExtra("low2");
        	high3 = intent.getStringExtra("high3");
        	low3 = intent.getStringExtra("low3");
        	
        	// Widget id for the format service comes from the "id" extra and defaults to 0.
        	id = intent.getIntExtra("id",0);
        	
        	}catch(NullPointerException ex){}
			Intent tempIntent = new Intent(context,ThreeDaysTempFormatService.class);
			
			tempIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,id);
			tempIntent.putExtra("maintemp1",tempInfo1);
			tempIntent.putExtra("maintemp2",tempInfo2);
			tempIntent.putExtra("maintemp3",tempInfo3);
			
	        tempIntent.putExtra("high1",high1);
	        tempIntent.putExtra("low1",low1);
			
	        tempIntent.putExtra("high2",high2);
	        tempIntent.putExtra("low2",low2);
	        tempIntent.putExtra("high3",high3);
	        tempIntent.putExtra("low3",low3);	
	        context.startService(tempIntent);
		}
	    else if(intent.getAction().equals(ACTION_REFRESH_WIDGET)){	    	
	    	int ref_id = 0;
	    	try{
	     	// Unlike the single-day provider, the refresh id is read from "id", not "ref_id"; when
	     	// it is missing, 0 is passed on.
	     	ref_id = intent.getIntExtra("id", 0);
	    	}catch(NullPointerException ex){}
			
	    	Intent update_widget = new Intent(context,UpdateThreeDaysWidgetService.class);			
			update_widget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,ref_id); 
			context.startService(update_widget);
		} 		
		// Lets the superclass dispatch standard widget broadcasts to the lifecycle callbacks,
		// including onEnabled and onDisabled above.
		super.onReceive(context, intent);
	}
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
}
