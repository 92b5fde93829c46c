/*
 * Lets the user choose the location for a three-day weather home-screen widget, either from a
 * bundled city list filtered as they type or from the device's network location. It then fetches
 * the weather, stores it in default shared preferences under keys suffixed with the widget id,
 * redraws the widget and arms a half-hourly update broadcast. onCreate reads the widget id into
 * the static appWidgetID, loads the city list, and wires the location button and list taps to one
 * of two AsyncTasks. Each task fetches in the background, saves the record, calls
 * updateThreeDayWidget, sets the activity result, then arms the alarm and finishes on the UI
 * thread. updateThreeDayWidget is static and needs only a context and widget id; it splits the
 * stored record into static fields and fills RemoteViews with temperatures, dates, images and
 * click intents.
 */
package com.valtalia.bobsweather.threedayweatherwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalia.BobsWeather.ACityRecord;
import com.valtalia.BobsWeather.BobWeatherAppActivity;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweather.common.MethodFactory;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The activity instance and its two AsyncTasks talk through fields: the tasks read the widget id,
 * the chosen city and the location string that the click handlers set just before calling
 * execute().
 */
public class ConfigureThreeDayWeatherWidget extends Activity {
	private ListView cityList;
	private ArrayList<ACityRecord> cityRecords = null;
	MyAdapter listAdapter;
	/**
	 * These strings serve as intent actions. The update action goes to
	 * ThreeDayWeatherWidgetProvider through the alarm, the city-list action reopens this activity,
	 * and the refresh, unit and day actions go to ServiceToUpdateThreeDayWeatherWidget.
	 */
	public static final String ACTION_REFRESH_WIDGET = "refreshwidget";
	public static final String ACTION_UPDATE_THREE_DAY_WIDGET = "updatethreedaywidget";
	public static final String ACTION_SHOW_CITY_LIST = "showcitylist";
	public static final String ACTION_TEMP_UNIT_CHANGED = "tempunitchanged";
	public static final String ACTION_DAY1_OF_3DAYS = "day1of3daysclicked";
	public static final String ACTION_DAY2_OF_3DAYS = "day2of3daysclicked";
	public static final String ACTION_DAY3_OF_3DAYS = "day3of3daysclicked";
	
	/**
	 * Both are replaced on every updateThreeDayWidget call, so they hold whatever the most recent
	 * widget redraw built.
	 */
	static RemoteViews remoteViews;
	static AppWidgetManager appWidgetManager;
	
	//static variables..
	static String lastKnownLocationName;
	/**
	 * Five slots per array, where index 0 is today and 1 to 4 are the following days;
	 * updateThreeDayWidget fills them from the stored record, and only indexes 0 to 2 reach the
	 * widget. Of dates, only slot 0 is written.
	 */
	static String [] dates = new String [5];
	static String [] currentTemperatureInCelcius = new String[5];
	static String [] minTemperaturesCelcius = new String[5];
	static String [] maxTemperaturesCelcius = new String[5];
	static String [] weatherCondition = new String[5];
	
	/**
	 * Filled from the tail of the stored record, in the order listed here.
	 */
	static String sunriseLocalTime;
	static String sunsetLocalTime;
	static String humidityPercentage;
	static String pressureInhPa;
	static String windSpeedInmps;
	static String windDirection;
	static String cloudsPercentage;
	static String precipitationInfo;
	
	/**
	 * Static, so it is shared with the tasks and the static update method; each launch of the
	 * activity overwrites it.
	 */
	static int appWidgetID;
	
	
	/**
	 * Set by a city-list tap and read by getRemoteLocationWeather on its background thread.
	 */
	String cityName,zoneID,countryName;
	Context context;
	/**
	 * Expected as '#'-separated latitude, longitude, place name and time zone id, as split in
	 * getCurrentLocationWeather.
	 */
	String currentLocationDetails;
	
	Button btnCurrentLocation;
	
	EditText editText;
	/**
	 * Grows alongside cityRecords while the file loads, and is then replaced by whatever list the
	 * filter last published.
	 */
	ArrayList<ACityRecord> searchResult=new ArrayList<ACityRecord>();
	AlertDialog internetUnavailabilityDialog;
	/**
	 * Holds the last record that passed the failure checks, whichever of the two tasks produced
	 * it.
	 */
	public static String weatherInformationBackUp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			context = this;
			
			Intent intent =this.getIntent();
			Bundle extras = intent.getExtras();
			String action = intent.getAction();
			// The result is cancelled until a fetch succeeds, so backing out of configuration
			// tells the widget host that setup did not complete.
			setResult(RESULT_CANCELED);
			// requestWindowFeature has to run before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.widget_city_list);
			if(extras!=null){
				// A tap on the widget's place area reopens this screen with the id as a string
				// extra; the host's configure launch passes the standard int extra instead, with
				// INVALID_APPWIDGET_ID as the fallback.
				if(action.equalsIgnoreCase(ACTION_SHOW_CITY_LIST)){
					appWidgetID =Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
				}else
				appWidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}else{
				// finish() only schedules the close, so the rest of onCreate still runs.
				finish();
			}
			Button btnCurrentLocation = (Button) findViewById(R.id.curr_loc);
			btnCurrentLocation.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					hideTheKeyboard(context,editText);
					SharedPreferences weatherInfoPreference = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = weatherInfoPreference
							.edit();
					// Per-widget flag saying the widget follows the device location; a city-list
					// tap stores false under the same key.
					editor.putBoolean("CURRENT_LOCATION" + appWidgetID, true);
					editor.commit();

					// When no location string comes back, the user sees a toast and this screen is
					// reopened in city-list mode instead of starting a fetch.
					currentLocationDetails = MethodFactory
							.fetchNetworkLocation(context);
					if (currentLocationDetails != null
							&& currentLocationDetails != "") {
						new getCurrentLocationWeather().execute();
					} else {

						try {
							Toast.makeText(context,
									context.getString(R.string.No_Place),
									Toast.LENGTH_LONG).show();
							
							// CLEAR_TOP with the city-list action and the id as a string matches
							// the branch at the top of onCreate, so the same widget id is read
							// back.
							Intent cityListIntent = new Intent(context,
									ConfigureThreeDayWeatherWidget.class);
							cityListIntent.putExtra("WIDGET_ID",
									String.valueOf(appWidgetID));
							cityListIntent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							cityListIntent.setAction(ACTION_SHOW_CITY_LIST);
							startActivity(cityListIntent);
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			});

			try {
				// The list must exist before the adapter is built, because the adapter keeps this
				// very list as its unfiltered source.
				makeRecordsForAllCities();

				cityList = (ListView) findViewById(R.id.CityList);

				// The resource argument is unused by the adapter itself because getView inflates
				// its own row layout.
				listAdapter = this.new MyAdapter(context,R.layout.widget_list_row,R.id.txtCityName,cityRecords);
				
				cityList.setAdapter(listAdapter);
				cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> av, View v, int pos,long id) {
						
						hideTheKeyboard(context,editText);
						SharedPreferences weatherInfoPreference = PreferenceManager
								.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = weatherInfoPreference
								.edit();

						editor.putBoolean("CURRENT_LOCATION" + appWidgetID,
								false);
						editor.commit();

						// getItemAtPosition goes through the adapter's getItem, so pos indexes the
						// current filtered list, not the full one.
						ACityRecord clickedItem = (ACityRecord) cityList.getItemAtPosition(pos);

						countryName=clickedItem.getCountryName();
						cityName=clickedItem.getCityName();
						zoneID=clickedItem.getTimeZoneId();					
						// The task reads cityName and zoneID from fields, so they are assigned
						// before execute().
						new getRemoteLocationWeather().execute();
		
					}
				});
				editText=(EditText) findViewById(R.id.search);
				if(editText!=null)
				{
					editText.setText("");
				}
				// Every keystroke re-runs the adapter's filter with the whole current text.
				editText.addTextChangedListener(new TextWatcher() {
					
					@Override
			       public void onTextChanged(CharSequence s, int start, int before,int count) {

							((Filterable) cityList.getAdapter()).getFilter().filter(s);					
					}

  

						@Override
					   public void afterTextChanged(Editable s) {

					   }

						@Override
					   public void beforeTextChanged(CharSequence s, int start,int count, int after) {

					   }
				});
				// Checked after the list is set up, so the dialog shows over a populated screen;
				// its OK button closes the activity.
				if(!MethodFactory.isDataConnectionAvailble(context)){
					showInternetUnavailabilityDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard using the search field's window token; any exception is printed and
	 * swallowed so a tap handler never fails here.
	 */
	private void hideTheKeyboard(Context context,EditText editText)
	{
		try{
			InputMethodManager systemService = (InputMethodManager) context.
			getSystemService(Context.INPUT_METHOD_SERVICE); 
			systemService.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * items is the list currently shown and originalItems is the full list from construction. The
	 * filter swaps items, and because getCount, getItem and getView read items, filtering never
	 * touches the superclass's own storage.
	 */
	public class MyAdapter extends ArrayAdapter<ACityRecord> {
		private ArrayList<ACityRecord> items;
		 
		private ArrayList<ACityRecord> originalItems;
		private ItemFilter filter;
		

		public MyAdapter(Context context,int textViewResourceId) {

			super(context, textViewResourceId);
		}

		public MyAdapter(Context context,int resource,int textViewResourceId, ArrayList<ACityRecord> items) {

			super(context, textViewResourceId, items);
			// Both references start as the same list; the filter later points items at a new list
			// and leaves originalItems alone.
			this.items = items;
			originalItems = items;
			 
		}
		public int getCount() {
			return items.size();
		}

		public ACityRecord getItem(int i) {
			return items.get(i);
		}

		/**
		 * The id is the position within the current filtered list, so it changes as the user
		 * types.
		 */
		public long getItemId(int i) {
			return (long) i;
		}

		/**
		 * Created lazily on first use, then the same filter instance is reused.
		 */
		public Filter getFilter() {

			if (filter == null)
				filter = new ItemFilter();
			return filter;
		}

		// Every row is inflated fresh; convertView is not reused.
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (v == null) {

				ACityRecord listRow = items.get(position);

				try {
					LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.widget_list_row, parent, false);
					// Rows read as city and country joined by a bare comma, for example
					// "Paris,France".
					String cityNameToDisplay = listRow.getCityName()+","+listRow.getCountryName();				
					
					TextView name = (TextView) v.findViewById(R.id.txtCityName);
					name.setText(cityNameToDisplay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return v;
		}
		
		
		

		/**
		 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
		 * items only changes on the UI thread.
		 */
		private class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				constraint.toString().toLowerCase();
				ArrayList<ACityRecord> list = originalItems;
				int count = list.size();

				FilterResults result = new FilterResults();
				
				// A null or empty query restores the full list.
				if (constraint != null && constraint.length() != 0){

					// Matching is a case-insensitive prefix test under Locale.US. Typing "ca"
					// first collects cities starting with "ca", then adds records whose country
					// starts with "ca", so city matches come before country matches and keep file
					// order within each group.
					ArrayList<ACityRecord> newList = new ArrayList<ACityRecord>(
							count);
					ACityRecord filterableStringForCity;

					for (int i = 0; i < count; i++) {
						filterableStringForCity = list.get(i);
						if (filterableStringForCity
								.getCityName().toLowerCase(Locale.US)
								.startsWith(constraint.toString().toLowerCase(Locale.US))) {
							newList.add(filterableStringForCity);
						}
					}

					ACityRecord filterableStringForCountry;

					for (int i = 0; i < count; i++) {
						filterableStringForCountry = list.get(i);
						if (filterableStringForCountry.getCountryName()
								.toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US)) && !newList.contains(filterableStringForCountry)) {
							newList.add(filterableStringForCountry);
						}

					}

					result.values = newList;
					result.count = newList.size();
				} else {
					result.values = originalItems;
					result.count = originalItems.size();
				}

				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Swapping items and then notifying makes the list view re-query getCount and
				// getView against the new list.
				items = (ArrayList<ACityRecord>) results.values;
				searchResult = items;
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * The dialog's only button finishes the activity, leaving the cancelled result set in
	 * onCreate.
	 */
	public void showInternetUnavailabilityDialog() {
		AlertDialog.Builder internetUnavailabilityDialogBuilder = new AlertDialog.Builder(this);
		internetUnavailabilityDialogBuilder.setTitle("");
		internetUnavailabilityDialogBuilder.setMessage("" + getString(R.string.no_internet_message));
		internetUnavailabilityDialogBuilder.setPositiveButton(getString(R.string.ok),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		internetUnavailabilityDialog = internetUnavailabilityDialogBuilder.create();
		internetUnavailabilityDialog.show();
	}

	/**
	 * Rebuilds cityRecords from the cities_final raw resource, one record per line. A line with
	 * fewer than three comma-separated tokens throws NoSuchElementException, which is not an
	 * IOException, so it escapes to onCreate's inner catch and the adapter and the search box are
	 * never set up.
	 */
	public void makeRecordsForAllCities() {
		try {

			cityRecords = new ArrayList<ACityRecord>();
			InputStream instream = context.getResources().openRawResource(R.raw.cities_final);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				// Each line: city name, time zone id, country name
				while ((line = buffreader.readLine()) != null) {
					StringTokenizer tokenizer = new StringTokenizer(line, ",");
					ACityRecord cityRecordToAddItem = new ACityRecord();
					cityRecordToAddItem.setcityName(tokenizer.nextToken().trim());
					cityRecordToAddItem.setTimeZoneId(tokenizer.nextToken().trim());
					cityRecordToAddItem.setCountryName(tokenizer.nextToken().trim());
					cityRecords.add(cityRecordToAddItem);
					// Keeps searchResult in step with the full list until the first filter run
					// replaces it.
					searchResult.add(cityRecordToAddItem);
				}
				buffreader.close();
			}
		}catch(IOException e){e.printStackTrace();}
	}
	
	/**
	 * Fetches weather for the device location. The progress dialog shows in onPreExecute, the
	 * fetch and preference writes run in doInBackground, and onPostExecute arms the alarm and
	 * finishes.
	 */
	public class getCurrentLocationWeather extends AsyncTask<String, Void, Void> {
		/**
		 * Built when the task object is created, which happens inside the button's click handler
		 * on the UI thread.
		 */
		ProgressDialog progressDialog = new ProgressDialog(context);
		protected void onPreExecute() {
			String wait_message=getResources().getString(R.string.Wait_Message);
			progressDialog.setMessage(wait_message);
			progressDialog.setTitle("");
			progressDialog.show();
		}

		protected Void doInBackground(String... uri) {
			if (currentLocationDetails != null
					&& currentLocationDetails != "") {
				String latitude, longitude, locationName, timeZoneId;
				// Needs at least four '#'-separated tokens; fewer make nextToken throw inside
				// doInBackground, where nothing catches it.
				StringTokenizer tokenizer = new StringTokenizer(
						currentLocationDetails, "#");

				latitude = tokenizer.nextToken().trim();
				longitude = tokenizer.nextToken().trim();
				locationName = tokenizer.nextToken().trim();
				timeZoneId = tokenizer.nextToken().trim();

				String weatherInfoToUpdateWidget = "";
				XMLFeedParser xmlFeedParser = new XMLFeedParser();
				weatherInfoToUpdateWidget = xmlFeedParser
						.getWeatherForCurrentLocation(latitude, longitude,
								locationName, timeZoneId);
				// The parser reports failure with one of these four words, compared ignoring case;
				// any other string is treated as a weather record and stored.
				if (!weatherInfoToUpdateWidget.equalsIgnoreCase("TIMEOUT")
						&& !weatherInfoToUpdateWidget
								.equalsIgnoreCase("ANEXCEPTION")
						&& !weatherInfoToUpdateWidget
								.equalsIgnoreCase("PARSERPROBLEM")
						&& !weatherInfoToUpdateWidget
								.equalsIgnoreCase("NETWORKPROBLEM")) {
					SharedPreferences weatherInfoPreference = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = weatherInfoPreference
							.edit();
					// Keys carry the widget id so several widgets keep separate data.
					// updateThreeDayWidget reads ONE_DAY_WEATHER_DATA back from preferences, so
					// commit has to come before that call.
					editor.putString("ONE_DAY_WEATHER_DATA" + appWidgetID,
							weatherInfoToUpdateWidget);
					editor.putString("ZONE_ID" + appWidgetID, timeZoneId);
					editor.putString("CITY_NAME" + appWidgetID, locationName);
					editor.commit();
					weatherInformationBackUp=weatherInfoToUpdateWidget;
					updateThreeDayWidget(context,appWidgetID);
					// RESULT_OK with the widget id tells the host that configuration succeeded; it
					// is set here and delivered when onPostExecute finishes the activity.
					Intent intent = new Intent();
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
					setResult(RESULT_OK, intent);
				} else {
					// Toasts must be posted from the UI thread, and doInBackground is not on it.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context,
									context.getString(R.string.Connection_TimeOut),
									Toast.LENGTH_LONG).show();
						}
					});
					// On failure the result stays cancelled, yet onPostExecute still arms the
					// alarm and closes the screen.
					setResult(RESULT_CANCELED);
				}
				Log.e("current location weather", "Details : "+weatherInfoToUpdateWidget);
			}
			return null;
		}

		protected void onPostExecute(Void unused){
			try {
				// Runs on the UI thread after doInBackground, whatever the fetch outcome.
				progressDialog.dismiss();
				progressDialog = null;

				try{
					Intent intentToUpdateThreeDayWidget = new Intent(context,
							ThreeDayWeatherWidgetProvider.class);
					intentToUpdateThreeDayWidget.putExtra("WIDGET_ID",
							String.valueOf(appWidgetID));
					intentToUpdateThreeDayWidget
							.setAction(ACTION_UPDATE_THREE_DAY_WIDGET);
					// Request code appWidgetID with FLAG_UPDATE_CURRENT gives one broadcast per
					// widget, and setRepeating with a matching PendingIntent replaces that
					// widget's earlier alarm instead of adding one.
					PendingIntent pendingIntentToUpdateThreeDayWidget = PendingIntent
							.getBroadcast(context, appWidgetID,
									intentToUpdateThreeDayWidget,
									PendingIntent.FLAG_UPDATE_CURRENT);

					// The start is the top of the current hour: at 14:37 it becomes 14:00 today, a
					// time already past, so AlarmManager fires the first broadcast right away and
					// then repeats.
					Calendar calender = Calendar.getInstance();
					calender.set(Calendar.MINUTE, 00);
					calender.set(Calendar.SECOND, 00);
					calender.set(Calendar.MILLISECOND, 00);

					AlarmManager alarmManagerToUpdateThreeDayWidget = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					// 30 * 60 * 1000 is 1,800,000 ms, one broadcast every 30 minutes. RTC alarms
					// do not wake a sleeping device; they are delivered when it next wakes.
					alarmManagerToUpdateThreeDayWidget.setRepeating(
							AlarmManager.RTC, calender.getTime().getTime(),
							30 * 60 * 1000, pendingIntentToUpdateThreeDayWidget);
				} catch(Exception e) {
					e.printStackTrace();
				}
				finish();
			}catch(Exception e){e.printStackTrace();}
		}

	}
	
	/**
	 * Same flow as getCurrentLocationWeather, but fetches by the city name and time zone id taken
	 * from a list tap, and stores those two values.
	 */
	public class getRemoteLocationWeather extends AsyncTask<String, Void, Void>{
		ProgressDialog progressDialog = new ProgressDialog(context);
		protected void onPreExecute() {
			String wait_message=getResources().getString(R.string.Wait_Message);
			progressDialog.setMessage(wait_message);
			progressDialog.setTitle("");
			progressDialog.show();
		}

		protected Void doInBackground(String... uri) {
			String weatherInfoToUpdateWidget="";
			XMLFeedParser xmlFeedParser=new XMLFeedParser();
			weatherInfoToUpdateWidget= xmlFeedParser.getWeatherForRemoteLocation(cityName,zoneID);
			// The same four failure words are checked as in the current-location task.
			if(!weatherInfoToUpdateWidget.equalsIgnoreCase("TIMEOUT") && !weatherInfoToUpdateWidget.equalsIgnoreCase("ANEXCEPTION") && !weatherInfoToUpdateWidget.equalsIgnoreCase("PARSERPROBLEM") && !weatherInfoToUpdateWidget.equalsIgnoreCase("NETWORKPROBLEM"))
			{
				SharedPreferences weatherInfoPreference = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = weatherInfoPreference.edit();
				// ONE_DAY_WEATHER_DATA must be committed before updateThreeDayWidget runs, since
				// that method reads it from preferences.
				editor.putString("ONE_DAY_WEATHER_DATA"+appWidgetID,weatherInfoToUpdateWidget);
				editor.putString("ZONE_ID"+appWidgetID, zoneID);
				editor.putString("CITY_NAME"+appWidgetID, cityName);
				editor.commit();
				weatherInformationBackUp=weatherInfoToUpdateWidget;
				updateThreeDayWidget(context,appWidgetID);
				Intent intent = new Intent();
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
				setResult(RESULT_OK, intent);
			}
			else{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context,context.getString(R.string.Connection_TimeOut), Toast.LENGTH_LONG).show();
					}
				});
				setResult(RESULT_CANCELED);
			}
			Log.e("remote location weather", "Details : "+weatherInfoToUpdateWidget);
			return null;
		}

		protected void onPostExecute(Void unused){
			try {
				progressDialog.dismiss();
				progressDialog=null;
				try{
					Intent intentToUpdateThreeDayWidget=new Intent(context,ThreeDayWeatherWidgetProvider.class);
					intentToUpdateThreeDayWidget.putExtra("WIDGET_ID",String.valueOf(appWidgetID));
					intentToUpdateThreeDayWidget.setAction(ACTION_UPDATE_THREE_DAY_WIDGET);
					PendingIntent pendingIntentToUpdateThreeDayWidget = PendingIntent.getBroadcast(
							context,appWidgetID,intentToUpdateThreeDayWidget,PendingIntent.FLAG_UPDATE_CURRENT);

					Calendar calender=Calendar.getInstance();
					calender.set(Calendar.MINUTE, 00);
					calender.set(Calendar.SECOND, 00);
					calender.set(Calendar.MILLISECOND, 00);

					AlarmManager alarmManagerToUpdateThreeDayWidget=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// 60*30*1000 is the same 1,800,000 ms interval used by the current-location
					// task.
					alarmManagerToUpdateThreeDayWidget.setRepeating(AlarmManager.RTC, calender.getTime().getTime(),60*30*1000, pendingIntentToUpdateThreeDayWidget);
				}catch(Exception e){e.printStackTrace();}
				finish();
			}catch(Exception e){e.printStackTrace();}
		}
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void updateThreeDayWidget(Context context,int appWidgetId){
		try{
						 
			appWidgetManager=AppWidgetManager.getInstance(context);
			remoteViews=new RemoteViews(context.getPackageName(), R.layout.three_day_weather_widget);
			SharedPreferences weatherInfoPreference= PreferenceManager.getDefaultSharedPreferences(context);
			// The empty default makes a widget with no saved record skip the whole redraw, leaving
			// it as it was.
			String weatherInfoToUpdateWidget=weatherInfoPreference.getString("ONE_DAY_WEATHER_DATA"+appWidgetId,"");
			// Any stored unit other than "f", including the "c" default, selects the Celsius
			// layout below.
			String tempUnitToDisplay=weatherInfoPreference.getString("TEMP_UNIT_SAVED" + appWidgetId, "c");
			if(weatherInfoToUpdateWidget!=null && weatherInfoToUpdateWidget!=""){
				// The stored weather record is a '!'-separated list of fields in a fixed order
				StringTokenizer tokenizer = new StringTokenizer(weatherInfoToUpdateWidget, "!");
				
				// Expected order after the location details: today's condition, part of day, date,
				// current, max and min temperature, then max for days 1 to 4, min for days 1 to 4,
				// conditions for days 1 to 4, and nine trailing fields, 28 tokens in all.
				// StringTokenizer skips empty fields, so an empty field shifts every later value,
				// and a short record throws and is caught at the bottom with the widget left
				// unchanged.
				String locationDetails=tokenizer.nextToken().trim();
				weatherCondition[0]=tokenizer.nextToken().trim();
				String dayTime=tokenizer.nextToken().trim();
				dates[0]=tokenizer.nextToken().trim();
				currentTemperatureInCelcius[0]=tokenizer.nextToken().trim();
				maxTemperaturesCelcius[0]=tokenizer.nextToken().trim();
				minTemperaturesCelcius[0]=tokenizer.nextToken().trim();
				
				maxTemperaturesCelcius[1]=tokenizer.nextToken().trim();
				maxTemperaturesCelcius[2]=tokenizer.nextToken().trim();
				maxTemperaturesCelcius[3]=tokenizer.nextToken().trim();
				maxTemperaturesCelcius[4]=tokenizer.nextToken().trim();
				
				
				minTemperaturesCelcius[1]=tokenizer.nextToken().trim();
				minTemperaturesCelcius[2]=tokenizer.nextToken().trim();
				minTemperaturesCelcius[3]=tokenizer.nextToken().trim();
				minTemperaturesCelcius[4]=tokenizer.nextToken().trim();
				
				weatherCondition[1]=tokenizer.nextToken().trim();
				weatherCondition[2]=tokenizer.nextToken().trim();
				weatherCondition[3]=tokenizer.nextToken().trim();
				weatherCondition[4]=tokenizer.nextToken().trim();
				
				sunriseLocalTime=tokenizer.nextToken().trim();
				sunsetLocalTime=tokenizer.nextToken().trim();
				humidityPercentage=tokenizer.nextToken().trim();
				pressureInhPa=tokenizer.nextToken().trim();
				windSpeedInmps=tokenizer.nextToken().trim();
				windDirection=tokenizer.nextToken().trim();
				cloudsPercentage=tokenizer.nextToken().trim();
				precipitationInfo=tokenizer.nextToken().trim();
				lastKnownLocationName=tokenizer.nextToken().trim();
				
				// Takes the text before the first comma and keeps at most two words, so "Rio de
				// Janeiro,Brazil" shows as "Rio de".
				String cityNameToDisplay=new StringTokenizer(locationDetails, ",").nextToken().trim();
				String locationName=lastKnownLocationName;
				if(cityNameToDisplay.contains(" ")){
					StringTokenizer cityNametoken=new StringTokenizer(cityNameToDisplay, " ");
					String firstword=cityNametoken.nextToken();
					String secondWord=cityNametoken.nextToken();
					cityNameToDisplay=firstword+" "+secondWord;
				}
				
				remoteViews.setTextViewText(R.id.place_name, cityNameToDisplay);
				remoteViews.setTextViewText(R.id.country_name, "");
				
				// The part-of-day word is matched ignoring case to one of four localized labels;
				// any other value leaves day_time as the layout already has it.
				if(dayTime.equalsIgnoreCase("night")){
					remoteViews.setTextViewText(R.id.day_time, context.getString(R.string.night));
				}else if(dayTime.equalsIgnoreCase("afternoon")){
					remoteViews.setTextViewText(R.id.day_time, context.getString(R.string.afternoon));
				}else if(dayTime.equalsIgnoreCase("morning")){
					remoteViews.setTextViewText(R.id.day_time, context.getString(R.string.morning));
				}else if(dayTime.equalsIgnoreCase("evening")){
					remoteViews.setTextViewText(R.id.day_time, context.getString(R.string.evening));
				}
				
				remoteViews.setTextViewText(R.id.weather_condition1,weatherCondition[0]);
				remoteViews.setTextViewText(R.id.weather_condition2,weatherCondition[1]);
				remoteViews.setTextViewText(R.id.weather_condition3,weatherCondition[2]);
				
				
				// The first pattern is replaced at once, so dates format as day and short month in
				// the default locale, for example "05 Mar".
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				df.applyPattern("dd MMM");
				String f1="";
				String f2="";
				String f3="";
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, 1);
				f1 = df.format(c.getTime());
				c.add(Calendar.DATE, 1);
				f2 = df.format(c.getTime());
				c.add(Calendar.DATE, 1);
				f3 = df.format(c.getTime());
						
				// The first column reads Today, and the next two get tomorrow's and the following
				// day's dates. The same text goes to both the plain and the _3days views.
				remoteViews.setTextViewText(R.id.day1,context.getString(R.string.Today));
				remoteViews.setTextViewText(R.id.day1_3days,context.getString(R.string.Today));
				remoteViews.setTextViewText(R.id.day2,f1);
				remoteViews.setTextViewText(R.id.day2_3days,f1);
				remoteViews.setTextViewText(R.id.day3,f2);
				remoteViews.setTextViewText(R.id.day3_3days,f2);
				
				// Future days show the midpoint of max and min with integer division, which
				// truncates toward zero: max 25 and min 18 give 43/2 = 21, and max -3 and min -6
				// give -9/2 = -4. Both values must be integer strings; anything else throws
				// NumberFormatException and aborts the redraw.
				String mainTempFor2ndDay=String.valueOf((Integer.parseInt(maxTemperaturesCelcius[1])+Integer.parseInt(minTemperaturesCelcius[1]))/2);
				String mainTempFor3rdDay=String.valueOf((Integer.parseInt(maxTemperaturesCelcius[2])+Integer.parseInt(minTemperaturesCelcius[2]))/2);
				
				// Day one uses the current temperature, not a midpoint.
				float mainTempFor1stDay_inFloat=Float.parseFloat(currentTemperatureInCelcius[0]);
				float mainTempFor2ndDay_inFloat=Float.parseFloat(mainTempFor2ndDay);
				float mainTempFor3rdDay_inFloat=Float.parseFloat(mainTempFor3rdDay);
				
				float farenheit_temp1=MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0]);
				float farenheit_temp2=MethodFactory.changeToFarenheit(mainTempFor2ndDay);
				float farenheit_temp3=MethodFactory.changeToFarenheit(mainTempFor3rdDay);

				// The smaller size of 33 applies when the Celsius value is below -9 or the
				// Fahrenheit value is above 99, whichever unit is displayed, for example -10 °C or
				// 38 °C (100.4 °F).
				if (mainTempFor1stDay_inFloat < -9 || farenheit_temp1 > 99) {
					remoteViews.setFloat(R.id.main_temp1, "setTextSize",33);
				}
		
				if (mainTempFor2ndDay_inFloat < -9 || farenheit_temp2 > 99) {
					remoteViews.setFloat(R.id.main_temp2, "setTextSize",33);
				}
		
				if (mainTempFor3rdDay_inFloat < -9 || farenheit_temp3 > 99) {
					remoteViews.setFloat(R.id.main_temp3, "setTextSize",33);
				}
				
				// In Fahrenheit mode the large figure is Fahrenheit and the farenheit_dayN view
				// shows Celsius; the else branch reverses this, so both units stay visible.
				if(tempUnitToDisplay.equalsIgnoreCase("f")){
					remoteViews.setTextViewText(R.id.main_temp1, MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0]) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.farenheit_day1,currentTemperatureInCelcius[0] + "\u00B0"+"C");
					remoteViews.setTextViewText(R.id.main_temp2, MethodFactory.changeToFarenheit(mainTempFor2ndDay) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.farenheit_day2,mainTempFor2ndDay + "\u00B0"+"C");
					remoteViews.setTextViewText(R.id.main_temp3, MethodFactory.changeToFarenheit(mainTempFor3rdDay) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.farenheit_day3,mainTempFor3rdDay + "\u00B0"+"C");
					
					// Highs and lows go to both view sets, such as high1 and hightemp1_3days, with
					// identical text.
					remoteViews.setTextViewText(R.id.high1, "H: "+MethodFactory.changeToFarenheit(maxTemperaturesCelcius[0])+"\u00B0F");
					remoteViews.setTextViewText(R.id.low1, "L : "+MethodFactory.changeToFarenheit(minTemperaturesCelcius[0])+"\u00B0F");
					
					remoteViews.setTextViewText(R.id.hightemp1_3days, "H: "+MethodFactory.changeToFarenheit(maxTemperaturesCelcius[0])+"\u00B0F");
					remoteViews.setTextViewText(R.id.lowtemp1_3days, "L : "+MethodFactory.changeToFarenheit(minTemperaturesCelcius[0])+"\u00B0F");
					
					remoteViews.setTextViewText(R.id.high2, "H: "+MethodFactory.changeToFarenheit(maxTemperaturesCelcius[1])+"\u00B0F");
					remoteViews.setTextViewText(R.id.low2, "L : "+MethodFactory.changeToFarenheit(minTemperaturesCelcius[1])+"\u00B0F");
					
					remoteViews.setTextViewText(R.id.hightemp2_3days, "H: "+MethodFactory.changeToFarenheit(maxTemperaturesCelcius[1])+"\u00B0F");
					remoteViews.setTextViewText(R.id.lowtemp2_3days, "L : "+MethodFactory.changeToFarenheit(minTemperaturesCelcius[1])+"\u00B0F");

					
					remoteViews.setTextViewText(R.id.high3, "H: "+MethodFactory.changeToFarenheit(maxTemperaturesCelcius[2])+"\u00B0F");
					remoteViews.setTextViewText(R.id.low3, "L : "+MethodFactory.changeToFarenheit(minTemperaturesCelcius[2])+"\u00B0F");
				
					remoteViews.setTextViewText(R.id.hightemp3_3days, "H: "+MethodFactory.changeToFarenheit(maxTemperaturesCelcius[2])+"\u00B0F");
					remoteViews.setTextViewText(R.id.lowtemp3_3days, "L : "+MethodFactory.changeToFarenheit(minTemperaturesCelcius[2])+"\u00B0F");

				}else{
					remoteViews.setTextViewText(R.id.main_temp1, currentTemperatureInCelcius[0] + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.farenheit_day1,MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0])+ "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.main_temp2, mainTempFor2ndDay + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.farenheit_day2,MethodFactory.changeToFarenheit(mainTempFor2ndDay) + "\u00B0" + "F");
					remoteViews.setTextViewText(R.id.main_temp3, mainTempFor3rdDay + "\u00B0" + "C");
					remoteViews.setTextViewText(R.id.farenheit_day3,MethodFactory.changeToFarenheit(mainTempFor3rdDay) + "\u00B0" + "F");
					
					remoteViews.setTextViewText(R.id.high1, "H: "+maxTemperaturesCelcius[0]+"\u00B0C");
					remoteViews.setTextViewText(R.id.low1, "L : "+minTemperaturesCelcius[0]+"\u00B0C");
					
					remoteViews.setTextViewText(R.id.hightemp1_3days, "H: "+maxTemperaturesCelcius[0]+"\u00B0C");
					remoteViews.setTextViewText(R.id.lowtemp1_3days, "L : "+minTemperaturesCelcius[0]+"\u00B0C");
	
					
					remoteViews.setTextViewText(R.id.high2, "H: "+maxTemperaturesCelcius[1]+"\u00B0C");
					remoteViews.setTextViewText(R.id.low2, "L : "+minTemperaturesCelcius[1]+"\u00B0C");
	
					remoteViews.setTextViewText(R.id.hightemp2_3days, "H: "+maxTemperaturesCelcius[1]+"\u00B0C");
					remoteViews.setTextViewText(R.id.lowtemp2_3days, "L : "+minTemperaturesCelcius[1]+"\u00B0C");
	
					
					remoteViews.setTextViewText(R.id.high3, "H: "+maxTemperaturesCelcius[2]+"\u00B0C");
					remoteViews.setTextViewText(R.id.low3, "L : "+minTemperaturesCelcius[2]+"\u00B0C");
					
					remoteViews.setTextViewText(R.id.hightemp3_3days, "H: "+maxTemperaturesCelcius[2]+"\u00B0C");
					remoteViews.setTextViewText(R.id.lowtemp3_3days, "L : "+minTemperaturesCelcius[2]+"\u00B0C");
				}
				
				// Each day gets an image from two MethodFactory pickers, one per view set. The
				// part of day is today's, and it is applied to the future days as well.
				remoteViews.setImageViewResource(R.id.weather_image1,MethodFactory.setWeatherImage(weatherCondition[0], dayTime));
				remoteViews.setImageViewResource(R.id.image_day1_3days,MethodFactory.setWeatherImageForThreeDays(weatherCondition[0], dayTime));
				remoteViews.setImageViewResource(R.id.weather_image2,MethodFactory.setWeatherImage(weatherCondition[1], dayTime));
				remoteViews.setImageViewResource(R.id.image_day2_3days,MethodFactory.setWeatherImageForThreeDays(weatherCondition[1], dayTime));
				remoteViews.setImageViewResource(R.id.weather_image3,MethodFactory.setWeatherImage(weatherCondition[2], dayTime));
				remoteViews.setImageViewResource(R.id.image_day3_3days,MethodFactory.setWeatherImageForThreeDays(weatherCondition[2], dayTime));
			
				// Tapping the place area reopens this activity with the city-list action and the
				// id as a string, which is the branch onCreate reads.
				Intent cityListIntent = new Intent(context,ConfigureThreeDayWeatherWidget.class);
				cityListIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				cityListIntent.setAction(ACTION_SHOW_CITY_LIST);
				PendingIntent pendingIntentForCityList = PendingIntent.getActivity(context, appWidgetId,cityListIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.place_view, pendingIntentForCityList);
	
				Intent weatherImageIntent = new Intent(context,BobWeatherAppActivity.class);
				weatherImageIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				PendingIntent weatherImagePendingIntent = PendingIntent.getActivity(
						context, appWidgetId, weatherImageIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.image_view,weatherImagePendingIntent);
				
				// These service intents share request code appWidgetId but differ in action, and
				// PendingIntent treats intents with different actions as distinct, so
				// FLAG_UPDATE_CURRENT never merges them.
				Intent tempUnitClickIntent = new Intent(context, ServiceToUpdateThreeDayWeatherWidget.class);
				tempUnitClickIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				tempUnitClickIntent.setAction(ACTION_TEMP_UNIT_CHANGED);
				PendingIntent pendingIntentFortempUnit = PendingIntent.getService(
						context, appWidgetId, tempUnitClickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.temp_view, pendingIntentFortempUnit);
				
				Intent todayOf3daysClickIntent = new Intent(context, ServiceToUpdateThreeDayWeatherWidget.class);
				todayOf3daysClickIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				todayOf3daysClickIntent.setAction(ACTION_DAY1_OF_3DAYS);
				todayOf3daysClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent todayOf3daysClickPendingIntent = PendingIntent.getService(
						context, appWidgetId, todayOf3daysClickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.weather_part1_3days, todayOf3daysClickPendingIntent);
				
				Intent tomorrowOf3daysClickIntent = new Intent(context, ServiceToUpdateThreeDayWeatherWidget.class);
				tomorrowOf3daysClickIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				tomorrowOf3daysClickIntent.setAction(ACTION_DAY2_OF_3DAYS);
				tomorrowOf3daysClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent tomorrowOf3daysClickPendingIntent = PendingIntent.getService(
						context, appWidgetId, tomorrowOf3daysClickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.weather_part2_3days, tomorrowOf3daysClickPendingIntent);
				
				Intent dayAfterTomorrowOf3daysClickIntent = new Intent(context, ServiceToUpdateThreeDayWeatherWidget.class);
				dayAfterTomorrowOf3daysClickIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetId));
				dayAfterTomorrowOf3daysClickIntent.setAction(ACTION_DAY3_OF_3DAYS);
				dayAfterTomorrowOf3daysClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent dayAfterTomorrowOf3daysClickPendingIntent = PendingIntent.getService(
						context, appWidgetId, dayAfterTomorrowOf3daysClickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.weather_part3_3days, dayAfterTomorrowOf3daysClickPendingIntent);
				
				Intent intent = new Intent(context,ServiceToUpdateThreeDayWeatherWidget.class);
				intent.setAction(ACTION_REFRESH_WIDGET);
				intent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
				// Passes the shortened display name, not the stored CITY_NAME value.
				intent.putExtra("CITY_NAME", cityNameToDisplay);
				PendingIntent pendingIntent2 = PendingIntent.getService(context, appWidgetId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.refresh_area, pendingIntent2);
				
				// Pushes the newly built RemoteViews for this widget id only, replacing whatever
				// was shown before.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			
			}
		}catch(Exception e){e.printStackTrace();}
	}
}
