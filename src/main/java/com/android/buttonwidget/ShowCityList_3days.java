/*
 * Lets the user pick a city for a three-day weather widget, whose id comes from the launching
 * intent, out of a list read from a raw resource. Typing in the search box runs the adapter's
 * filter, which lists city-name prefix matches first and then country-name prefix matches. Tapping
 * a city while online starts a background task that fetches the city's weather and saves its zone
 * id, then pushes the data to the widget, starts DayTimeUpdateThreeDaysService and closes the
 * activity. Offline, cached content for that city and widget is applied instead, or an error
 * dialog is shown. The current-location button hands the same widget id on to ConfigureApp_3days.
 */
package com.android.buttonwidget;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.android.service.DayTimeUpdateThreeDaysService;
import com.valtalia.BobsWeather.ACityRecord;
import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Fields here are shared between onCreate's listeners and the background task: CityName and zoneID
 * are set on a tap and then read on the worker thread by UpdateMethod.
 */
public class ShowCityList_3days <T> extends Activity {
	/**
	 * Replaced by the tapped record's city name before any fetch or cache lookup uses it.
	 */
	String CityName = "NOCITY";
	String cityName;
	EditText ET_search;
	int row = 0;
	int col = 0;
	TextView TV_Temp;
	int counter = 0;
	String baseUrl = "http://free.worldweatheronline.com/feed/weather.ashx?q=";
	String rear_Url = "&format=xml&num_of_days=5&key=YOUR_API_KEY";

	public final static String ACTION_REFRESH_WIDGET = "RefreshCurrentWidget";

	public final static String ACTION_MODIFY_WIDGET_DAY1 = "ModifyDay1Widget";

	public final static String ACTION_MODIFY_WIDGET_DAY2 = "ModifyDay2Widget";

	public final static String ACTION_MODIFY_WIDGET_DAY3 = "ModifyDay3Widget";

	public final static String ACTION_MODIFY_WIDGET = "ModifyCurrentWidget";

	// Action to refresh all the views
	public final static String ACTION_REFRESH_CITY = "RefreshCity";

	// Intent actionString
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";

	// Action to change temp unit
	public static String ACTION_TEMPERATURE_CONVERSION = "ActionReceiverWidget";

	// Request id MY_REQUEST_ID set to 123 by default
	public static int MY_REQUEST_ID = 123;

	String descInfo1 = "clear";
	String descInfo2, descInfo3, descInfo4, descInfo5;

	// current Condition set to default
	String currentCondition = "default";

	// Dates info
	String Date1, Date2, Date3, Date4, Date5;
	String widgetId, tempInfo, temperature;

	SharedPreferences preferencesMemory;
	SharedPreferences.Editor sharedPrefEditor;

	// Current Appwidget Id passed as part of intent
	int mAppWidgetId = 0;
	Boolean temp_unit_saved;

	double latitude;
	double longitude;
	String zoneID;
	String currntDate, currntTime;
	StringBuilder DataToSave = new StringBuilder();
	Button button;
	String ExactPlc = null;
	String morning = "Morning";
	String evening = "Evening";
	String night = "Night";
	String afternoon = "Afternoon";

	AppWidgetManager awm;
	Boolean isTimeOut;
	Context context;
	RemoteViews remoteViews;

	/**
	 * Written on the worker thread by UpdateMethod and read in onPostExecute; holds either the
	 * fetched feed or one of the status words checked there.
	 */
	String cacheContent = null;
	private ListView cityList;
	/**
	 * Full city list, loaded once; the adapter keeps this same list as its unfiltered source.
	 */
	private ArrayList<ACityRecord> cityRecords = null;
	/**
	 * Gets every record at load time and is later pointed at whatever list the filter last
	 * published.
	 */
	ArrayList<ACityRecord> searchResult = new ArrayList<ACityRecord>();
	MyAdapter listAdapter;
	int position = 0;
	int index;
	EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// request for no title on screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Marking the result cancelled first means that leaving without choosing a city tells the
		// widget host configuration did not complete.
		setResult(RESULT_CANCELED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.widget_city_list);
		context = this;
		Intent intent2 = getIntent();
		Bundle extras = intent2.getExtras();
		if (extras != null) {
			// A missing extra yields INVALID_APPWIDGET_ID, while an intent with no extras at all
			// leaves the id at 0.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// String form of the id, used as the suffix of the shared preference key "zoneId_" +
		// widgetId.
		widgetId = Integer.toString(mAppWidgetId);

		/* Initialize Shared preferences */
		preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
		// Initialize Editor object for modifying shared preference
		sharedPrefEditor = preferencesMemory.edit();

		final Button currLocBtn = (Button) findViewById(R.id.curr_loc);
		currLocBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager;
				inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// editText is assigned later in onCreate, but a click can only arrive after
				// onCreate returns, so it is set by then.
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
						0);
				Context context = getBaseContext();
				Intent intent = new Intent(context, ConfigureApp_3days.class);

				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);

				// The base context is not an Activity, so starting an activity from it needs the
				// new-task flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				finish();
			}
		});
		// Any failure while loading records or building the adapter is printed and setup carries
		// on.
		try {
			makeRecordsForAllCities();
			cityList = (ListView) findViewById(R.id.CityList);
			this.listAdapter = new MyAdapter(context, R.layout.citylist,
					R.id.text1, cityRecords);
			cityList.setAdapter(this.listAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				hideTheKeyboard(ShowCityList_3days.this, editText);
				ACityRecord cityRecord;
				boolean check2;
				String selected_city;
				
				//-- Determine the tapped list item and fetch associated values.
				cityRecord = (ACityRecord) cityList.getItemAtPosition(pos);
				CityName = cityRecord.getCityName();
				cityRecord.getCountryName();
				zoneID = cityRecord.getTimeZoneId();
				check2 = AllMethodsClass.checkInternetConnection(context);
				if (check2 == true) {
				//--- If the internet is available, make call to perform the weather
				// data fetching and updating of content onto the widget to city selected.
						new UpdateCityweather().execute();
				} else 
				{
					//-- Get the existing content in the central cache and update the widget
					selected_city = AllMethodsClass.fetchFromCentralCache(CityName, context, mAppWidgetId);
					if (selected_city != null) {
						try {
							AllMethodsClass.parseTokens_3days(selected_city, context, mAppWidgetId);
						} catch (Exception e1) {
		
							e1.printStackTrace();
						}
						// The activity closes only after cached data has been applied; otherwise
						// it stays open behind the dialog.
						finish();					
					}
					else {
						    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
							alertDialog.setTitle(R.string.Error_Msg);
							alertDialog.setMessage(getApplicationContext().getString(R.string.No_ConnMsg));
							alertDialog.setButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Pressing OK blanks the widget's content but leaves this
									// activity open, so another city can be chosen.
									AllMethodsClass.updateWidgetWithBlankData(context,mAppWidgetId);
								}
							});
							alertDialog.show();
						}
					}
				}
		});

		editText = (EditText) findViewById(R.id.search);
		if(editText != null){
			editText.setText("");
		}
		// Each text change reruns the adapter's filter asynchronously; the matching records arrive
		// later in publishResults.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				((Filterable) cityList.getAdapter()).getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	/**
	 * Exceptions such as a null edit text are printed rather than thrown, so a tap still goes
	 * ahead if hiding the keyboard fails.
	 */
	private void hideTheKeyboard(Context context2, EditText eT_search2) {
		try
		{
		InputMethodManager imm = (InputMethodManager) context2
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(eT_search2.getWindowToken(), 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Called from doInBackground, so it touches no views; commit writes the zone id synchronously
	 * under "zoneId_" + widgetId before the task's UI step runs.
	 */
	public void UpdateMethod() {

		XMLFeedParser objXmlParser = new XMLFeedParser();
		cacheContent = objXmlParser.getWeatherForRemoteLocation(CityName,
				zoneID);
		sharedPrefEditor.putString("zoneId_" + widgetId, zoneID);
		sharedPrefEditor.commit();
	}

	/**
	 * Same online/offline flow as the list tap, except the name is trimmed first and, when online,
	 * an empty name only shows a toast and fetches nothing.
	 */
	public void clickListener() {
		CityName = CityName.trim();
		Boolean check2;
		check2 = AllMethodsClass.checkInternetConnection(context);
		if (check2 == true) {
			if (CityName.equals("")) {

				String enter_value = getResources().getString(
						R.string.Enter_Value);
				Toast.makeText(getApplicationContext(), enter_value,
						Toast.LENGTH_LONG).show();

			} else {
				new UpdateCityweather().execute();
			}
		} else {
			String selected_city = AllMethodsClass.fetchFromCentralCache(CityName, context, mAppWidgetId);
			if (selected_city != null) {
					try {
							AllMethodsClass.parseTokens_3days(selected_city,context, mAppWidgetId);
					} catch (Exception e1) {

							e1.printStackTrace();
					}
					finish();					
			}
			else {
				    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle(R.string.Error_Msg);
					alertDialog.setMessage(getApplicationContext().getString(R.string.No_ConnMsg));
					alertDialog.setButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							AllMethodsClass.updateWidgetWithBlankData(context,mAppWidgetId);
						}
					});
					alertDialog.show();
				}
			}
		}

	/**
	 * onPreExecute shows a wait dialog on the UI thread, doInBackground fetches through
	 * UpdateMethod, and onPostExecute applies the result back on the UI thread and closes the
	 * activity.
	 */
	private class UpdateCityweather extends AsyncTask<String, Void, Void> {

		/**
		 * Built with the activity as its context so the dialog attaches to this window.
		 */
		ProgressDialog dialog = new ProgressDialog(ShowCityList_3days.this);

		@Override
		protected void onPreExecute() {
			// get the string from strings.xml file
			String wait_message = getResources().getString(R.string.Wait_Message);

			// set the message
			dialog.setMessage(wait_message);
			dialog.setTitle("");

			// show dialog
			dialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			UpdateMethod();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Intent dayTimeUpdate;
			// Any of these five status words, compared case-insensitively, shows the timeout toast
			// and leaves the widget's data untouched.
			if ((cacheContent.equalsIgnoreCase("TIMEOUT"))
					|| (cacheContent.equalsIgnoreCase("ANEXCEPTION"))
					|| (cacheContent.equalsIgnoreCase("PARSERPROBLEM"))
					|| (cacheContent.equalsIgnoreCase("NETWORKPROBLEM"))
					|| (cacheContent.equalsIgnoreCase("NULLVALUE")) ) 
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.Connection_TimeOut),Toast.LENGTH_LONG).show();
			} else {
					// Preprocess the fetched data for the widgets
					cacheContent = AllMethodsClass.getWeatherDataForWidgets(cacheContent);
					// update the widget with the new data
					AllMethodsClass.WidgetUpdate(cacheContent, context,mAppWidgetId, cacheContent, "", "", "");
					try {
							AllMethodsClass.parseTokens_3days(cacheContent, context,mAppWidgetId);

					} catch (Exception e1) {

						e1.printStackTrace();
					}

				}

			// Close the progress dialog and start the day/time update service
			try {
				// Reached on both success and failure, so the update service is started and the
				// activity finishes either way; errors here are silently ignored.
				dialog.dismiss();
				dialog = null;
				dayTimeUpdate = new Intent(context,DayTimeUpdateThreeDaysService.class);
				context.startService(dayTimeUpdate);
			} catch (Exception e) {
			}

			finish();

		}

	}

	// Method to make records
	public  void makeRecordsForAllCities() {

		// Each raw line is split on commas into city, time zone and country, each trimmed; for
		// example "Paris, Europe/Paris, France" gives city "Paris", zone "Europe/Paris" and
		// country "France". A line with fewer than three fields throws NoSuchElementException,
		// which this IOException catch does not handle, so it reaches onCreate's catch.
		try {
			cityRecords = new ArrayList<ACityRecord>();
			InputStream instream = context.getResources().openRawResource(R.raw.cities_final);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				ACityRecord cityRecord;
				while ((line = buffreader.readLine()) != null) {
					StringTokenizer tokenizer = new StringTokenizer(line, ",");
					cityRecord = new ACityRecord();
					cityRecord.setcityName(tokenizer.nextToken().trim());
					cityRecord.setTimeZoneId(tokenizer.nextToken().trim());
					cityRecord.setCountryName(tokenizer.nextToken().trim());
					cityRecords.add(cityRecord);
					searchResult.add(cityRecord);
				}
				buffreader.close();

			}
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * items is the list currently shown and originalItems the full source; both start as the same
	 * list, and only items is replaced by filtering.
	 */
	public class MyAdapter extends ArrayAdapter<ACityRecord> {
		private ArrayList<ACityRecord> items;
		private ArrayList<ACityRecord> originalItems;
		private ItemFilter filter;
		public MyAdapter(Context context,
				int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public MyAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<ACityRecord> items ) {
			// The base class also gets the list, but count, item lookup and views all use the
			// overridden methods backed by items.
			super(context, textViewResourceId, items);
			this.items = items;
			this.originalItems = items;
		}

		@Override
		public int getCount() {
			// Reflects the filtered list, so the list view shows only matches.
			return items.size();
		}

		@Override
		public ACityRecord getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions within the current filtered list, so they change whenever
			// filtering changes.
			return position;
		}

		@Override
		public Filter getFilter() {
			// Created lazily, and one filter instance is reused for every search.
			if (filter == null) {
				filter = new ItemFilter();
			}
			return filter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when supplied, otherwise a fresh row is inflated; either
			// way its text becomes city and country joined by a comma, such as "Paris,France".
			View v = convertView;
			
			if (v == null) {
				ACityRecord cityRecord = items.get(position);
				try
				{
					LayoutInflater vi = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	v = vi.inflate(
							R.layout.citylist, parent, false);
					String cname1 = cityRecord.getCityName() + "," + cityRecord.getCountryName();
					TextView citydata1 = (TextView) v.findViewById(R.id.text1);
					citydata1.setText(cname1);
				}
				catch(Exception ex)
				{
					
				}
			} 
			else{
				ACityRecord cityRecord = items.get(position);
				String cname1 = cityRecord.getCityName() + "," + cityRecord.getCountryName();
				TextView citydata1 = (TextView) v.findViewById(R.id.text1);
				citydata1.setText(cname1);
	    	}
			return v;
		}
		
		private class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				constraint.toString().toLowerCase();
				// Every search starts from the full list, so shortening the query widens the
				// results again: "par" back to "pa" searches all cities, not just the previous
				// matches.
				ArrayList<ACityRecord> filterableString = originalItems;
				int count = filterableString.size();
				FilterResults results = new FilterResults();

					if (constraint != null) {
						if (constraint.length() != 0) {
							// Two passes over the full list, matching case-insensitively under
							// Locale.US: city-name prefix matches come first, then country-name
							// prefix matches are added unless that same record is already in the
							// list. For "in", a city "Indore" comes in the first pass and a city
							// whose country is "India" in the second.
							final ArrayList<ACityRecord> list = new ArrayList<ACityRecord>(count);
							ACityRecord filterableStr=null;
							for (int i = 0; i < count; i++) {
								filterableStr = filterableString.get(i);
								if (filterableStr.getCityName().toLowerCase(Locale.US)
										.startsWith(constraint.toString().toLowerCase(Locale.US))) {

									list.add(filterableStr);
								}

							}
							for (int i = 0; i < count; i++) {
								filterableStr = filterableString.get(i);
								if (filterableStr.getCountryName().toLowerCase(Locale.US)
										.startsWith(constraint.toString().toLowerCase(Locale.US)) && !list.contains(filterableStr)) {

									list.add(filterableStr);
								}

							}

							results.values = list;
							results.count = list.size();
						} else {
							// An empty query restores the full list.
							results.values = originalItems;
							results.count = originalItems.size();
						}
					} else {
						results.values = originalItems;
						results.count = originalItems.size();
					}
				
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// Runs on the UI thread: the shown list becomes the filter output, searchResult
				// points at the same list, and notifyDataSetChanged redraws the rows.
				items = (ArrayList<ACityRecord>) results.values;
				searchResult = items;
				
				MyAdapter.this.notifyDataSetChanged();
				
			}

		}

	}
}
