/*
 * Keeps every three-day widget's time-of-day label (Night, Morning, Afternoon or Evening) in step
 * with the clock, and schedules the service to run again at the next label boundary. For each
 * widget id it reads the first line of the file named after that id. The current-location marker
 * sends it to the central cache record. Any other text except BLANK DATA is taken as the stored
 * record. Anything else blanks the widget. The label is written into the record's third field, the
 * record is normalized and stored through AllMethodsClass, and the widget is redrawn from it.
 */
package com.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.buttonwidget.AllMethodsClass;
import com.android.buttonwidget.BobsWidget_3days;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DayTimeUpdateThreeDaysService extends Service {

	AppWidgetManager widgetManager, appWidgetManager;
	ComponentName thisWidget;
	int[] widgetIds;
	/**
	 * Shared with fetchDayTime; both reassign it from zoneId, so it reflects the zone of the
	 * widget being handled at that moment.
	 */
	DateTime datetime;
	String zoneId;
	private final static String RESULT_OK = null;
	SharedPreferences preferencesMemory;
	/**
	 * contents_updated holds the record after the label swap and dayTime the label chosen for the
	 * current hour; both are overwritten for each widget.
	 */
	String contents_updated, dayTime;
	Boolean flag = false;
	RemoteViews remoteViews;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStart(intent, startId);
		Log.e(toString(),"Time refreshed");
		flag = intent.getBooleanExtra("Update Flag", false);
		Log.e("THE FLAGGG is :", "" + flag);
		
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		thisWidget =  new ComponentName(getApplicationContext(), BobsWidget_3days.class);
		// Only BobsWidget_3days instances are listed; with none placed, the loop never runs and no
		// alarm is set.
		widgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(thisWidget);
		preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent serviceIntent = new Intent(getApplicationContext(),getClass());
		// One PendingIntent is built before the loop, and each alarmManager.set with it replaces
		// the alarm already set for it, so the widget handled last decides when the service next
		// runs.
		PendingIntent serviceForUpdatingWidgets = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		for (int counter = 0; counter < widgetIds.length; counter++)
		{
			// Empty string when no zone was saved for this widget id.
			zoneId = preferencesMemory.getString("zoneId_"+widgetIds[counter],"");
			String Id = String.valueOf(widgetIds[counter]);
			File direc = getFilesDir();
			File f1 = new File(direc,Id);
			if(f1.exists())
	         {
				 InputStreamReader ISR = null;
				 BufferedReader BR = null;
				 String contents, selected_city;
				try
				{
					ISR = new InputStreamReader((openFileInput(Id)));
					BR = new BufferedReader(ISR);
					// Only the first line is read; it is either a marker or the whole stored
					// record.
					contents = BR.readLine();							
					BR.close();
					
					if (contents != null && contents.equalsIgnoreCase("!CURRENT LOCATION"))
					{
						String ExactPlc = "!curr_loc";
						selected_city = AllMethodsClass.fetchFromCentralCache(ExactPlc, getApplicationContext(), widgetIds[counter]);
						Log.e("Contentssssss", String.valueOf(selected_city));
						if(selected_city != null)
						{
							String lat = null;
							String lon = null;
							// This branch uses the device's own clock and zone, not the saved
							// zoneId.
							Calendar calendar = Calendar.getInstance();
							int hour = calendar.get(Calendar.HOUR_OF_DAY);
							GregorianCalendar cal = null;
							// Hours 0-4 give Night, 5-11 Morning, 12-15 Afternoon, 16-18 Evening
							// and 19-23 Night, and the alarm goes at the start of the next band;
							// e.g. hour 14 gives Afternoon and an alarm at 16:00 today.
							if(hour < 5) {
								dayTime = "Night";
								cal = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),5,0,0);
							}
							else if(hour >= 5 && hour < 12) {
								dayTime = "Morning";
								cal = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),12,0,0);
							}
							else if(hour >= 12 && hour < 16) {
								dayTime = "Afternoon";
								cal = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),16,0,0);
							}
							else if(hour >= 16 && hour < 19) {
								dayTime = "Evening";
								cal = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),19,0,0);
							}
							else if(hour >= 19) {
								dayTime = "Night";
								// Day of month plus one relies on GregorianCalendar's default
								// lenient mode, so the last day of a month rolls into the next;
								// e.g. at 21:00 the alarm is 05:00 tomorrow.
								cal = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)+1,5,0,0);
							}
							alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), serviceForUpdatingWidgets);
							// token 2 holds the time-of-day label, tokens 20 and 21 the coordinates
							StringTokenizer token = new StringTokenizer(selected_city,"!");
							// nextToken throws if the record has fewer than 22 non-empty fields;
							// the outer catch then skips this widget without redrawing it.
							for(int i = 0 ; i < 22 ; i++)
							{
								String val = token.nextToken();
								if(i == 2)
									contents_updated = selected_city.replaceFirst("!" + val + "!", "!" + dayTime + "!");
								if(i == 20)
									lat = val;
								if(i == 21)
									lon = val;							
							}
							selected_city = AllMethodsClass.getWeatherDataForWidgets(contents_updated);
							// Stores the refreshed record as the current-location entry with its
							// coordinates, then parseTokens_3days draws it.
							AllMethodsClass.WidgetUpdate(selected_city,getApplicationContext(), widgetIds[counter],"!CURRENT LOCATION",ExactPlc,lat,lon);							
							AllMethodsClass.parseTokens_3days(selected_city,getApplicationContext(),widgetIds[counter]);							
						}
					}
					else if(contents != null && !contents.equalsIgnoreCase("BLANK DATA"))
					{
						// The hour comes from the widget's saved zone: fetchDayTime gives HH:mm
						// and the part before ':' is parsed, e.g. '07:30' gives 7 and Morning. An
						// empty result makes nextToken throw, caught below.
						String time = fetchDayTime();
						int hour = Integer.parseInt((new StringTokenizer(time,":")).nextToken());
						GregorianCalendar cal = null;
						// Joda months run 1-12 and GregorianCalendar months 0-11, hence the minus
						// one in each constructor below.
						datetime = new DateTime(DateTimeZone.forID(zoneId));
						if(hour < 5) {
							dayTime = "Night";
							cal = new GregorianCalendar(datetime.getYear(),datetime.getMonthOfYear() - 1,datetime.getDayOfMonth(),5,0,0);
						}
						else if(hour >= 5 && hour < 12) {
							dayTime = "Morning";
							cal = new GregorianCalendar(datetime.getYear(),datetime.getMonthOfYear() - 1,datetime.getDayOfMonth(),12,0,0);	
						}
						else if(hour >= 12 && hour < 16) {
							dayTime = "Afternoon";
							cal = new GregorianCalendar(datetime.getYear(),datetime.getMonthOfYear() - 1,datetime.getDayOfMonth(),16,0,0);
						}
						else if(hour >= 16 && hour < 19) {
							dayTime = "Evening";
							cal = new GregorianCalendar(datetime.getYear(),datetime.getMonthOfYear() - 1,datetime.getDayOfMonth(),19,0,0);
						}
						else if(hour >= 19) {
							dayTime = "Night";
							cal = new GregorianCalendar(datetime.getYear(),datetime.getMonthOfYear() - 1,datetime.getDayOfMonth()+1,5,0,0);
						}
						// The zone is set before getTimeInMillis, so the boundary hour is read as
						// wall-clock time in the widget's zone rather than the device's.
						cal.setTimeZone(TimeZone.getTimeZone(zoneId));
						alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), serviceForUpdatingWidgets);
						
						StringTokenizer token = new StringTokenizer(contents,"!");
						// Only the first three tokens are needed here, so the record needs at
						// least three non-empty fields.
						for(int i = 0 ; i < 3 ; i++)
						{
							String val = token.nextToken();
							if(i == 2)
								contents_updated = contents.replaceFirst("!" + val + "!", "!" + dayTime + "!");
						}
	
						String contents1 = AllMethodsClass.getWeatherDataForWidgets(contents_updated);
						// The record itself goes in as the location argument, and place and
						// coordinates are empty, unlike the current-location branch.
						AllMethodsClass.WidgetUpdate(contents1,getApplicationContext(), widgetIds[counter],contents1,"","","");
						AllMethodsClass.parseTokens_3days(contents1, getApplicationContext(), widgetIds[counter]);
					}
					else
					{

						// Reached for a null first line or the BLANK DATA marker.
						AllMethodsClass.updateWidgetWithBlankData(getApplicationContext(), widgetIds[counter]);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
	         }
			else
			{ 
				AllMethodsClass.updateWidgetWithBlankData(getApplicationContext(), widgetIds[counter]);
			}
		}
		// START_NOT_STICKY means a killed service is not restarted by the system; the alarm set
		// above starts it again.
		stopSelf();
		return START_NOT_STICKY;
	}
	
	/**
	 * Formats the present time in the widget's zone as 24-hour HH:mm; any exception leaves the
	 * empty string as the result.
	 */
	private String fetchDayTime() {
		datetime = new DateTime(DateTimeZone.forID(zoneId));
		String timeText = "";
		try {
		String timeFormat = "HH:mm"; //24 HR. format
		DateTimeFormatter timeFormatter = DateTimeFormat.forPattern(timeFormat);
		timeText = timeFormatter.print(datetime);
		Log.i("Time :",timeText);
		} catch (Exception e) {}
		return timeText;
	} 


}
