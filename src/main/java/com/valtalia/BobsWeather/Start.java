/*
 * Runs the launch screen that gets weather data ready before handing over to
 * BobWeatherAppActivity. onResume first applies any location chosen through a tapped home-screen
 * widget, then checks connectivity. When offline it either shows an error or, if cached data
 * exists, opens the main screen at once. When online it picks a path from the
 * "currentlocationselectednowinapp" preference: UpdateCurrentLocation finds the device position
 * and chains FetchWeatherForCurrentLocation, or FetchWeatherForRemoteLocation loads the saved
 * city, using a cache for up to an hour. The tasks pass state through the activity fields
 * (latitude, longitude, currentLocationName, zoneId, weatherData) and through shared preferences,
 * which the main screen reads after this activity finishes.
 */
package com.valtalia.BobsWeather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.buttonwidget.AllMethodsClass;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class Start extends Activity {
	TextView progressMessage;
	TextView locationMessage;
	TextView locationLabel;
	TextView errorMessage;
	ProgressBar progressBar;
	/**
	 * Selects the task the retry button starts again: 1 reruns the current-location weather fetch
	 * without locating the device again, and 2 reruns the remote city fetch. Any other value,
	 * including the initial 0, makes retry do nothing.
	 */
	int retryButtonMode;
	Button retryButton;
	/**
	 * Holds the raw result of the last fetch. It is written in doInBackground and read in
	 * onPostExecute, and it holds either weather text or one of the markers TIMEOUT,
	 * PARSERPROBLEM, ANEXCEPTION or NETWORKPROBLEM.
	 */
	String weatherData;
	Button manualEntry;
	Button selectAnotherCity;
	SharedPreferences preferencesMemory;
	/**
	 * A single editor is reused for the whole activity, and each group of puts is followed by
	 * commit(), which writes synchronously before the next step reads the values back.
	 */
	SharedPreferences.Editor sharedPrefEditor;
	String currentLocationName;
	boolean currentLocationSelected;
	String enteredLocation;
	/**
	 * Stored as the text tokens returned by fetchcurrentLocation, passed unchanged to the parser,
	 * and joined again with "!" into the "currentlocationinfo" preference.
	 */
	String latitude, longitude;
	/**
	 * Shared by several paths: the widget branch of onResume sets it,
	 * FetchWeatherForRemoteLocation overwrites it from preferences, and the current-location fetch
	 * passes whatever value is present at the time.
	 */
	String zoneId;
	String tappedWidgetID;
	boolean appOpenedByTappingWidget;
	boolean tappedWidgetHadCurrentLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, so this order in onCreate
		// must stay as it is.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefEditor = preferencesMemory.edit();
		setContentView(R.layout.welcomescreen);

		errorMessage = (TextView) findViewById(R.id.errormessage);
		progressMessage = (TextView) findViewById(R.id.fetchingmessage);
		locationMessage = (TextView) findViewById(R.id.location);
		locationLabel = (TextView) findViewById(R.id.locationlabel);
		retryButton = (Button) findViewById(R.id.retry);
		manualEntry = (Button) findViewById(R.id.manualentry);
		selectAnotherCity = (Button) findViewById(R.id.selectanother);
		progressBar = (ProgressBar) findViewById(R.id.rotator);

		retryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				retryButtonAction();
			}
		});
		
		// The manual-entry and select-another-city buttons both open ConfigureApp, which is where
		// the user picks a location when automatic lookup or fetching fails.
		manualEntry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Start.this, ConfigureApp.class);
				startActivity(intent);
			}
		});
		
		selectAnotherCity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Start.this, ConfigureApp.class);
				startActivity(intent);	
			}
		});
				
	}

	@Override
	protected void onResume() {
		super.onResume();

		//----------Check if app has been opened by tapping a widget
		//----------If so check what location was assigned to that widget
		
		if (getIntent().hasExtra("widget_id")) {
			tappedWidgetID = getIntent().getExtras().getString("widget_id");
			appOpenedByTappingWidget = true;
			try {
				// Only the first line of the widget file is read. Its fields are separated by "!",
				// and the first field is the city name or a marker.
				InputStreamReader reader = new InputStreamReader(openFileInput(tappedWidgetID));
				BufferedReader breader = new BufferedReader(reader);
				String content = breader.readLine();
				breader.close();
				// For example, a line "Springfield!..." gives cityName "Springfield", and any
				// later tokens are ignored here.
				StringTokenizer widgetFileContent = new StringTokenizer(content,"!");
				
				String cityName = widgetFileContent.nextToken();
				
				// A "BLANK DATA" widget leaves the preferences untouched, so the location last
				// chosen in the app is used.
				if(!(cityName.equalsIgnoreCase("BLANK DATA")) )
						{
					
							// Both spellings of the current-location marker are accepted, and the
							// comparison ignores case.
							if(cityName.equalsIgnoreCase("CURRENT LOCATION") || cityName.equalsIgnoreCase("curr_loc"))
							{
		
							tappedWidgetHadCurrentLocation = true;
							sharedPrefEditor.putBoolean("currentlocationselectednowinapp", true);
							sharedPrefEditor.commit();
						
							}
							else
							{
					
							tappedWidgetHadCurrentLocation = false;
							sharedPrefEditor.putBoolean("currentlocationselectednowinapp", false);
							sharedPrefEditor.putString("currentlyselectedcity",cityName);
							// Each widget keeps its zone id in a preference named "zoneId_" plus
							// the widget id. An empty string is stored when none exists.
							zoneId = preferencesMemory.getString("zoneId_" + tappedWidgetID, ""); 
							sharedPrefEditor.putString("currentlyselectedzoneId",zoneId);
							// Setting selectedcitychanged makes FetchWeatherForRemoteLocation
							// fetch fresh data instead of serving an hour-old cache for a
							// different city.
							sharedPrefEditor.putBoolean("selectedcitychanged", true);
							sharedPrefEditor.commit();
						
							}
						} //----------Close Check for BLANK DATA
			}
			catch (FileNotFoundException e) {
			e.printStackTrace();
			} 
			catch (IOException e) {
			e.printStackTrace();
			}
		}
		// Every view is hidden on each resume, so leftovers from an earlier failed attempt do not
		// stay on screen.
		errorMessage.setVisibility(View.INVISIBLE);
		retryButton.setVisibility(View.INVISIBLE);
		progressMessage.setVisibility(View.INVISIBLE);
		locationMessage.setVisibility(View.INVISIBLE);
		locationLabel.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		selectAnotherCity.setVisibility(View.INVISIBLE);
		manualEntry.setVisibility(View.GONE);
		// The connectivity check runs on the UI thread before any task starts. Only an online
		// result leads to a fetch.
		boolean netConnectionPresent = AllMethodsClass.checkInternetConnection(this);
		if (!netConnectionPresent) {
			// An empty default means nothing is cached under that key.
			String cacheForCurrentLocation = preferencesMemory.getString("currentlyselectedcityweatherdata","");
			String cacheForRemoteLocation = preferencesMemory.getString("currentlocationweatherdata","");
				
			// When both caches are empty there is nothing to show, so the error remains on this
			// screen until the activity resumes again.
			if (cacheForCurrentLocation.length() == 0 && cacheForRemoteLocation.length() == 0) {
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(getApplicationContext().getString(R.string.No_ConnMsg));
				Toast.makeText(Start.this,
						getApplicationContext().getString(R.string.No_ConnMsg),Toast.LENGTH_LONG).show();
			}
			else
			{
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(getApplicationContext().getString(R.string.No_ConnMsg));
				Toast.makeText(Start.this,
						getApplicationContext().getString(R.string.No_ConnMsg),Toast.LENGTH_LONG).show();
				// If either cache holds data, the main screen opens with it, and finish() removes
				// this screen from the back stack.
				Intent intent = new Intent(Start.this, BobWeatherAppActivity.class);
				startActivity(intent);
				finish();
			}
			
		} else {
		
			errorMessage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
			selectAnotherCity.setVisibility(View.INVISIBLE);
			progressMessage.setVisibility(View.INVISIBLE);
			locationMessage.setVisibility(View.INVISIBLE);
			locationLabel.setVisibility(View.INVISIBLE);
			manualEntry.setVisibility(View.GONE);
			// The preference defaults to true, so the first run with no saved choice takes the
			// device-location path.
			currentLocationSelected = preferencesMemory.getBoolean("currentlocationselectednowinapp",true);
			if (currentLocationSelected) {
				new UpdateCurrentLocation().execute();
			} else {
				new FetchWeatherForRemoteLocation().execute();
			}
		}
	}

	public void retryButtonAction() {

		// The two checks are separate ifs, but only one value can match, so at most one task
		// starts per tap.
		if (retryButtonMode == 1) {
			new FetchWeatherForCurrentLocation().execute();
		}
		if (retryButtonMode == 2) {
			new FetchWeatherForRemoteLocation().execute();
		}
	}

	/**
	 * Expects AllMethodsClass.fetchCurrentLocation to return "latitude!longitude!name", for
	 * example "12.3!45.6!Springfield", which gives latitude "12.3", longitude "45.6" and name
	 * "Springfield". This call blocks and is made from doInBackground.
	 */
	public void fetchcurrentLocation() {
		try {
			String currLoc = AllMethodsClass.fetchCurrentLocation(getApplicationContext());
			StringTokenizer tokensloc = new StringTokenizer(currLoc, "!");
			latitude = tokensloc.nextToken();
			longitude = tokensloc.nextToken();
			currentLocationName = tokensloc.nextToken();
		}
		catch (Exception e) {
			currentLocationName = null;
		}
	}

	//----------Create Async Thread for Current Location updation
	public class UpdateCurrentLocation extends AsyncTask<String, Void, Void> {
		/**
		 * Runs on the UI thread before the background work starts. It shows the spinner with the
		 * location-finding message and hides all error controls.
		 */
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressMessage.setVisibility(View.VISIBLE);
			progressMessage.setText(getApplicationContext().getString(R.string.Location_Find));
			errorMessage.setVisibility(View.INVISIBLE);
			locationMessage.setVisibility(View.INVISIBLE);
			locationLabel.setVisibility(View.INVISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
			selectAnotherCity.setVisibility(View.INVISIBLE);
			manualEntry.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(String... args) {

			// Only fills the activity fields. The result is judged afterwards on the UI thread
			// from currentLocationName.
			fetchcurrentLocation();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// When no location is found, retry and select-another are removed and the manual-entry
			// button becomes the only way forward, leading to ConfigureApp.
			if (currentLocationName == null) {
				progressBar.setVisibility(View.INVISIBLE);
				progressMessage.setVisibility(View.INVISIBLE);
				errorMessage.setVisibility(View.VISIBLE);
				locationMessage.setVisibility(View.INVISIBLE);
				locationLabel.setVisibility(View.INVISIBLE);
				retryButton.setVisibility(View.GONE);
				selectAnotherCity.setVisibility(View.GONE);
				errorMessage.setText(getApplicationContext().getString(R.string.No_Location));
				manualEntry.setVisibility(View.VISIBLE);
				cancel(true);
			} else {
				String locationName = currentLocationName;
				// Stores the position as "lat!lon!name", the same layout fetchcurrentLocation
				// parses, for use by other screens.
				sharedPrefEditor.putString("currentlocationinfo", latitude
						+ "!" + longitude + "!" + currentLocationName);
				sharedPrefEditor.commit();
				progressBar.setVisibility(View.INVISIBLE);
				progressMessage.setVisibility(View.INVISIBLE);
				locationMessage.setVisibility(View.VISIBLE);
				locationLabel.setVisibility(View.VISIBLE);
				locationLabel.setText(getApplicationContext().getString(R.string.Location_Msg));
				locationMessage.setText(locationName);
				retryButton.setVisibility(View.INVISIBLE);
				selectAnotherCity.setVisibility(View.INVISIBLE);
				errorMessage.setVisibility(View.INVISIBLE);
				manualEntry.setVisibility(View.GONE);
				// The next task is started only after latitude, longitude and currentLocationName
				// are set, because its doInBackground reads those fields directly.
				new FetchWeatherForCurrentLocation().execute();
			}
		}
	}

	//----------Create Async Thread for Weather data fetching for CURRENT location
	
	public class FetchWeatherForCurrentLocation extends
			AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressMessage.setVisibility(View.VISIBLE);
			progressMessage.setText(getApplicationContext().getString(R.string.Fetching_Weather));
			errorMessage.setVisibility(View.INVISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
			selectAnotherCity.setVisibility(View.INVISIBLE);
			locationMessage.setVisibility(View.VISIBLE);
			locationLabel.setText(getApplicationContext().getString(R.string.Location_Msg));
			locationLabel.setVisibility(View.VISIBLE);
			manualEntry.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(String... args) {

			// Blocking network and parsing work done off the UI thread. The returned string is
			// kept in the shared weatherData field.
			weatherData = new XMLFeedParser().getWeatherForCurrentLocation(
					latitude, longitude, currentLocationName, zoneId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Failure markers are checked in order (TIMEOUT, then PARSERPROBLEM or ANEXCEPTION,
			// then NETWORKPROBLEM), ignoring case. Any other string counts as valid weather data.
			if (weatherData.equalsIgnoreCase("TIMEOUT")) {
				
				// The connection is checked again so a lost connection gets the no-connection
				// message without a retry button, while a server-side failure gets retry.
				boolean netConnectionPresent = AllMethodsClass.checkInternetConnection(Start.this);
				if (!netConnectionPresent){
					
					errorMessage.setVisibility(View.VISIBLE);
					errorMessage.setText(getApplicationContext()
		    				.getString(R.string.No_ConnMsg));
					Toast.makeText(Start.this,
							getApplicationContext().getString(R.string.No_ConnMsg),Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.INVISIBLE);
	    			progressMessage.setVisibility(View.INVISIBLE);
	    			locationLabel.setVisibility(View.INVISIBLE);
	    			locationMessage.setVisibility(View.INVISIBLE);
	    			retryButton.setVisibility(View.INVISIBLE);
	    			selectAnotherCity.setVisibility(View.INVISIBLE);
	    			manualEntry.setVisibility(View.GONE);
	    			cancel(true);
				}
				else {
				// Mode 1 makes retry repeat only the weather fetch, reusing the coordinates
				// already found.
				retryButtonMode = 1;
				retryButton.setVisibility(View.VISIBLE);
				selectAnotherCity.setVisibility(View.VISIBLE);
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(getApplicationContext().getString(
						R.string.Connection_TimeOut));
				locationLabel.setVisibility(View.VISIBLE);
				locationLabel.setText(getApplicationContext().getString(R.string.Location_Msg));
				locationMessage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				progressMessage.setVisibility(View.INVISIBLE);
				manualEntry.setVisibility(View.GONE);
				cancel(true);
				}
			} else {
				if (weatherData.equalsIgnoreCase("PARSERPROBLEM")
						|| weatherData.equalsIgnoreCase("ANEXCEPTION")) {
					
					boolean netConnectionPresent = AllMethodsClass.checkInternetConnection(Start.this);
					if (!netConnectionPresent){
						
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText(getApplicationContext()
			    				.getString(R.string.No_ConnMsg));
						Toast.makeText(Start.this,
								getApplicationContext().getString(R.string.No_ConnMsg),Toast.LENGTH_LONG).show();
						progressBar.setVisibility(View.INVISIBLE);
		    			progressMessage.setVisibility(View.INVISIBLE);
		    			locationLabel.setVisibility(View.INVISIBLE);
		    			locationMessage.setVisibility(View.INVISIBLE);
		    			retryButton.setVisibility(View.INVISIBLE);
		    			selectAnotherCity.setVisibility(View.INVISIBLE);
		    			manualEntry.setVisibility(View.GONE);
		    			cancel(true);
					}
					else {
					retryButtonMode = 1;
					retryButton.setVisibility(View.VISIBLE);
					selectAnotherCity.setVisibility(View.VISIBLE);
					errorMessage.setVisibility(View.VISIBLE);
					errorMessage.setText(getApplicationContext().getString(
							R.string.Fetching_Weather_Problem));
					progressBar.setVisibility(View.INVISIBLE);
					progressMessage.setVisibility(View.INVISIBLE);
					cancel(true);
					}
				} else {
					// On this path the offline case sets the error text but shows no Toast, unlike
					// the two failure paths above.
					if (weatherData.equalsIgnoreCase("NETWORKPROBLEM")) {
						
						boolean netConnectionPresent = AllMethodsClass.checkInternetConnection(Start.this);
						if (!netConnectionPresent){
							
							errorMessage.setVisibility(View.VISIBLE);
							errorMessage.setText(getApplicationContext()
				    				.getString(R.string.No_ConnMsg));
							progressBar.setVisibility(View.INVISIBLE);
			    			progressMessage.setVisibility(View.INVISIBLE);
			    			locationLabel.setVisibility(View.INVISIBLE);
			    			locationMessage.setVisibility(View.INVISIBLE);
			    			retryButton.setVisibility(View.INVISIBLE);
			    			selectAnotherCity.setVisibility(View.INVISIBLE);
			    			manualEntry.setVisibility(View.GONE);
							cancel(true);
						}
						else {
							
						retryButtonMode = 1;
						retryButton.setVisibility(View.VISIBLE);
						selectAnotherCity.setVisibility(View.VISIBLE);
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText(getApplicationContext().getString(
								R.string.Fetching_Weather_Problem));
						progressBar.setVisibility(View.INVISIBLE);
						progressMessage.setVisibility(View.INVISIBLE);
						manualEntry.setVisibility(View.GONE);
						cancel(true);
						}
					} else {
						// Reached only when weatherData matched none of the failure markers.
						// saveWeatherdata then stores it and leaves this screen.
						retryButton.setVisibility(View.INVISIBLE);
						selectAnotherCity.setVisibility(View.INVISIBLE);
						saveWeatherdata(weatherData);
						retryButton.setVisibility(View.INVISIBLE);
						selectAnotherCity.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		/**
		 * Caches the result under "currentlocationweatherdata" and marks current location as the
		 * active choice, so the main screen and the next launch read the same source, then
		 * replaces this screen with the main one.
		 */
		private void saveWeatherdata(String weatherData) {
			sharedPrefEditor.putString("currentlocationweatherdata",weatherData);
			sharedPrefEditor.putBoolean("currentlocationselectednowinapp", true);
			sharedPrefEditor.commit();
			Intent intent = new Intent(Start.this, BobWeatherAppActivity.class);
			startActivity(intent);
			finish();
		}
	}

	//----------Create Async Thread for Weather data fetching for SELECTED remote location

	public class FetchWeatherForRemoteLocation extends
			AsyncTask<String, Void, Void> {
		/**
		 * Read from preferences on the UI thread in onPreExecute, then used by doInBackground and
		 * again by the failure paths, which save it back.
		 */
		String cityName;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressMessage.setVisibility(View.VISIBLE);
			progressMessage.setText(getApplicationContext().getString(R.string.Fetching_Weather));
			locationMessage.setVisibility(View.VISIBLE);
			locationLabel.setVisibility(View.VISIBLE);
			manualEntry.setVisibility(View.GONE);
			retryButton.setVisibility(View.INVISIBLE);
			selectAnotherCity.setVisibility(View.INVISIBLE);
			locationLabel.setText(getApplicationContext().getString(R.string.Selcected_Loc));
			// Both values are read here, before the background work starts, so the fetch uses the
			// city and zone saved by ConfigureApp or by the widget branch of onResume.
			cityName = preferencesMemory.getString("currentlyselectedcity","");
			zoneId = preferencesMemory.getString("currentlyselectedzoneId","");
				
			locationMessage.setText(cityName);
		}

		@Override
		protected Void doInBackground(String... args) {
			// The timestamp is stored in whole minutes since the epoch (milliseconds / 1000 / 60).
			// A value of -1 means no fetch has succeeded yet.
			long timestampOfSavedData = preferencesMemory.getLong(
					"selectedcitydatatimestamp", -1);
			boolean cityChnagedInApp = preferencesMemory.getBoolean(
					"selectedcitychanged", false);
			// A changed city always fetches again. Only a successful result records the time and
			// clears the flag, so a failure leaves the flag set and the next attempt fetches
			// again.
			if (cityChnagedInApp) {
				weatherData = new XMLFeedParser().getWeatherForRemoteLocation(
						cityName, zoneId);
				// matches() needs the whole string to equal one of the markers, and it is
				// case-sensitive, unlike the equalsIgnoreCase checks in onPostExecute.
				if (!weatherData.matches("TIMEOUT|ANEXCEPTION|PARSERPROBLEM|NETWORKPROBLEM")) {
					sharedPrefEditor.putLong("selectedcitydatatimestamp",System.currentTimeMillis() / 1000 / 60);
					sharedPrefEditor.putBoolean("selectedcitychanged", false);
					sharedPrefEditor.commit();
				}
			} else {
				// With no saved timestamp the cache cannot be trusted, so the task fetches, and
				// stamps the time only on success.
				if (timestampOfSavedData == -1) {
					weatherData = new XMLFeedParser()
							.getWeatherForRemoteLocation(cityName, zoneId);
					if (!weatherData.matches("TIMEOUT|ANEXCEPTION|PARSERPROBLEM|NETWORKPROBLEM")) {
						sharedPrefEditor.putLong("selectedcitydatatimestamp",System.currentTimeMillis() / 1000 / 60);
						sharedPrefEditor.commit();
					}
				} else {
					// Refetches when more than 60 minutes have passed. For example, saved at
					// minute 1000, a check at minute 1061 gives 61 and fetches, while minute 1060
					// gives exactly 60 and uses the cache.
					if (((System.currentTimeMillis()) / 1000 / 60)- timestampOfSavedData > 60) {
						weatherData = new XMLFeedParser().getWeatherForRemoteLocation(cityName, zoneId);

					} else {
						// A fresh cache is returned as is. The one-second sleep keeps the loading
						// screen visible briefly even when no network call is made.
						weatherData = preferencesMemory.getString("currentlyselectedcityweatherdata","");
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The same marker order as the current-location task, but retry mode 2 is used here
			// and online failures also save the city choice.
			if (weatherData.equalsIgnoreCase("TIMEOUT"))
			{
				boolean netConnectionPresent = AllMethodsClass.checkInternetConnection(Start.this);
    			if(!netConnectionPresent){
    				errorMessage.setVisibility(View.VISIBLE);
    	    		errorMessage.setText(getApplicationContext()
    	    				.getString(R.string.No_ConnMsg));
    	    		progressBar.setVisibility(View.INVISIBLE);
    	    		progressMessage.setVisibility(View.INVISIBLE);
    	    		locationLabel.setVisibility(View.INVISIBLE);
					locationMessage.setVisibility(View.INVISIBLE);
    				retryButton.setVisibility(View.INVISIBLE);
					selectAnotherCity.setVisibility(View.INVISIBLE);
					cancel(true);
    			}
    			else {
				retryButtonMode = 2;
				retryButton.setVisibility(View.VISIBLE);
				selectAnotherCity.setVisibility(View.VISIBLE);
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(getApplicationContext().getString(
						R.string.Connection_TimeOut));
				progressBar.setVisibility(View.INVISIBLE);
				progressMessage.setVisibility(View.INVISIBLE);
				// Saves the city and zone again and sets selectedcitychanged, so the retry fetches
				// fresh data instead of reusing the cache.
				sharedPrefEditor.putString("currentlyselectedcity", cityName);
	    		sharedPrefEditor.putString("currentlyselectedzoneId", zoneId);
	    		sharedPrefEditor.putBoolean("selectedcitychanged", true);
	    		sharedPrefEditor.commit();
				cancel(true);
    			}
			}
			else
			{

				if (weatherData.equalsIgnoreCase("PARSERPROBLEM")
						|| weatherData.equalsIgnoreCase("ANEXCEPTION")) {
					
					boolean netConnectionPresent = AllMethodsClass.checkInternetConnection(Start.this);
					if (!netConnectionPresent){
						
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText(getApplicationContext()
			    				.getString(R.string.No_ConnMsg));
						progressBar.setVisibility(View.INVISIBLE);
		    			progressMessage.setVisibility(View.INVISIBLE);
		    			locationLabel.setVisibility(View.INVISIBLE);
		    			locationMessage.setVisibility(View.INVISIBLE);
		    			retryButton.setVisibility(View.INVISIBLE);
		    			selectAnotherCity.setVisibility(View.INVISIBLE);
		    			cancel(true);
	    			}
					else {
					retryButtonMode = 2;
					retryButton.setVisibility(View.VISIBLE);
					errorMessage.setVisibility(View.VISIBLE);
					selectAnotherCity.setVisibility(View.VISIBLE);
					errorMessage.setText(getApplicationContext().getString(
							R.string.Fetching_Weather_Problem));
					progressBar.setVisibility(View.INVISIBLE);
					progressMessage.setVisibility(View.INVISIBLE);
					sharedPrefEditor.putString("currentlyselectedcity", cityName);
		    		sharedPrefEditor.putString("currentlyselectedzoneId", zoneId);
		    		sharedPrefEditor.putBoolean("selectedcitychanged", true);
		    		sharedPrefEditor.commit();
					cancel(true);
					}
				} else {
					if (weatherData.equalsIgnoreCase("NETWORKPROBLEM")) {
						
						boolean netConnectionPresent = AllMethodsClass.checkInternetConnection(Start.this);
						if (!netConnectionPresent){
							
							errorMessage.setVisibility(View.VISIBLE);
							errorMessage.setText(getApplicationContext()
				    				.getString(R.string.No_ConnMsg));
							progressBar.setVisibility(View.INVISIBLE);
			    			progressMessage.setVisibility(View.INVISIBLE);
			    			locationLabel.setVisibility(View.INVISIBLE);
			    			locationMessage.setVisibility(View.INVISIBLE);
			    			retryButton.setVisibility(View.INVISIBLE);
			    			selectAnotherCity.setVisibility(View.INVISIBLE);
			    			cancel(true);
						}
						else {
						retryButtonMode = 2;
						retryButton.setVisibility(View.VISIBLE);
						errorMessage.setVisibility(View.VISIBLE);
						selectAnotherCity.setVisibility(View.VISIBLE);
						errorMessage.setText(getApplicationContext().getString(
								R.string.Fetching_Weather_Problem));
						progressBar.setVisibility(View.INVISIBLE);
						progressMessage.setVisibility(View.INVISIBLE);
						sharedPrefEditor.putString("currentlyselectedcity", cityName);
						sharedPrefEditor.putString("currentlyselectedzoneId", zoneId);
    		    		sharedPrefEditor.putBoolean("selectedcitychanged", true);
    		    		sharedPrefEditor.commit();
						cancel(true);
						}
					} else {
						retryButton.setVisibility(View.INVISIBLE);
						selectAnotherCity.setVisibility(View.INVISIBLE);
						saveWeatherdata(weatherData);
					}
				}
			}
		}

		/**
		 * Caches under "currentlyselectedcityweatherdata" and sets current location to false, so
		 * the next launch takes the remote-city path again and the main screen shows this city.
		 */
		private void saveWeatherdata(String weatherData) {
			sharedPrefEditor.putString("currentlyselectedcityweatherdata",weatherData);
			sharedPrefEditor.putBoolean("currentlocationselectednowinapp", false);
			sharedPrefEditor.commit();
			Intent intent = new Intent(Start.this, BobWeatherAppActivity.class);
			startActivity(intent);
			finish();
		}

	}
	
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		// Kills the app's own process, so pressing back on this screen ends the whole application
		// instead of returning to any earlier activity.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.runFinalizersOnExit(true);
		super.onBackPressed();
	}

}
