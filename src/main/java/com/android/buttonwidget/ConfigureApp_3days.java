/*
 * Configures the three days weather widget from the device's current position. When offline,
 * allBeginingWork fills the widget from the cached "curr_loc" data; when online, it polls the
 * location every 30,050 ms until a fix arrives and then runs UpdateCityweather. That task's
 * background step, UpdateMethod, only stores the downloaded feed in the cacheContent field.
 * onPostExecute checks that field on the UI thread, updates the widget, starts the day time update
 * service and schedules an hourly refresh before finishing. LocationNotFound blanks the widget,
 * schedules the same hourly refresh and finishes.
 */
package com.android.buttonwidget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.service.DayTimeUpdateThreeDaysService;
import com.android.service.ThreeDaysWidgetAutoRefreshService;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweatherchannel.R;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * The configuration screen for the three days widget.
 * This class implements the GPS functionality for three days widget.
 */

public class ConfigureApp_3days<T> extends Activity {

	/**
	 * Left at 0, not INVALID_APPWIDGET_ID, when the launching intent carries no extras.
	 */
	int mAppWidgetId;
	/**
	 * The activity itself, used as the Context for helper calls and dialogs.
	 */
	Context c;
	String currntDate;
	String currntTime;
	String tempInfo;
	FileOutputStream fos;

	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	public static String ACTION_TEMPERATURE_CONVERSION = "ActionReceiverWidget";
	public static int MY_REQUEST_ID = 123;
	public static final String ACTION_REFRESH_WIDGET = "RefreshCurrentWidget";
	public static final String ACTION_MODIFY_WIDGET = "ModifyCurrentWidget";
	public static final String ACTION_MODIFY_WIDGET_DAY1 = "ModifyDay1Widget";
	public static final String ACTION_MODIFY_WIDGET_DAY2 = "ModifyDay2Widget";
	public static final String ACTION_MODIFY_WIDGET_DAY3 = "ModifyDay3Widget";
	
	RemoteViews remoteViews;
	String widgetId;
	String[] cities = new String[1186];
	String[] field = new String[20];
	public static String citylist[][] = new String[1186][10];
	String list[][] = new String[1186][10];
	String CityName = "NOCITY";
	int row, col,a;
	String countryList[] = new String[1186];
	String country = "";
	String baseUrl = "http://free.worldweatheronline.com/feed/weather.ashx?q=";
	String rear_Url = "&format=xml&num_of_days=5&key=YOUR_API_KEY";
	String cityName;
	String temperature;
	Context context;
	String descInfo1 = "clear";
	String currentCondition = "default";
	AlertDialog alert = null;
	StringBuilder  DataToSave = new StringBuilder();
	/**
	 * Shown by allBeginingWork during the search and dismissed in the fetched branch or in
	 * LocationNotFound; the download task has its own dialog.
	 */
	ProgressDialog dialog;
	String ExactPlc = null;
	/**
	 * Filled by UpdateMethod on the worker thread and read by onPostExecute for WidgetUpdate,
	 * together with longitude.
	 */
	String latitude;
	String longitude;
	/**
	 * Set by the settings dialog's Yes button so that onResume restarts the search once the user
	 * returns.
	 */
	boolean isReadyToEnableGPS = false;
    /**
     * The queued retry; it is kept so the other branches and onDestroy can remove it.
     */
    Runnable mRunnable;
	Handler mHandler =new Handler();
	Button button;
	EditText search_text;
	EditText ET_search;
	TextView TV_Temp;
	String line=null;
	/**
	 * Written by UpdateMethod on the worker thread and read in onPostExecute, where AsyncTask
	 * makes the background write visible. It stays null if the lookup failed before the download.
	 */
	String cacheContent = null;
	Boolean isTimeOut;
	
	@Override
	public void onCreate(Bundle icicle) 
	{

		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reporting cancellation first means that leaving the screen before any other result is
		// set tells the widget host the configuration was cancelled.
		setResult(RESULT_CANCELED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		c = this;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) 
		{
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		widgetId = Integer.toString(mAppWidgetId);
		
		// Created before allBeginingWork needs it for the search message.
		dialog = new ProgressDialog(this);
		allBeginingWork();
	}
	
	
	/**
	 * Alert Dialog for GPS Settings.
	 * 
	 * @param context
	 * 
	 * It shows the alert dialog box asking the user to enable GPS.
	 * Takes user to settings of phone directly.
	 */
	private void showSettingsAlert(final Context context) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(context.getString(R.string.GPS_Settings));
		alertDialog.setMessage(context.getString(R.string.GPS_Unavailable_Msg));
		// Opens the location settings and sets the flag. Dismissing does not fire the cancel
		// listener, so the activity waits for onResume.
		alertDialog.setPositiveButton(context.getString(R.string.Set_YesButton), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
				isReadyToEnableGPS = true;
				dialog.dismiss();
			}
		});

		// cancel() fires the cancel listener below, so declining ends in LocationNotFound.
		alertDialog.setNegativeButton(context.getString(R.string.Set_NoButton), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				isReadyToEnableGPS = false;
			}
		});

		// Reached by the No button or by backing out, and ends the configuration through
		// LocationNotFound.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				LocationNotFound();

			}
		});

		 alertDialog.show();					
	}
	
	
	/**
	 * Starting point of the configuration.
	 * First it finds the location of the device and
	 * then fetches the weather for it.
	 */
	private void allBeginingWork()
	{
		/*
		 * Check for connection with the internet.
		 * Without a connection the cached current location data is used;
		 * if there is none, an alert is shown.
		 */

		boolean connect = AllMethodsClass.checkInternetConnection(c);
		
		if (connect) 
		{
			String wait_message = getResources().getString(R.string.Location_Find);
			dialog.setMessage(wait_message);
			dialog.setTitle("");
			dialog.show();
			
			// One of four outcomes: fetched, still searching, GPS unable to fix a position, or
			// anything else, which is treated as location switched off.
			AllMethodsClass.LocationStatus locStat=AllMethodsClass.fetchCurrentLatLong(c);
			if(locStat.equals(AllMethodsClass.LocationStatus.LocationFetched)){
				// Removes any retry left from an earlier searching round before the download
				// starts.
				mHandler.removeCallbacks(mRunnable);
				dialog.dismiss();
				
				new UpdateCityweather().execute();
			}
			else if(locStat.equals(AllMethodsClass.LocationStatus.LocationSearching)){
				// Tries again after 30,050 ms, about 30 seconds, with the progress dialog still
				// showing; the connection is checked again each round.
				mHandler.postDelayed(mRunnable = new Runnable() {
		            public void run() {
		            	allBeginingWork();
		            } }, 30050);
			}
			else if(locStat.equals(AllMethodsClass.LocationStatus.GPSUnableToFetchLocation)){
				mHandler.removeCallbacks(mRunnable);
				LocationNotFound();
			}
			else{
				mHandler.removeCallbacks(mRunnable);
				// Any other status offers the location settings through the alert.
				showSettingsAlert(ConfigureApp_3days.this);			
			}
		} 
		else 
		{
				ExactPlc="curr_loc";
				String selected_city = AllMethodsClass.fetchFromCentralCache(ExactPlc,
						c, mAppWidgetId);
				// A cache hit fills all three days and closes the screen at once; a parse failure
				// is only logged, and the screen still finishes.
				if (selected_city != null)
				{
					try{
						AllMethodsClass.parseTokens_3days(selected_city, c, mAppWidgetId);
					}catch(Exception e){
						e.printStackTrace();
					}
					finish();
				} 
				else 
				{
					AlertDialog alertDialog = new AlertDialog.Builder(c).create();
					alertDialog.setTitle(R.string.Error_Msg);
					alertDialog.setMessage(getString(R.string.No_ConnMsg));
					// With no cache and no connection, the OK button leaves the widget showing
					// blank data.
					alertDialog.setButton(getString(R.string.ok),new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							AllMethodsClass.updateWidgetWithBlankData(c, mAppWidgetId);
						}
					});
					alertDialog.show();
				} 
		}
	}
	
	/**
	 * Finds the place for the latitude and longitude fetched through GPS
	 * and downloads its weather into cacheContent.
	 */
	public void UpdateMethod() 
	{
		

		try 
		{
			String currentLoactionDetails=AllMethodsClass.fetchCurrentLocFromLatLong();
			// Expects three '!'-separated parts, so "51.5!-0.1!Someplace" gives latitude,
			// longitude and ExactPlc; with fewer parts nextToken throws into the catch below.
			StringTokenizer locToken = new StringTokenizer(currentLoactionDetails, "!");
			latitude = locToken.nextToken();
			longitude =locToken.nextToken();
			ExactPlc = locToken.nextToken();
			
			XMLFeedParser feedParser = new XMLFeedParser();
			// Only downloads here; the failure markers are checked later in onPostExecute on the
			// UI thread, so no toast there needs runOnUiThread.
			cacheContent = feedParser.getWeatherForCurrentLocation(
					latitude, longitude, ExactPlc,null);
		
		} 
		catch (Exception e) 
		{
			/*
			 * The place for the current location could not be found:
			 * tell the user and blank the widget.
			 */
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.No_Place), Toast.LENGTH_LONG).show();
				}
			});

			// Called from the worker thread; because the failure comes before the download assigns
			// cacheContent, it stays null and onPostExecute skips the widget update.
			AllMethodsClass.updateWidgetWithBlankData(c, mAppWidgetId);

			e.printStackTrace();
		}

	}
	
	/**
	 * Updates the widget with blank data and
	 * schedules its refresh every hour.
	 */
	private void LocationNotFound()
	{
		
		// Dismisses the search dialog; it may already be closed, as when the settings dialog was
		// cancelled.
		dialog.dismiss();

		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.No_Place), Toast.LENGTH_LONG).show();
		
		AllMethodsClass.updateWidgetWithBlankData(c, mAppWidgetId);	
		
		int FLAG = 0;

		PendingIntent pendingIntent = null;

		Intent intentForService = new Intent(this, ThreeDaysWidgetAutoRefreshService.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		Calendar TIME = Calendar.getInstance();
		TIME.set(Calendar.MINUTE, 0);
		TIME.set(Calendar.SECOND, 0);
		TIME.set(Calendar.MILLISECOND, 0);

		if (FLAG == 0) 
		{
			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service with request
			// code 0 before creating this one.
			pendingIntent = PendingIntent.getService(this, 0, intentForService,
			PendingIntent.FLAG_CANCEL_CURRENT);
		}

		// RTC alarms do not wake the device; the first run is 3,600,000 ms (one hour) from now and
		// repeats at that interval.
		alarmManager.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + (1000 * 60 * 60),
				1000 * 60 * 60, pendingIntent);

		finish();
	}
	
	@Override
	public void onResume() 
	{
		// onResume also runs after onCreate, but the flag is true only after the Yes button, and
		// it is cleared first so that each settings visit restarts the search once.
		if(isReadyToEnableGPS)
		{
			isReadyToEnableGPS = false;
			allBeginingWork();
		}
		
		super.onResume();
	}
	
	 @Override
	    public void onDestroy() {
	    	// Keeps a queued retry from calling allBeginingWork after the activity is destroyed.
	    	mHandler.removeCallbacks(mRunnable); 
	    	super.onDestroy();
	    }
	
	 

	private class UpdateCityweather extends AsyncTask<String, Void, Void>
	{
		
		/**
		 * Shadows the activity's dialog field and shows the wait message only while the download
		 * runs.
		 */
		ProgressDialog dialog = new ProgressDialog(ConfigureApp_3days.this);

		@Override
		protected void onPreExecute() 
		{
			String wait_message = getResources().getString(R.string.Wait_Message);
			dialog.setMessage(wait_message);
			dialog.setTitle("");
			dialog.show();
			
			
		}


		@Override
		protected Void doInBackground(String... params) 
		{
			
			// Runs off the UI thread and only fills latitude, longitude, ExactPlc and
			// cacheContent.
			UpdateMethod();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A null value means UpdateMethod failed before the download and has already shown a
			// toast and blanked the widget.
			if (cacheContent == null)
			{
				// UpdateMethod already reported the failure
			}
			else if (cacheContent.equalsIgnoreCase("TIMEOUT")||cacheContent.equalsIgnoreCase("ANEXCEPTION")||cacheContent.equalsIgnoreCase("PARSERPROBLEM")||cacheContent.equalsIgnoreCase("NETWORKPROBLEM")) 
			{
				// One of the four failure markers from the feed: only a toast is shown, and the
				// widget keeps what it had.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.Connection_TimeOut), Toast.LENGTH_LONG).show();
			} 
			else 
			{
				
				// Reduces the raw feed to the widget data before it is pushed and parsed.
				cacheContent = AllMethodsClass.getWeatherDataForWidgets(cacheContent);
				// The leading '!' matches the token separator; "curr_loc" without it is the key
				// that the offline branch of allBeginingWork reads from the cache.
				String StringForRefresh = "!CURRENT LOCATION";
				String StringForCache = "!curr_loc";
				
				AllMethodsClass.WidgetUpdate(cacheContent, c, mAppWidgetId,
						StringForRefresh, StringForCache, latitude, longitude);
				
					try{
						// Parse failures are only logged, and the refresh scheduling below still
						// runs.
						AllMethodsClass.parseTokens_3days(cacheContent, c, mAppWidgetId);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Wrapped because the dialog's window may already be gone; the exception is ignored.
			try 
			{		dialog.dismiss();
			dialog = null;
			} catch (Exception e) {

			}
			
			// Started after every run, success or failure, alongside the hourly refresh alarm
			// below.
			Intent dayTimeUpdate = new Intent(ConfigureApp_3days.this, DayTimeUpdateThreeDaysService.class);
            startService(dayTimeUpdate);
            
			int FLAG = 0;
			PendingIntent pendingIntent = null;
			Intent intentForService = new Intent(ConfigureApp_3days.this, ThreeDaysWidgetAutoRefreshService.class);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

			Calendar TIME = Calendar.getInstance();
			TIME.set(Calendar.MINUTE, 0);
			TIME.set(Calendar.SECOND, 0);
			TIME.set(Calendar.MILLISECOND, 0);

			if (FLAG == 0) {
				// FLAG_CANCEL_CURRENT replaces any PendingIntent left for this service with
				// request code 0.
				pendingIntent = PendingIntent.getService(ConfigureApp_3days.this, 0, intentForService,
				PendingIntent.FLAG_CANCEL_CURRENT);
			}

			// First run one hour ahead (1000*60*60 = 3,600,000 ms), then every hour, on the
			// non-waking RTC clock.
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()
					+ (1000 * 60 * 60), 1000 * 60 * 60, pendingIntent);

			finish();
		}

		

	}
	
	
	
	
}
