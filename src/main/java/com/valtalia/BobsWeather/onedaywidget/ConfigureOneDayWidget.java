/*
 * Lets the user choose a location for one home-screen weather widget, fetches that location's
 * weather, keeps it per widget in the default shared preferences and redraws the widget. onCreate
 * reads the widget id, loads the city list into a filterable adapter and wires two paths: the
 * current-location button and a tap on a city. Each path runs an AsyncTask that fetches in the
 * background, saves the text under keys ending in the widget id, and calls the static
 * updateOneDayWidget. Its onPostExecute then schedules a half-hourly broadcast to
 * OneDayWidgetProvider and closes the screen. updateOneDayWidget splits the saved '!'-separated
 * text into static fields and builds the RemoteViews and its click intents. The static widget id
 * and the parsed arrays are shared by all of these paths.
 */
package com.valtalia.bobsweather.onedaywidget;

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

public class ConfigureOneDayWidget extends Activity {

	// Intent actions used by the widget
	public static final String ACTION_UPDATE_ONE_DAY_WIDGET = "updateonedaywidget";
	/**
	 * Set on the refresh click intent sent to ServiceToUpdateOneDayWidget.
	 */
	public static final String ACTION_REFRESH_WIDGET = "refreshwidget";
	/**
	 * Set on the temperature click intent sent to ServiceToUpdateOneDayWidget.
	 */
	public static final String ACTION_TEMP_UNIT_CHANGED = "tempunitchanged";
	/**
	 * When an intent carries this action, onCreate reads the widget id from the string extra
	 * WIDGET_ID instead of the standard app-widget extra.
	 */
	public static final String ACTION_SHOW_CITY_LIST = "showcitylist";
	// Activity state
	private ArrayList<ACityRecord> cityRecords = null;
	private ListView cityList;
	/**
	 * Filled together with cityRecords while loading, and replaced by the list each filter run
	 * publishes.
	 */
	ArrayList<ACityRecord> searchResult = new ArrayList<ACityRecord>();
	/**
	 * Set to this activity at the start of onCreate, before any listener, adapter or task that
	 * uses it is created.
	 */
	Context context;
	Button btnCurrentLocation;
	MyAdapter listAdapter;
	/**
	 * Written by both fetch tasks after a successful fetch; being static, it outlives this
	 * activity.
	 */
	public static String weatherInformationBackUp; // Last successfully
													// fetched weather data.
	AlertDialog internetUnavailabilityDialog;
	EditText editText;
	/**
	 * Location text from MethodFactory.fetchNetworkLocation; the current-location task splits it
	 * on '#' into latitude, longitude, place name and zone id, in that order.
	 */
	String currentLocationDetails;
	String countryName;
	/**
	 * Copied from the tapped city record just before getRemoteLocationWeather starts; that task
	 * reads cityName and zoneID.
	 */
	String cityName;
	String zoneID;
	// Weather details parsed while updating the widget
	static AppWidgetManager appWidgetManager;
	/**
	 * Rebuilt from scratch on every updateOneDayWidget call, so settings from an earlier call do
	 * not carry over.
	 */
	static RemoteViews remoteViews;
	/**
	 * Id of the widget being configured; static, so the listeners, the tasks and
	 * updateOneDayWidget callers all see one value, used as the suffix of preference keys such as
	 * CURRENT_LOCATION and ONE_DAY_WEATHER_DATA.
	 */
	static int appWidgetID;
	/**
	 * Five slots per array: index 0 is today, 1 to 4 the next four days; dates and current
	 * temperature fill only slot 0.
	 */
	static String[] dates = new String[5];
	static String[] currentTemperatureInCelcius = new String[5];
	static String[] minTemperaturesCelcius = new String[5];
	static String[] maxTemperaturesCelcius = new String[5];
	static String[] weatherCondition = new String[5];
	static String lastKnownLocationName;
	static String sunriseLocalTime;
	static String sunsetLocalTime;
	static String humidityPercentage;
	static String pressureInhPa;
	static String windSpeedInmps;
	static String windDirection;
	static String cloudsPercentage;
	static String precipitationInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			String action = intent.getAction();
			// Reports failure first, so leaving without a successful fetch cancels the widget; a
			// successful task replaces this with RESULT_OK and the widget id.
			setResult(RESULT_CANCELED);
			// Window features must be requested before setContentView is called.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.widget_city_list);
			if (extras != null) {
				if (action.equalsIgnoreCase(ACTION_SHOW_CITY_LIST)) {
					// The widget's city-name click and the no-location fallback both send the id
					// as a string extra, so it is parsed here.
					appWidgetID = Integer.parseInt(intent
							.getStringExtra("WIDGET_ID"));
				} else {
					// On first configuration the widget host passes the id as an int;
					// INVALID_APPWIDGET_ID is the fallback when it is missing.
					appWidgetID = extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);
				}
			} else {
				// With no extras there is no widget id to configure.
				finish();
			}
			Button btnCurrentLocation = (Button) findViewById(R.id.curr_loc);
			btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mark this widget as following the current location
					hideTheKeyboard(context, editText);
					SharedPreferences weatherInfoPreference = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = weatherInfoPreference.edit();
					// Stored per widget, so each widget remembers on its own whether it follows
					// the device location.
					editor.putBoolean("CURRENT_LOCATION" + appWidgetID, true);
					editor.commit();
					currentLocationDetails = MethodFactory.fetchNetworkLocation(context);
					// To fetch the weather for the current location
					if ((currentLocationDetails == null || currentLocationDetails == "")) {
						try { // No location found: tell the user and show the city list again
							Toast.makeText(context, context.getString(R.string.No_Place),Toast.LENGTH_LONG).show();
							Intent cityListIntent = new Intent(context, ConfigureOneDayWidget.class);
							cityListIntent.putExtra("WIDGET_ID",String.valueOf(appWidgetID));
							// CLEAR_TOP reuses an existing instance of this activity in the task
							// and removes any activities above it.
							cityListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							cityListIntent.setAction(ACTION_SHOW_CITY_LIST);
							startActivity(cityListIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// The task reads currentLocationDetails set just above.
						new getCurrentLocationWeather().execute();
					}
				}
			});
				try {
					// Make records for all the cities found in the raw file.
					makeRecordsForAllCities();
					// makeRecordsForAllCities must already have run, because the adapter is built
					// from the cityRecords list it fills.
					cityList = (ListView) findViewById(R.id.CityList);
					// The adapter keeps cityRecords both as its shown list and as the full list
					// that every filter starts from.
					listAdapter = new MyAdapter(context,R.layout.widget_list_row, R.id.txtCityName, cityRecords);
					cityList.setAdapter(listAdapter);
					// Handle the item click event inside the list
					cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
							hideTheKeyboard(context, editText);
							// Mark this widget as showing a chosen city
							SharedPreferences weatherInfoPreference = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = weatherInfoPreference.edit();
							// Choosing a city turns off the current-location flag for this widget.
							editor.putBoolean("CURRENT_LOCATION" + appWidgetID, false);
							editor.commit();
							//Get the particular listview item details inside ACityRecord object
							ACityRecord clickedItem = (ACityRecord) cityList.getItemAtPosition(pos);
							countryName = clickedItem.getCountryName();
							cityName = clickedItem.getCityName();
							zoneID = clickedItem.getTimeZoneId();
							// To fetch the weather data for the clicked location
							new getRemoteLocationWeather().execute();
						}
					});
					// Clear the search box and filter the list as the user types.
					editText = (EditText) findViewById(R.id.search);
					// Cleared before the watcher is attached, so this reset does not start a
					// filter run.
					if (editText != null) {
						editText.setText("");
					}
					editText.addTextChangedListener(new TextWatcher() {
						public void afterTextChanged(Editable s) {
						}

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						// Each change filters with the whole current text; Filter runs
						// performFiltering off the UI thread and then publishResults on it.
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							((Filterable) cityList.getAdapter()).getFilter()
							.filter(s);
						}
					});
					// Pressing OK in this dialog finishes the activity.
					if (!MethodFactory.isDataConnectionAvailble(context)) {
						showInternetUnavailabilityDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Helper method to hide the keyboard when user selects the location
	private void hideTheKeyboard(Context context, EditText editText)	{
		try 	{
			InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// A flags value of 0 hides the keyboard whether it was opened explicitly or
			// implicitly; any failure is printed and ignored.
			keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Dialog fired when there is no internet availability.
	public void showInternetUnavailabilityDialog() {
		AlertDialog.Builder internetUnavailabilityDialogBuilder = new AlertDialog.Builder(
				this);
		internetUnavailabilityDialogBuilder.setTitle("");
		internetUnavailabilityDialogBuilder
		.setMessage(getString(R.string.no_internet_message));
		internetUnavailabilityDialogBuilder.setPositiveButton(
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closing here leaves the result set in onCreate, RESULT_CANCELED.
						finish();
					}
				});
		internetUnavailabilityDialog = internetUnavailabilityDialogBuilder
				.create();
		internetUnavailabilityDialog.show();
	}

	// Make the ACityRecord object initialized & fill it with corresponding
	// variable.
	public void makeRecordsForAllCities() {
		try {
			// A fresh list is created on each call.
			cityRecords = new ArrayList<ACityRecord>();
			InputStream instream = context.getResources().openRawResource(
					R.raw.cities_final);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				// While the BufferedReader readLine is not null
				while ((line = buffreader.readLine()) != null) {
					// Split the line into different tokens (using the , as a
					// separator).
					StringTokenizer tokenizer = new StringTokenizer(line, ",");
					// Each line needs at least three comma-separated fields: city, time zone id,
					// country; extra fields are ignored. StringTokenizer skips empty fields, so
					// "a,,b,c" gives a, b, c, and a line with fewer than three fields throws
					// NoSuchElementException, which the IOException catch lets through to
					// onCreate's catch.
					ACityRecord record = new ACityRecord();
					record.setcityName(tokenizer.nextToken().trim());
					record.setTimeZoneId(tokenizer.nextToken().trim());
					record.setCountryName(tokenizer.nextToken().trim());
					cityRecords.add(record);
					searchResult.add(record);
				}
				buffreader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Created CustomAdapter class extends the ArrayAdapter to provide search
	// functionality.
	public class MyAdapter extends ArrayAdapter<ACityRecord> {
		/**
		 * The list on screen; each filter run replaces it.
		 */
		private ArrayList<ACityRecord> items;
		private ItemFilter filter;
		/**
		 * The full list every filter starts from; at construction it is the same list object as
		 * items.
		 */
		private ArrayList<ACityRecord> originalItems;

		public MyAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public MyAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<ACityRecord> items) {
			// The resource argument is not passed on; getView inflates widget_list_row itself.
			super(context, textViewResourceId, items);
			this.items = items;
			this.originalItems = items;
		}

		/**
		 * Count, item and id come from the filtered list, not from the list handed to the
		 * superclass.
		 */
		public int getCount() {
			return items.size();
		}

		public ACityRecord getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The id is the position, so the same record gets a different id after each filter
			// run.
			return position;
		}

		@Override
		public Filter getFilter() {
			// One filter is created on first use and reused afterwards.
			if (filter == null) {
				filter = new ItemFilter();
			}
			return filter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, showing the city name, a comma and the country
			// name with no space, e.g. city X and country Y give "X,Y".
			View listViewRow = null;
			if (listViewRow == null) {
				ACityRecord indItem = items.get(position);
				try {
					LayoutInflater vi = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					listViewRow = vi.inflate(R.layout.widget_list_row, parent,
							false);
					// Set the country & city name to be displayed in the
					// ListView
					String cityNameToDisplay = indItem.getCityName() + ","
							+ indItem.getCountryName();
					TextView cityName = (TextView) listViewRow
							.findViewById(R.id.txtCityName);
					cityName.setText(cityNameToDisplay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return listViewRow;
		}

		// Filter Class Start
		private class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String filterString = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
				final ArrayList<ACityRecord> list = originalItems;
				int count = list.size();
				final ArrayList<ACityRecord> newList = new ArrayList<ACityRecord>(
						count);
				ACityRecord filterableString;
				// Empty text restores the full list.
				if (constraint != null && constraint.length() != 0) {
					// First pass keeps cities whose name starts with the text, compared in lower
					// case in the US locale; the second adds records whose country starts with it.
					// City matches are therefore listed before country matches, and the contains
					// check stops a record matched by both passes from appearing twice.
					for (int i = 0; i < count; i++) {
						filterableString = list.get(i);
						if (filterableString.getCityName()
								.toLowerCase(Locale.US)
								.startsWith(constraint.toString().toLowerCase(Locale.US))) {
							newList.add(filterableString);
						}
					}
					for (int i = 0; i < count; i++) {
						filterableString = list.get(i);
						if (filterableString.getCountryName()
								.toLowerCase(Locale.US)
								.startsWith(constraint.toString().toLowerCase(Locale.US)) && !newList.contains(filterableString)) {
							newList.add(filterableString);
						}
					}
					results.values = newList;
					results.count = newList.size();
				} else {
					results.values = originalItems;
					results.count = originalItems.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// publishResults runs on the UI thread, so the list swap and the notify happen
				// where the ListView reads the adapter.
				items = (ArrayList<ACityRecord>) results.values;
				searchResult = (ArrayList<ACityRecord>) results.values;
				notifyDataSetChanged();
			}
		}
	}

	// AsyncTask to retrieve the current location information in background.
	public class getCurrentLocationWeather extends AsyncTask<String, Void, Void> {
		/**
		 * Created when the task is constructed, using the activity as context, so the task must be
		 * created from the activity's thread.
		 */
		ProgressDialog progressDialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			String wait_message = getResources().getString(R.string.Wait_Message);
			progressDialog.setMessage(wait_message);
			progressDialog.setTitle("");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			// Parsing the weather data for New City
			String weatherInformation;
			// With no location text, the task only returns and onPostExecute still runs.
			if ((currentLocationDetails == null || currentLocationDetails == "")) {
			} else {
				StringTokenizer tokenizer = new StringTokenizer(
						currentLocationDetails, "#");
				String latitude = tokenizer.nextToken().trim();
				String longitude = tokenizer.nextToken().trim();
				String location = tokenizer.nextToken().trim();
				String zoneID = tokenizer.nextToken().trim();
				XMLFeedParser parser = new XMLFeedParser();
				weatherInformation = parser.getWeatherForCurrentLocation(
						latitude, longitude, location, zoneID);
				// The parser signals failure with one of these four marker strings; any other text
				// is treated as weather data.
				if (!weatherInformation.equalsIgnoreCase("TIMEOUT")
						&& !weatherInformation.equalsIgnoreCase("ANEXCEPTION")
						&& !weatherInformation
						.equalsIgnoreCase("PARSERPROBLEM")
						&& !weatherInformation
						.equalsIgnoreCase("NETWORKPROBLEM")) {
					SharedPreferences weatherInfoPreference = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = weatherInfoPreference
							.edit();
					// Keys end in the widget id, so several widgets keep separate data;
					// updateOneDayWidget reads ONE_DAY_WEATHER_DATA back with the same suffix.
					editor.putString("ONE_DAY_WEATHER_DATA" + appWidgetID,
							weatherInformation);
					editor.putString("ZONE_ID" + appWidgetID, zoneID);
					editor.putString("CITY_NAME" + appWidgetID, location);
					// commit writes synchronously, so the data is in place before
					// updateOneDayWidget reads it on the next line.
					editor.commit();
					weatherInformationBackUp = weatherInformation;
					updateOneDayWidget(context, appWidgetID);
					Intent result = new Intent();
					result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetID);
					// Returning the widget id with RESULT_OK tells the widget host that
					// configuration succeeded.
					setResult(RESULT_OK, result);
				} else {
					// A Toast must be shown from the UI thread, while doInBackground runs on a
					// worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context,
									context.getString(R.string.Connection_TimeOut),
									Toast.LENGTH_LONG).show();
						}
					});
					setResult(RESULT_CANCELED);
				}
				Log.e("current location weather", "Details : " + weatherInformation);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
				try {
					Intent updateOneDayWidgetIntent = new Intent(context,
							OneDayWidgetProvider.class);
					updateOneDayWidgetIntent.putExtra("WIDGET_ID",
							String.valueOf(appWidgetID));
					updateOneDayWidgetIntent
					.setAction(ACTION_UPDATE_ONE_DAY_WIDGET);
					// Request code is the widget id and FLAG_UPDATE_CURRENT is set, so each widget
					// has its own broadcast, and running this again updates that widget's intent
					// rather than adding a second one.
					PendingIntent updateOneDayWidgetPendingIntent = PendingIntent
							.getBroadcast(context, appWidgetID,
									updateOneDayWidgetIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					// The start is the top of the current hour, e.g. at 10:47 it is 10:00; a past
					// start fires at once, then every 30 minutes (30 * 60 * 1000 = 1,800,000 ms).
					// RTC alarms do not wake a sleeping device.
					Calendar calender = Calendar.getInstance();
					calender.set(Calendar.MINUTE, 0);
					calender.set(Calendar.SECOND, 0);
					calender.set(Calendar.MILLISECOND, 0);
					AlarmManager alarmManagerToUpdateOneDayWidget = (AlarmManager) context
					.getSystemService(ALARM_SERVICE);
					// Setting an alarm with an equal PendingIntent replaces the earlier alarm, so
					// one repeating update stays per widget.
					alarmManagerToUpdateOneDayWidget
					.setRepeating(AlarmManager.RTC,
							calender.getTime().getTime(), 30 * 60 * 1000,
							updateOneDayWidgetPendingIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success or failure; the result set in doInBackground decides what the
				// widget host sees.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// AsyncTask to retrieve the required city information they selected in the
	// find city list
	public class getRemoteLocationWeather extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			String wait_message = getResources().getString(R.string.Wait_Message);
			progressDialog.setMessage(wait_message);
			progressDialog.setTitle("");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			// Parsing the weather data for New City
			String weatherInformation;
			XMLFeedParser parser = new XMLFeedParser();
			// Uses the cityName and zoneID copied from the tapped record before this task was
			// started.
			weatherInformation = parser.getWeatherForRemoteLocation(cityName,
					zoneID);
			// Same four failure markers as in the current-location task.
			if (!weatherInformation.equalsIgnoreCase("TIMEOUT")
					&& !weatherInformation.equalsIgnoreCase("ANEXCEPTION")
					&& !weatherInformation.equalsIgnoreCase("PARSERPROBLEM")
					&& !weatherInformation.equalsIgnoreCase("NETWORKPROBLEM")) {
				SharedPreferences weatherInfoPreference = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = weatherInfoPreference.edit();
				editor.putString("ONE_DAY_WEATHER_DATA" + appWidgetID,
						weatherInformation);
				editor.putString("ZONE_ID" + appWidgetID, zoneID);
				editor.putString("CITY_NAME" + appWidgetID, cityName);
				// Committed before updateOneDayWidget reads the same keys back.
				editor.commit();
				weatherInformationBackUp = weatherInformation;
				updateOneDayWidget(context, appWidgetID);
				Intent result = new Intent();
				result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetID);
				setResult(RESULT_OK, result);
			} else {
				// Toast is posted to the UI thread from the worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context,
								context.getString(R.string.Connection_TimeOut),Toast.LENGTH_LONG).show();
					}
				});
				setResult(RESULT_CANCELED);
			}
			Log.e("remote location weather", "Details : " + weatherInformation
					);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
				try {
					Intent updateOneDayWidgetIntent = new Intent(context,
							OneDayWidgetProvider.class);
					updateOneDayWidgetIntent.putExtra("WIDGET_ID",
							String.valueOf(appWidgetID));
					updateOneDayWidgetIntent
					.setAction(ACTION_UPDATE_ONE_DAY_WIDGET);
					// Same per-widget broadcast and half-hourly schedule as in the
					// current-location task, starting at the top of the current hour.
					PendingIntent updateOneDayWidgetPendingIntent = PendingIntent
							.getBroadcast(context, appWidgetID,
									updateOneDayWidgetIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					Calendar calender = Calendar.getInstance();
					calender.set(Calendar.MINUTE, 0);
					calender.set(Calendar.SECOND, 0);
					calender.set(Calendar.MILLISECOND, 0);
					AlarmManager alarmManagerToUpdateOneDayWidget = (AlarmManager) context
					.getSystemService(ALARM_SERVICE);
					alarmManagerToUpdateOneDayWidget
					.setRepeating(AlarmManager.RTC,
							calender.getTime().getTime(), 30 * 60 * 1000,
							updateOneDayWidgetPendingIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Closes the screen on success or failure; the result was set in doInBackground.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Update all changes to the One Day Widget.
	@SuppressLint("SimpleDateFormat")
	public static void updateOneDayWidget(Context context, int appWidgetId) {
		try {
			// Needs only a context and a widget id, not an activity instance, though it writes the
			// static appWidgetManager and remoteViews fields.
			appWidgetManager = AppWidgetManager.getInstance(context);
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.one_day_widget);
			SharedPreferences weatherInfoPreference = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Get Weather Data from the Shared Prefs
			String weatherInfoToUpdateWidget = weatherInfoPreference
					.getString("ONE_DAY_WEATHER_DATA" + appWidgetId, "");
			// Celsius is the default unless this widget has saved "f", in any letter case.
			String tempUnitToDisplay = weatherInfoPreference.getString(
					"TEMP_UNIT_SAVED" + appWidgetId, "c");
			// With no saved data the widget is left as it is.
			if (weatherInfoToUpdateWidget != null
					&& weatherInfoToUpdateWidget != "") {
				// The saved text holds 28 '!'-separated fields in fixed order: location, today's
				// condition, time of day, date, current, max and min temperature, four next-day
				// maxima, four minima, four conditions, sunrise, sunset, humidity, pressure, wind
				// speed, wind direction, clouds, precipitation and last known place name. Empty
				// fields are skipped, shifting the later ones, and too few fields throw
				// NoSuchElementException into the catch below.
				StringTokenizer tokenizer = new StringTokenizer(
						weatherInfoToUpdateWidget, "!");
				String locationDetails = tokenizer.nextToken().trim();
				weatherCondition[0] = tokenizer.nextToken().trim();
				String dayTime = tokenizer.nextToken().trim();
				// Today's details
				dates[0] = tokenizer.nextToken().trim();
				currentTemperatureInCelcius[0] = tokenizer.nextToken().trim();
				maxTemperaturesCelcius[0] = tokenizer.nextToken().trim();
				minTemperaturesCelcius[0] = tokenizer.nextToken().trim();
				// Next 4 days details are saved here, but will not be displayed
				// in widget.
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
				// More details about the weather at the location
				sunriseLocalTime = tokenizer.nextToken().trim();
				sunsetLocalTime = tokenizer.nextToken().trim();
				humidityPercentage = tokenizer.nextToken().trim();
				pressureInhPa = tokenizer.nextToken().trim();
				windSpeedInmps = tokenizer.nextToken().trim();
				windDirection = tokenizer.nextToken().trim();
				cloudsPercentage = tokenizer.nextToken().trim();
				precipitationInfo = tokenizer.nextToken().trim();
				lastKnownLocationName = tokenizer.nextToken().trim();
				// Take the city part of the location details, keeping at most
				// its first two words
				StringTokenizer cityname = new StringTokenizer(locationDetails,
						",");
				// Only the text before the first comma of the location field is shown.
				String city_name = cityname.nextToken().trim();
				String name_of_city = lastKnownLocationName;
				// A name with spaces keeps its first two words, e.g. "A B C" becomes "A B".
				if (city_name.contains(" ")) {
					StringTokenizer cityNametoken = new StringTokenizer(
							city_name, " ");
					String firstword = cityNametoken.nextToken();
					String secondWord = cityNametoken.nextToken();
					city_name = firstword + " " + secondWord;
				}
				remoteViews.setTextViewText(R.id.place, city_name);
				// Convert DayTime to respective Local language as in Phones
				if (dayTime.equalsIgnoreCase("night")) {
					remoteViews.setTextViewText(R.id.day_time,
							context.getString(R.string.night));
				} else if (dayTime.equalsIgnoreCase("afternoon")) {
					remoteViews.setTextViewText(R.id.day_time,
							context.getString(R.string.afternoon));
				} else if (dayTime.equalsIgnoreCase("morning")) {
					remoteViews.setTextViewText(R.id.day_time,
							context.getString(R.string.morning));
				} else if (dayTime.equalsIgnoreCase("evening")) {
					remoteViews.setTextViewText(R.id.day_time,
							context.getString(R.string.evening));
				}
				// StringBuilder reused for the texts built below
				StringBuilder mSb = new StringBuilder();
				Calendar calendar = Calendar.getInstance();
				// The starting pattern is replaced at once by "MMMM dd": full month name and
				// two-digit day in the default locale, e.g. the 5th of March gives "March 05".
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				simpleDateFormat.applyPattern("MMMM dd");
				String formatedDate = simpleDateFormat.format(calendar
						.getTime());
				// Convert the day to corresponding local language via the
				// MethodFactory function.
				int day = calendar.get(Calendar.DAY_OF_WEEK);
				String formatedDay = MethodFactory.findDay(context, day);
				// Text is day, comma, date with no space, e.g. "Monday,March 05".
				remoteViews.setTextViewText(R.id.day,
						mSb.append(formatedDay).append(",").append(formatedDate)
						.toString());
				// Emptied so the builder can be reused for the temperature text.
				mSb.setLength(0);
				// Shrink the text for wide values, then show the temperature
				// in the unit the user chose (Celsius or Farenheit)
				float mainTempFor1stDay_inFloat = Float
						.parseFloat(currentTemperatureInCelcius[0]);
				float farenheit_temp1 = MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0]);
				// The smaller size of 50 is used when the Celsius value is below -9 (e.g. -12,
				// three characters) or the Fahrenheit value is above 99. The check does not depend
				// on the unit shown, and because remoteViews is new on each call, other values
				// keep the layout's size.
				if (mainTempFor1stDay_inFloat < -9
						| farenheit_temp1 > 99) {
					remoteViews.setFloat(R.id.temp, "setTextSize", 50);
				}
				// "f" in any case shows Fahrenheit; every other value shows Celsius.
				if (tempUnitToDisplay.equalsIgnoreCase("f")) {
					remoteViews
					.setTextViewText(
							R.id.temp,
							mSb.append(MethodFactory.changeToFarenheit(currentTemperatureInCelcius[0]))
							.append((char) 0x00B0).append("F")
							.toString());
					mSb.setLength(0);
					remoteViews.setTextViewText(R.id.temp_max,
							"H: " + MethodFactory.changeToFarenheit(maxTemperaturesCelcius[0])
							+ (char) 0x00B0 + "F");
					remoteViews.setTextViewText(R.id.temp_min,
							"L : "+ MethodFactory.changeToFarenheit(minTemperaturesCelcius[0])
							+ (char) 0x00B0 + "F");
				} else {
					remoteViews
					.setTextViewText(
							R.id.temp,
							mSb.append(currentTemperatureInCelcius[0])
							.append((char) 0x00B0).append("C")
							.toString());
					mSb.setLength(0);
					remoteViews.setTextViewText(R.id.temp_max, "H: "
							+ maxTemperaturesCelcius[0] + (char) 0x00B0 + "C");
					remoteViews.setTextViewText(R.id.temp_min, "L : "
							+ minTemperaturesCelcius[0] + (char) 0x00B0 + "C");
				}
				remoteViews.setTextViewText(R.id.weather_report,
						weatherCondition[0]);
				// To show the specific weather image corresponding to the
				// weather
				int imageToBeDisplayed = MethodFactory.setWeatherImage(weatherCondition[0],
						dayTime);
				remoteViews.setImageViewResource(R.id.weather_anim, imageToBeDisplayed);
				// Clicking the city name opens the city list
				Intent cityListIntent = new Intent(context,
						ConfigureOneDayWidget.class);
				cityListIntent.putExtra("WIDGET_ID",
						String.valueOf(appWidgetId));
				cityListIntent.setAction(ACTION_SHOW_CITY_LIST);
				// Request code is the widget id, so each widget gets its own intent; the image
				// click below uses the same code but another activity, so it stays a separate
				// PendingIntent.
				PendingIntent pendingIntentForCityList = PendingIntent
						.getActivity(context, appWidgetId, cityListIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.place,
						pendingIntentForCityList);
				// Clicking the weather image opens the main app activity
				Intent weatherImageIntent = new Intent(context,
						BobWeatherAppActivity.class);
				weatherImageIntent.putExtra("WIDGET_ID",
						String.valueOf(appWidgetId));
				PendingIntent weatherImagePendingIntent = PendingIntent
						.getActivity(context, appWidgetId, weatherImageIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.weather_anim,
						weatherImagePendingIntent);
				// Service to change the temperature unit will be started on the
				// on the temperature click. / The corresponding temperature
				// change is taken care inside the corresponding service class.
				Intent tempUnitClickIntent = new Intent(context,
						ServiceToUpdateOneDayWidget.class);
				tempUnitClickIntent.putExtra("WIDGET_ID",
						String.valueOf(appWidgetId));
				tempUnitClickIntent.setAction(ACTION_TEMP_UNIT_CHANGED);
				// The refresh intent below shares this request code and service but has another
				// action, so the two PendingIntents stay separate.
				PendingIntent pendingIntentFortempUnit = PendingIntent
						.getService(context, appWidgetId, tempUnitClickIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.temp,
						pendingIntentFortempUnit);
				// Service to refresh the weather data. / The corresponding
				// service will be started whenever user clicks refresh button.
				Intent refreshIntent = new Intent(context,
						ServiceToUpdateOneDayWidget.class);
				refreshIntent.setAction(ACTION_REFRESH_WIDGET);
				refreshIntent.putExtra("WIDGET_ID",
						String.valueOf(appWidgetId));
				// Passes the shortened name shown on the widget, not the full location field.
				refreshIntent.putExtra("CITY_NAME", city_name);
				PendingIntent refreshPendingIntent = PendingIntent.getService(
						context, appWidgetId, refreshIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.refresh_area,
						refreshPendingIntent);
				// Update the widget with corresponding remoteviews.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		} catch (Exception e) {
			// Any parse or conversion failure lands here, and the widget keeps its previous
			// content.
			e.printStackTrace();
		}
	}
}
