/*
 * Lets the user pick a city for a home-screen widget from a bundled city list that narrows as they
 * type. A list click or clickListener sets CityName; when online an UpdateCityweather task fetches
 * weather for that city and time zone through XMLFeedParser, stores the zone id per widget, and
 * hands the result to AllMethodsClass to refresh the widget. When offline it falls back to a
 * cached entry for the city or shows an error. The current-location button passes the widget id on
 * to ConfigureApp instead. Each of these paths ends by finishing the activity.
 */
package com.android.buttonwidget;

import android.annotation.SuppressLint;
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
import android.os.Build;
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
 * CityName and zoneID are written on the UI thread by the click handlers and read by UpdateMethod
 * on the task's background thread; cacheContent goes the other way, written in the background and
 * read in onPostExecute.
 */
public class ShowCityList<T> extends Activity {
	EditText search_text;
	EditText ET_search;
	Button button;
	TextView TV_Temp;
	/**
	 * Stays "NOCITY" until a list click or clickListener replaces it.
	 */
	String CityName = "NOCITY";
	String baseUrl = "http://free.worldweatheronline.com/feed/weather.ashx?q=";
	String rear_Url = "&format=xml&num_of_days=5&key=YOUR_API_KEY";
	int mAppWidgetId = 0;
	String temperature;
	Context context;
	String ExactPlc = null;
	String cacheContent = null;
	private ArrayList<ACityRecord> cityRecords = null;
	/**
	 * Receives every record as the list loads, then is replaced by each filtered result the
	 * adapter publishes.
	 */
	ArrayList<ACityRecord> searchResult = new ArrayList<ACityRecord>();
	private ListView cityList;
	MyAdapter listAdapter;
	EditText editText;
	RemoteViews remoteViews;
	int index;
	int position =0;
	SharedPreferences preferencesMemory;
	SharedPreferences.Editor sharedPrefEditor;
	Boolean isTimeOut;
	String zoneID;
	String widgetId;
	double latitude;
	double longitude;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set first so that leaving by any other path reports cancellation to the caller.
		setResult(RESULT_CANCELED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Get the layout view
		setContentView(R.layout.widget_city_list);

		context = this;
		Intent intent = getIntent(); //Getting intent from calling activity
		Bundle extras = intent.getExtras(); //Getting extras
		if (extras != null) {
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent; if there are no extras
			// at all, mAppWidgetId keeps its initial 0.
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID); //Getting widget id
		}
		
		// Used as the suffix of the per-widget preference key written in UpdateMethod.
		widgetId = Integer.toString(mAppWidgetId);
		preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefEditor = preferencesMemory.edit();
		
		Button currLocBtn = (Button) findViewById(R.id.curr_loc); //current location button
		//setting click listener for current location button
		currLocBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideTheKeyboard(ShowCityList.this, search_text); //Hide the keyboard after clicking on current location button
				Context context = getBaseContext();
				// The widget id is forwarded so ConfigureApp configures the same widget, and
				// finish() keeps this screen off the back stack.
				Intent pcClick = new Intent(context, ConfigureApp.class);
				pcClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);
				pcClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(pcClick); //Calling intent for configure app
				finish();
			}
		});
		
		//Getting entire cities and time zone ID along with country names
		try {
			// Records must be loaded before the adapter is built, because the adapter keeps a
			// reference to the same cityRecords list.
			makeRecordsForAllCities();
			cityList = (ListView) findViewById(R.id.CityList);
			listAdapter = new MyAdapter(context, R.layout.citylist,
					R.id.text1, cityRecords);
			cityList.setAdapter(listAdapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Setting click listener for the city list
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				hideTheKeyboard(ShowCityList.this, editText);
				// getItemAtPosition goes through MyAdapter.getItem, so pos indexes the currently
				// filtered list, not the full one.
				ACityRecord clickedItem = (ACityRecord) cityList.getItemAtPosition(pos);
				CityName = clickedItem.getCityName();
				clickedItem.getCountryName();
				zoneID = clickedItem.getTimeZoneId();
				
				boolean connect = AllMethodsClass.checkInternetConnection(context);
				if (connect) {
					// checkNetworkTimeout returns true for every city, so with a connection the
					// task always starts.
					boolean connect1 = checkNetworkTimeout(CityName);
					if (connect1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new UpdateCityweather().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ExactPlc);
						} else {
							new UpdateCityweather().execute(ExactPlc);
						}
					}
				} else {
					// Offline: a cached string for the city is parsed into the widget and the
					// activity closes; with no cache, the alert's OK button hands off to
					// noLocationData.
					String selected_city = AllMethodsClass.fetchFromCentralCache(
							CityName, context, mAppWidgetId);
					if (selected_city != null) {
						try {
							AllMethodsClass
									.parseTokens(selected_city, context, mAppWidgetId); //parsing retrieved tokens
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(context)
								.create();
						alertDialog.setTitle(R.string.Error_Msg);
						alertDialog
								.setMessage(getApplicationContext().getString(
										R.string.No_ConnMsg)); //Displaying alert message
						alertDialog.setButton(
								getApplicationContext().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										AllMethodsClass.noLocationData(context,
												mAppWidgetId);
									}
								});
						alertDialog.show();
					}
				}
			}
		});

		//Setting text watcher for search box
		EditText searchText = (EditText) findViewById(R.id.search);
		// Both fields point to the same view, so hideTheKeyboard and clickListener read the box
		// the watcher filters.
		editText = search_text = searchText;
		if (editText != null) {
			editText.setText("");
		}
		// Each edit reruns the adapter's filter; Filter does the matching off the UI thread and
		// delivers the results back on it through publishResults.
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((Filterable) cityList.getAdapter()).getFilter().filter(s);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}
	
	/** hide the keyboard after typing the required test
	 * @param ctx - a context
	 * @param text - edit text where text is added
	 */
	private void hideTheKeyboard(Context ctx, EditText text) {
		try {
			InputMethodManager inputManager = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any failure here, such as a view without a window, is only logged.
			inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps 1 (Sun) to 7 (Sat), with 8 to 11 continuing the week so a base day plus up to four days
	 * still resolves, e.g. Thu is 5, plus 4 gives 9, which is Mon; any other value returns null.
	 */
	private String findDay(int day) {
		String setDay = null;
		switch (day) {
		case 1:
			setDay = "Sun";
			break;
		case 2:
			setDay = "Mon";
			break;
		case 3:
			setDay = "Tue";
			break;
		case 4:
			setDay = "Wed";
			break;
		case 5:
			setDay = "Thu";
			break;
		case 6:
			setDay = "Fri";
			break;
		case 7:
			setDay = "Sat";
			break;
		case 8:
			setDay = "Sun";
			break;
		case 9:
			setDay = "Mon";
			break;
		case 10:
			setDay = "Tue";
			break;
		case 11:
			setDay = "Wed";
			break;
		}
		return setDay;
	}

	@SuppressLint("NewApi")
	public void clickListener() {
		
		// The name is trimmed before use; the empty-name check below is reached only on the online
		// path.
		CityName = search_text.getText().toString();
		CityName = CityName.trim();

		boolean connect = AllMethodsClass.checkInternetConnection(context);
		if (connect) {
			boolean connect1 = checkNetworkTimeout(CityName);
			if (connect1) {
				if (CityName.equals("")) {
					String enter_value = getResources().getString(
							R.string.Enter_Value);

					Toast.makeText(getApplicationContext(), enter_value,
							Toast.LENGTH_LONG).show();
				} else {
					// From Honeycomb on, the task runs on the thread pool executor so it is not
					// queued behind other AsyncTasks on the serial executor.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

						new UpdateCityweather().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, ExactPlc);
					} else {
						new UpdateCityweather().execute(ExactPlc);
					}
				}

			}
		} else {
			String selected_city = AllMethodsClass.fetchFromCentralCache(
					CityName, context, mAppWidgetId);
			if (selected_city != null) {
				try {
					AllMethodsClass
							.parseTokens(selected_city, context, mAppWidgetId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} else {
				String error_msg = getResources().getString(R.string.Error_Msg);
				String no_connMsg = getResources()
						.getString(R.string.No_ConnMsg);
				alertbox(error_msg, no_connMsg);
			}
		}

	}

	/**
	 * Returns true for any city; the composed request URL does not affect the result.
	 */
	public boolean checkNetworkTimeout(String city) {

		StringBuilder builder = new StringBuilder(this.baseUrl);
		builder.append(city + this.rear_Url);
		String UrlString = builder.toString();
		return true;
	}

	public void alertbox(String title, String mymessage) {
		new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title)
				.setCancelable(true)
				.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					// Unlike a plain dismissal, cancelling this dialog also closes the activity.
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}
	
	/**
	 * Runs on the background thread from doInBackground; the zone id is stored under "zoneId_"
	 * plus the widget id, e.g. widget 42 gives "zoneId_42", and commit() writes synchronously.
	 */
	public void UpdateMethod() {
		cacheContent = new XMLFeedParser().getWeatherForRemoteLocation(CityName,zoneID);
		sharedPrefEditor.putString("zoneId_"+widgetId,zoneID);
		sharedPrefEditor.commit();
	}

	/**
	 * Each raw-resource line is read as "city,timeZoneId,country" with tokens trimmed; a line with
	 * fewer than three tokens throws NoSuchElementException, which is not caught here and reaches
	 * the caller.
	 */
	public void makeRecordsForAllCities() {
		String line = "";
		try {
			cityRecords = new ArrayList<ACityRecord>();
			// Rebuilt on each call, while searchResult keeps whatever it already holds and has the
			// new records appended.
			InputStream instream = context.getResources().openRawResource(R.raw.cities_final);
			
			if (instream != null) { 		// if the file is available for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				while (( line = buffreader.readLine()) != null) {
					StringTokenizer tokenizer = new StringTokenizer(line, ",");
					ACityRecord record = new ACityRecord();
					record.setcityName(tokenizer.nextToken().trim());
					record.setTimeZoneId(tokenizer.nextToken().trim());
					record.setCountryName(tokenizer.nextToken().trim());
					cityRecords.add(record);
					searchResult.add(record);
				}
				buffreader.close();
			}
		} catch (IOException e)	{
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog is created with the task, which happens in the UI-thread click handlers.
	 */
	private class UpdateCityweather extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(ShowCityList.this);

		@Override
		protected void onPreExecute() {
			String wait_message = ShowCityList.this.getResources().getString(
					R.string.Wait_Message);
			dialog.setMessage(wait_message);
			dialog.setTitle("");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			// Reads CityName and zoneID from the activity fields; the passed argument is not read.
			UpdateMethod();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.e("DATAAA FETCHED:::::", cacheContent);

			// The parser reports failures as these sentinel strings, compared ignoring case; any
			// other value is treated as weather data.
			if (!cacheContent.equalsIgnoreCase("TIMEOUT") && !cacheContent.equalsIgnoreCase("ANEXCEPTION") && !cacheContent.equalsIgnoreCase("PARSERPROBLEM")
					&& !cacheContent.equalsIgnoreCase("NETWORKPROBLEM") && (!cacheContent.equalsIgnoreCase("NULLVALUE"))) {
				// The raw feed string is converted first, and that same converted string is then
				// passed to both WidgetUpdate and parseTokens.
				cacheContent = AllMethodsClass.getWeatherDataForWidgets(cacheContent);
				AllMethodsClass.WidgetUpdate(cacheContent, context, mAppWidgetId, cacheContent, "", "", "");
				try {
					AllMethodsClass.parseTokens(cacheContent, context, mAppWidgetId); //parsing tokens
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.Connection_TimeOut), Toast.LENGTH_LONG).show();
			}
			// Failures while dismissing are swallowed so that finish() still runs.
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
			finish();
		}
	}
	
	/**
	 * items is the list currently shown and is swapped by ItemFilter; originalItems keeps the full
	 * list the filter searches.
	 */
	public class MyAdapter extends ArrayAdapter<ACityRecord> {
		private ArrayList<ACityRecord> items;
		private ArrayList<ACityRecord> originalItems;

		private ItemFilter filter;

		public MyAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		/**
		 * Counts items rather than the superclass list, so the row count follows the latest filter
		 * result.
		 */
		public int getCount() {
			return items.size();
		}

		public MyAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<ACityRecord> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.originalItems = items;
		}

		public ACityRecord getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * One filter instance is created lazily and reused for every search.
		 */
		public Filter getFilter() {
			if (filter == null) {
				filter = new ItemFilter();
			}
			return filter;
		}

		/**
		 * A new row is inflated only when no recycled view is given; otherwise the recycled row's
		 * text is overwritten.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View listRowLayout = null;
			if (convertView == null) {
				ACityRecord cityRecord = items.get(position);
				try {
					LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					listRowLayout = vi.inflate(R.layout.citylist, parent, false);
					String cityNameToDisplay = cityRecord.getCityName() + ","+ cityRecord.getCountryName();
					TextView cityName = (TextView) listRowLayout.findViewById(R.id.text1);
					cityName.setText(cityNameToDisplay);
				} catch (Exception e) {
				}
			} else {
				ACityRecord cityRecord = items.get(position);
				String cityNameToDisplay = cityRecord.getCityName() + ","+ cityRecord.getCountryName();
				TextView cityName = (TextView) convertView.findViewById(R.id.text1);
				cityName.setText(cityNameToDisplay);
				listRowLayout = convertView;
			}
			return listRowLayout;
		}
		
		private class ItemFilter extends Filter {

			/**
			 * Cities whose name starts with the typed text come first, then cities whose country
			 * starts with it, with no duplicates, all compared in lower case; e.g. "par" gives
			 * Paris first, then any Paraguayan cities after it.
			 */
			protected FilterResults performFiltering(CharSequence constraint) {

				constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
				ArrayList<ACityRecord> list = originalItems;
				int count = list.size();
				
				if (!(constraint == null || constraint.length() == 0)) {

					ArrayList<ACityRecord> newList = new ArrayList<ACityRecord>(
							count);
					for (int i = 0; i < count; i++) {
						ACityRecord filterableString = list.get(i);
						if (filterableString.getCityName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) {
							newList.add(filterableString);
						}
					}
					
					for (int i = 0; i < count; i++) {
						ACityRecord filterableString = list.get(i);
						if (filterableString.getCountryName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US)) && !newList.contains(filterableString)) {
							newList.add(filterableString);
						}
					}
					results.values = newList;
					results.count = newList.size();
				} else {
					// An empty constraint restores the full list, so clearing the box shows every
					// city again.
					results.values = originalItems;
					results.count = originalItems.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Both the adapter's items and the activity's searchResult now refer to the same
				// result list.
				items = (ArrayList<ACityRecord>) results.values;
				searchResult = (ArrayList<ACityRecord>) results.values;
				notifyDataSetChanged();
			}

		}
	}
}
