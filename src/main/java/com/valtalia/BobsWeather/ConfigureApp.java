/*
 * Lets the user pick a city from a bundled list, filtering the list as they type, and then
 * restarts the main app flow for that choice. onCreate reads the raw cities resource line by line
 * into ACityRecord objects and binds them through MyAdapter. onResume then wires up the list click
 * and the search-text listener, so it depends on cityList already being set. A click stores the
 * city name and zone id in default shared preferences and writes the name to private files. It
 * then runs UpdateCityweather, which closes any open main activity, starts Start and finishes this
 * screen.
 */
package com.valtalia.BobsWeather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;

public class ConfigureApp extends Activity{
	Context context;
    SharedPreferences preferencesMemory;
	public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh"; 
	FileOutputStream fos;
	Context previousContext;
	static Timer timer=null;
	final String SETTING_TODOLIST = "todolist";
	private ArrayList selectedItems = new ArrayList();
	/**
	 * Used when the launching intent carries no "widget_id" extra; it decides which per-widget
	 * file is checked on click.
	 */
	String widgetId = "1000";
	int index;
	SharedPreferences.Editor sharedPrefEditor;
	EditText search_text;
	Button save_btn;
	String CityName = "NOCITY";
	String Zone = "NOZONE";
	String countryName = "NOCOUNTRY";
	String StdName = "NOStd";
	Date resultDate = new Date();
	int position = 0;
	int awID = 0;
	private ArrayList<ACityRecord> cityRecords = null;
	Bitmap bitmap = null;
	OutputStream outStream = null;
	int flag = 0;
	MyAdapter listAdapter;
	private ListView cityList;
	EditText editText;
	AppWidgetManager appWidgetManager;
	AppWidgetManager awm;
	Context c;
	ComponentName thisWidget;
	int[] widgetIds;
    ArrayList<ACityRecord>searchResult= new ArrayList<ACityRecord>();
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.configure);
		context =this;
        preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefEditor = preferencesMemory.edit();
        try
        {
        	// If the intent has no extras, getExtras() returns null; the resulting exception is
        	// swallowed and the default stays. If there is a bundle but no such key, widgetId
        	// becomes null.
        	widgetId = getIntent().getExtras().getString("widget_id");
        }
        catch(Exception e)
        {
        }
        try{
        	// Records must exist before the adapter is built, because MyAdapter keeps this same
        	// list as its unfiltered source.
        	makeRecordsForAllCities();
        	cityList =(ListView)findViewById(R.id.CityList);
        	listAdapter = new MyAdapter(context,R.layout.widget_list_row,R.id.txtCityName, cityRecords);
        	cityList.setAdapter(listAdapter);
        	}
        catch(Exception e)
        	{
        		e.printStackTrace();
       		}
    }
    
/**
 * Runs on every resume, so the search box is cleared each time the screen comes back.
 */
protected void onResume() {
		super.onResume();
		cityList.setOnItemClickListener(new OnItemClickListener() {
			 
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
					hideTheKeyboard(context,editText);    
				 	// getItemAtPosition goes through the adapter, so after filtering the position
				 	// indexes the filtered list, not the full one.
				 	ACityRecord clickedItem=(ACityRecord)cityList.getItemAtPosition(position);
				 	String CityName=clickedItem.getCityName();
				 	clickedItem.getCountryName();
				 	String zoneID=clickedItem.getTimeZoneId();
				 	
				 	sharedPrefEditor.putString("currentlyselectedcity",CityName);
				 	sharedPrefEditor.putString("currentlyselectedzoneId",zoneID);
				 	sharedPrefEditor.putBoolean("selectedcitychanged", true);
				 	// commit writes synchronously, so the selection is stored before
				 	// UpdateCityweather starts the next screen.
				 	sharedPrefEditor.commit();
				 	try{
				 		// MODE_PRIVATE truncates the file, so "Search" holds only the latest city
				 		// name, encoded in the platform default charset.
				 		fos = openFileOutput("Search",Context.MODE_PRIVATE);
				 		fos.write(CityName.getBytes());
				 		fos.flush();
				 		fos.close();
				 		}
				 	catch(Exception e){
				 		e.printStackTrace();
				 		}
				 	// getFileStreamPath resolves inside the app files directory, the same
				 	// directory UpdateWidgetService checks through getFilesDir, so both look at
				 	// one file per widget id.
				 	File filecache=getBaseContext().getFileStreamPath(widgetId);
    	    	    if(filecache.exists())
    	    	    {
    	    	    	try
    	    	    	{
    	    	    		fos = openFileOutput("APP_FROM_WIDGET",Context.MODE_PRIVATE);
    	    	    		fos.write(CityName.getBytes());
    	    	    		fos.flush();
    	    	    		fos.close();
    	    	    	}
    	    	    	catch(Exception e)
    	    	    	{
    	    	    		e.printStackTrace();
    	    	    	}
    	    	     }
    	    	    new UpdateCityweather().execute();
    	    }
	});
			
		editText = (EditText)findViewById(R.id.search);
		if(editText!=null)
		{
		editText.setText("");
		}
		// Every change re-runs the adapter's filter on the full typed text. Filter does its
		// matching on a worker thread and publishes the result back on the UI thread.
		editText.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {}

			public void onTextChanged(CharSequence s, int start, 
					int before, int count) {	
				((Filterable)cityList.getAdapter()).getFilter().filter(s);
			}
			
		});
	}
	    	  

	
	/**
	 * Any failure here, such as editText being null, is caught and only logged.
	 */
	private void hideTheKeyboard(Context context,EditText editText) {
		try{
		InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
	}

	protected void SaveSelections() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = prefs.edit(); 
		String selectedItems = getSavedItems();
		editor.putString(SETTING_TODOLIST, selectedItems);
		editor.commit(); //persist data
		prefs.getString(SETTING_TODOLIST, "");  

	}
	
	/**
	 * Puts '!' only between entries, so checked rows A and C give "A!C". Each row enters the
	 * string through its toString().
	 */
	private String getSavedItems() {
		String items = "";
		int cntChoice = cityList.getAdapter().getCount();
		for(int i = 0; i < cntChoice; i++)
		{
		//Read each items to see if checked 
			if(cityList.isItemChecked(i))
			{
				if(items.length() > 0) {
				// If items is not empty, append the separator 
				//or it will start with the separator 
				items += "!" + cityList.getItemAtPosition(i);
				}
				else {
				items += cityList.getItemAtPosition(i);
				}
			}
		}
		return items;
	}
	
	private void LoadSelections() {
		SharedPreferences settingsActivity = getPreferences(MODE_PRIVATE);
		
		if(settingsActivity.contains(SETTING_TODOLIST))
		{
			String items = settingsActivity.getString(SETTING_TODOLIST, "");
			selectedItems.addAll(Arrays.asList(items.split(",")));
			
			int cntChoice = cityList.getAdapter().getCount();
			for(int i = 0; i < cntChoice; i++)
			{
			String currentItem = (String) cityList.getAdapter().getItem(i);
			if(selectedItems.contains(currentItem)) {
			cityList.setItemChecked(i, true);
			}
			}
			}
	}
	/**
	 * Rejects blank input, including input of only spaces, with a toast. Otherwise it stores the
	 * untrimmed text in "Search" and runs UpdateCityweather without setting the preference keys
	 * that a list click sets.
	 */
	public void clickListener() {
		String city = search_text.getText().toString();
		if(city.trim().equals("")){
			String enter_value = getResources().getString(R.string.Enter_Value);
			Toast.makeText(getApplicationContext(), enter_value, Toast.LENGTH_LONG).show();
			}
		else{
			try{
				fos = openFileOutput("Search",Context.MODE_PRIVATE);
				fos.write(search_text.getText().toString().getBytes());
				fos.flush();
				fos.close();
				}
			catch(Exception e){
				e.printStackTrace();
				}
			new UpdateCityweather().execute();
		}
}
	private class UpdateCityweather extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(ConfigureApp.this);
		 protected void onPreExecute()
		 {
				 }

		@Override
		protected Void doInBackground(String... args) 
		{
			// Committed before Start is launched, so the stored flag is already false when the
			// next screen starts.
			sharedPrefEditor.putBoolean("currentlocationselectednowinapp", false);
			sharedPrefEditor.commit();
			// mainActivity is a static reference to the main screen; finishing it keeps an old
			// instance from staying below the new Start screen.
			if(BobWeatherAppActivity.mainActivity!=null)
			{
				BobWeatherAppActivity.mainActivity.finish();
		    }
			Intent callAppIntent = new Intent(ConfigureApp.this,Start.class);
			startActivity(callAppIntent);
		  	// Closes this picker so that Back from the new screen does not return to it.
		  	finish();
		  	return null;
		 }
		
		 protected void onPostExecute(Void unused) 
		 {}
	}
	
	@SuppressLint("NewApi")
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();      
	    }
	
	
		/**
		 * Each line needs at least three comma-separated fields, city, time zone id and country,
		 * e.g. "Paris, Europe/Paris, France", and any further fields are ignored. A shorter line
		 * throws NoSuchElementException, which is not an IOException, so it reaches onCreate's
		 * catch with the list only partly built.
		 */
		public void makeRecordsForAllCities() {
			try{
					
				cityRecords = new ArrayList<ACityRecord>();
				InputStream instream=context.getResources().openRawResource(R.raw.cities_final);
			   
			    if (instream != null) 
			    {
							        	
			    InputStreamReader inputreader = new InputStreamReader(instream);
			    BufferedReader buffreader = new BufferedReader(inputreader);
			    String line; 
			    while (( line = buffreader.readLine()) != null) {
			    	StringTokenizer tokenizer = new StringTokenizer(line, ",");
			    	ACityRecord aCityRecord = new ACityRecord();
			    	aCityRecord.setcityName(tokenizer.nextToken().trim());
			    	aCityRecord.setTimeZoneId(tokenizer.nextToken().trim());
			    	aCityRecord.setCountryName(tokenizer.nextToken().trim());
		            
			    	// Both lists receive the same record objects, so filtering never copies
			    	// records.
			    	cityRecords.add(aCityRecord); //city names for app
			    	searchResult.add(aCityRecord); //city names for search 
			    }
			    buffreader.close();
			    }
				}
			catch(IOException e){ 
				e.printStackTrace();
			} 
		}

		
		/**
		 * Keeps two references: originalItems, the full list that the filter always searches, and
		 * items, the list that getCount, getItem and getView currently expose. Both start as the
		 * list passed to the constructor.
		 */
		public class MyAdapter extends ArrayAdapter<ACityRecord> {
			private ArrayList<ACityRecord> items;
			private ArrayList<ACityRecord>originalItems;
			private ItemFilter filter;
			private class ItemFilter extends Filter 
			{
				@Override
				protected FilterResults performFiltering(CharSequence constraint) 
				{
				constraint.toString().toLowerCase();
				ArrayList<ACityRecord>origItems = originalItems;
				int count = origItems.size();
				FilterResults filterResults = new FilterResults();

				// An empty or null query restores the full list; otherwise matches are gathered in
				// two passes.
				if(constraint != null && constraint.length() != 0)
				{
				// The first pass keeps cities whose name starts with the query, compared in lower
				// case under Locale.US. The second pass appends records whose country starts with
				// it, skipping any already added, so city matches come first: "ca" lists "Cairo"
				// before a city in "Canada".
				ArrayList<ACityRecord>filteredItems = new ArrayList<ACityRecord>(count);
				for(int i=0;i<count;i++)
				{
				ACityRecord filterableString = origItems.get(i);
				if(filterableString.getCityName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US)))
				{
				filteredItems.add(filterableString);
				}
				}
			  for(int i=0;i<count;i++)
				{
				ACityRecord filterableString = origItems.get(i);
				if(filterableString.getCountryName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US)) && !filteredItems.contains(filterableString))
				{
					filteredItems.add(filterableString);
				}
				}

				filterResults.values = filteredItems;
				filterResults.count = filteredItems.size();
				} 
				else
				{
				filterResults.values = originalItems;
				filterResults.count = originalItems.size();
				} 
				return filterResults;
				} 

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) 
				{
					
				// Runs on the UI thread. Replacing items and notifying makes the ListView redraw
				// from the filtered list, and searchResult is repointed to that same list.
				items = (ArrayList<ACityRecord>) results.values;
				searchResult = items;
				notifyDataSetChanged();
				} 

			
				} 
			/**
			 * Count, item and id come from the current, possibly filtered, list rather than from
			 * the ArrayAdapter's own storage.
			 */
			public int getCount() 
			{
	    		return items.size();
	    		}

	        public ACityRecord getItem(int position) 
	        {
	    		return items.get(position);
	    		}

	        public long getItemId(int position) 
	        {
	    		return position;
	    		}

			public MyAdapter(Context context, int textViewResourceId) {
	    		super(context, textViewResourceId); 
	    		}

			/**
			 * The resource argument is not passed on; only textViewResourceId reaches the
			 * superclass.
			 */
			public MyAdapter(Context context, int resource, int textViewResourceId,   ArrayList<ACityRecord> objects) 
			{
	    		super(context, textViewResourceId, objects);
	    		items = objects;
	    		originalItems=items;
    		} 
			public Filter getFilter() 
			{
			if(filter == null)
			filter = new ItemFilter();
			return filter;
			}

	        public View getView(int position, View convertView, ViewGroup parent) 
	        {	
				View v = null;
				// a new row is inflated every time, convertView is not reused
				ACityRecord cityRecord = items.get(position);
				try
		        {LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		         v = inflater.inflate(R.layout.widget_list_row, parent,false);
		         // Shows name and country joined by a comma, e.g. "Paris,France". If inflation or
		         // the lookup throws, the exception is swallowed and v may stay null.
		         String cityNameToDisplay = cityRecord.getCityName()+","+cityRecord.getCountryName();
				 TextView cityName =(TextView) v.findViewById(R.id.txtCityName);
				 cityName.setText(cityNameToDisplay);
				 
		        }
		     catch(Exception e)
		         {
			      }
	    	return v;
	    	}
	}
}
