/*
 * Configures the single day weather widget from the device's current position. onCreate reads the
 * widget id and calls allBeginingWork. When offline, allBeginingWork fills the widget from the
 * cached current location data; when online, it polls the location every 30,050 ms until a fix
 * arrives and then runs UpdateCityweather. That task calls UpdateMethod off the UI thread to look
 * up the place and its weather and push them to the widget, then schedules an hourly refresh
 * service and finishes the activity. LocationNotFound is the shared failure exit, and the settings
 * dialog together with onResume restarts the search after the user visits the location settings.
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
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import com.android.service.SingleDayWidgetAutoRefreshService;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweatherchannel.R;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * The configuration screen for the single day widget.
 * It finds the current location through GPS and updates the widget with its weather.
 */
public class ConfigureApp<T> extends Activity {

	
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	public static String ACTION_TEMPERATURE_CONVERSION = "ActionReceiverWidget";
	Context context;
	String baseUrl = "http://free.worldweatheronline.com/feed/weather.ashx?q=";
	String rear_Url = "&format=xml&num_of_days=5&key=YOUR_API_KEY";
	public static final String ACTION_REFRESH_WIDGET = "RefreshCurrentWidget";
	public static final String ACTION_MODIFY_WIDGET = "ModifyCurrentWidget";
	String widgetId;
	
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent has no extras; onCreate copies it into
	 * widgetId as text, so 17 becomes "17".
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	ProgressDialog dialog;
	
	Boolean isTimeOut;
	Boolean temp_unit_saved;
	int timeOutFlag;
	String ExactPlc = null;
	String latitude;
	String longitude = "a";
	String lat = "a";
	String lon = "b";
	
    /**
     * Holds the retry posted by allBeginingWork, so removeCallbacks in the later branches and in
     * onDestroy can cancel it; it is null until the first retry is posted.
     */
    Runnable mRunnable;

	/**
	 * Set when the user accepts the settings dialog, so onResume knows to search again once they
	 * come back.
	 */
	boolean isReadyToEnableGPS = false;
	/**
	 * Created while the activity is constructed on the UI thread, so the posted retries run on the
	 * UI thread.
	 */
	Handler mHandler =new Handler();
	boolean SearchedTheLocation = false;
	
	
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		// Window features must be requested before any content is set, which is why this follows
		// super.onCreate directly.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Reporting cancellation first means that leaving the screen before any other result is
		// set tells the widget host the configuration was cancelled.
		setResult(RESULT_CANCELED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Kept as the Context passed to the helper methods and dialogs below.
		context = this;
		

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) 
		{
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		widgetId = Integer.toString(mAppWidgetId);

		// Created before allBeginingWork, which shows it during the location search; the fetched
		// branch or LocationNotFound dismisses it.
		dialog = new ProgressDialog(this);
		allBeginingWork();
	}
	
	
	/**
	 * Alert Dialog for GPS Settings.
	 * It shows the alert dialog box asking the user to enable GPS.
	 * Takes user to settings of phone directly.
	 * 
	 * @param context
	 */
	private void showSettingsAlert(final Context context) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(context.getString(R.string.GPS_Settings));
		alertDialog.setMessage(context.getString(R.string.GPS_Unavailable_Msg));
		// Opens the system location settings and sets isReadyToEnableGPS. Dismissing rather than
		// cancelling leaves the cancel listener unfired, so the activity stays open and onResume
		// restarts the search on return.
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

		// Cancelling the dialog fires the cancel listener below, so declining ends in
		// LocationNotFound.
		alertDialog.setNegativeButton(context.getString(R.string.Set_NoButton), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				isReadyToEnableGPS = false;
			}
		});

		// Reached both by the No button and by backing out of the dialog, and each way ends the
		// configuration through LocationNotFound.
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
	 * then fetches the weather for it. Without a connection
	 * the cached current location data is used.
	 */
	private void allBeginingWork()
	{
		// When offline, the widget is filled from data cached under the key "curr_loc"; when
		// online, the location lookup runs.
		boolean connect = AllMethodsClass.checkInternetConnection(context);
		
		
		if (!connect) 
		{
			ExactPlc="curr_loc";
			String selected_city = AllMethodsClass.fetchFromCentralCache(ExactPlc,
					context, mAppWidgetId);
			// A cache hit fills the widget and closes the screen at once; a parse failure is only
			// logged, and the screen still finishes.
			if (selected_city != null) 
			{
				try{
					AllMethodsClass.parseTokens(selected_city, context,
							mAppWidgetId);
				}catch(Exception e){
					e.printStackTrace();
				}
				finish();
			} 
			else 
			{
				// With no cache and no connection, the OK button marks the widget as having no
				// location data.
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(R.string.Error_Msg);
				alertDialog.setMessage(getApplicationContext().getString(R.string.No_ConnMsg));
				alertDialog.setButton(getApplicationContext().getString(R.string.ok),new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						AllMethodsClass.noLocationData(context, mAppWidgetId);
					}
				});
				alertDialog.show();
			} 
		} 
		else 
		{
			try 
			{
				
				String wait_message = getResources().getString(R.string.Location_Find);
				dialog.setMessage(wait_message);
				dialog.setTitle("");
				dialog.show();
				
				// The status selects one of four outcomes: fetched, still searching, GPS unable to
				// fix a position, or anything else, which is treated as location being switched
				// off.
				AllMethodsClass.LocationStatus locStat=AllMethodsClass.fetchCurrentLatLong(context);
				if(locStat.equals(AllMethodsClass.LocationStatus.LocationFetched)){
					dialog.dismiss();
					// Cancels any retry still queued from an earlier searching round before the
					// download starts.
					mHandler.removeCallbacks(mRunnable);
					new UpdateCityweather().execute();
				}
				else if(locStat.equals(AllMethodsClass.LocationStatus.LocationSearching))
				{
			        // Polls again after 30,050 ms, about 30 seconds, with the progress dialog
			        // still showing; each round also checks the connection again.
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
					// Any other status offers the user the location settings screen.
					showSettingsAlert(ConfigureApp.this);			
				}
				
			}
			catch (Exception e) 
			{
				// Any exception during the lookup is handled like a failed fix.
				LocationNotFound();
			}
		}

	}
	
	
	/**
	 * Finds the place for the latitude and longitude fetched through GPS,
	 * downloads its weather and updates the widget and the cached data.
	 */
	public void UpdateMethod() 
	{

		try 
		{
			String cacheContent=null;
			
			// Expects three '!'-separated parts, so "51.5!-0.1!Someplace" gives latitude "51.5",
			// longitude "-0.1" and ExactPlc "Someplace"; with fewer parts nextToken throws, which
			// lands in the catch below.
			String currentLocationDetails=AllMethodsClass.fetchCurrentLocFromLatLong();
			StringTokenizer locToken = new StringTokenizer(currentLocationDetails, "!");
			latitude = locToken.nextToken();
			longitude =locToken.nextToken();
			ExactPlc = locToken.nextToken();
			
			
			XMLFeedParser feedParser = new XMLFeedParser();
			// Runs on the AsyncTask's worker thread, so the network call does not block the UI.
			cacheContent = feedParser.getWeatherForCurrentLocation(latitude, longitude, ExactPlc, null);
			
			// The feed signals failure with one of these four markers in place of data; a null
			// result would make this call throw, and the outer catch would handle it.
			if (cacheContent.equalsIgnoreCase("TIMEOUT")||cacheContent.equalsIgnoreCase("ANEXCEPTION")||cacheContent.equalsIgnoreCase("PARSERPROBLEM")||cacheContent.equalsIgnoreCase("NETWORKPROBLEM")) 
			{
				AllMethodsClass.noLocationData(getApplicationContext(), mAppWidgetId);
				// Runs on a background thread, so the toast goes through the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.Connection_TimeOut), Toast.LENGTH_LONG).show();
					}
				});
			} 
			else 
			{
				
				
				/*
				 * Extracts the widget data from the weather feed.
				 */
				cacheContent = AllMethodsClass.getWeatherDataForWidgets(cacheContent);
				
				// The leading '!' matches the separator used in the token strings; "curr_loc"
				// without it is the cache key that the offline branch of allBeginingWork reads.
				String StringForRefresh = "!CURRENT LOCATION";
				String StringForCache = "!curr_loc";

				/*
				 * Updates the widgets with the new data.
				 */
				AllMethodsClass.WidgetUpdate(cacheContent, context, mAppWidgetId,
						StringForRefresh, StringForCache, latitude, longitude);

				/*
				 * Fills the widget from the weather tokens.
				 */
				try{
					AllMethodsClass.parseTokens(cacheContent, context, mAppWidgetId);
			}catch(Exception e){
				e.printStackTrace();
			}
			}
			
		} 
		catch (Exception e) 
		{
			/*
			 * The place for the current location could not be found:
			 * tell the user and mark the widget as having no location data.
			 */
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.No_Place), Toast.LENGTH_LONG).show();
				}
			});
			
			// Called directly from the worker thread, unlike the toast, which has to be posted to
			// the UI thread.
			AllMethodsClass.noLocationData(context, mAppWidgetId);
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the widget as having no location data and
	 * schedules its refresh every hour.
	 */
private void LocationNotFound()
{
		
		// Dismisses the location progress dialog; it may not be showing, as when the settings
		// dialog was cancelled.
		dialog.dismiss();

		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.No_Place), Toast.LENGTH_LONG).show();
		
		AllMethodsClass.noLocationData(context, mAppWidgetId);	

		int FLAG = 0;

		PendingIntent pendingIntent = null;

		Intent intentForService = new Intent(this, SingleDayWidgetAutoRefreshService.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		Calendar TIME = Calendar.getInstance();
		TIME.set(Calendar.MINUTE, 0);
		TIME.set(Calendar.SECOND, 0);
		TIME.set(Calendar.MILLISECOND, 0);

		if (FLAG == 0) 
		{
			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service with request
			// code 0, so the alarm below gets a fresh one.
			pendingIntent = PendingIntent.getService(this, 0, intentForService,
			PendingIntent.FLAG_CANCEL_CURRENT);
		}

		// RTC alarms do not wake the device; the first run comes one hour from now (1000*60*60 =
		// 3,600,000 ms) and repeats every 3,600,000 ms.
		alarmManager.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + (1000 * 60 * 60),
				1000 * 60 * 60, pendingIntent);

		finish();
	}

	public class UpdateCityweather extends AsyncTask<String, Void, Void>
	{
		/**
		 * Shadows the activity's own dialog field and shows the wait message only while the
		 * download runs.
		 */
		ProgressDialog dialog = new ProgressDialog(ConfigureApp.this);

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
			
			// Runs on a background thread; UpdateMethod posts its own toasts to the UI thread.
			UpdateMethod();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			
			// Wrapped because the dialog's window may already be gone when the task ends; the
			// exception is ignored.
			try 
			{		dialog.dismiss();
			dialog = null;
			} catch (Exception e) {

			}
			// The hourly refresh is scheduled the same way as in LocationNotFound, whether
			// UpdateMethod succeeded or failed.
			int FLAG = 0;

			PendingIntent pendingIntent = null;

			Intent intentForService = new Intent(ConfigureApp.this, SingleDayWidgetAutoRefreshService.class);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

			Calendar TIME = Calendar.getInstance();
			TIME.set(Calendar.MINUTE, 0);
			TIME.set(Calendar.SECOND, 0);
			TIME.set(Calendar.MILLISECOND, 0);

			if (FLAG == 0) {
				pendingIntent = PendingIntent.getService(ConfigureApp.this, 0, intentForService,
				PendingIntent.FLAG_CANCEL_CURRENT);
			}

			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()
					+ (1000 * 60 * 60), 1000 * 60 * 60, pendingIntent);

			finish();
		}

		

	}
	
	
	@Override
	public void onResume() 
	{

		// onResume also runs right after onCreate, but the flag is true only after the Yes button,
		// and clearing it first gives one new search per settings visit.
		if(isReadyToEnableGPS)
		{
			isReadyToEnableGPS = false;
			allBeginingWork();
		}
		super.onResume();
	}
	
	 @Override
	    public void onDestroy() {
	    	// Stops a queued retry from calling allBeginingWork after the activity is gone.
	    	mHandler.removeCallbacks(mRunnable); 
	    	super.onDestroy();
	    }
}
