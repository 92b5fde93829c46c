/*
 * Redraws one three-day widget from data already on the device, without fetching. The widget id
 * from the intent names a file whose first line is either the current-location marker or a stored
 * record. The marker sends the redraw to the central cache record, and a stored record is parsed
 * directly. BLANK DATA, a null line, a missing file or a read failure all blank the widget, with a
 * toast when the file or the cache record is missing.
 */
package com.android.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.buttonwidget.AllMethodsClass;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class LanguageUpdateThreeDaysWidgetService extends Service {

	String ExactPlc, longitude, latitude, cityName, zoneId;
	int mAppWidgetId = 0;
	RemoteViews views;
	SharedPreferences preferencesMemory;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onStart(Intent intent,int startId)
	{

		ExactPlc = null;
		Context c = this;
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		String Id = Integer.toString(mAppWidgetId);
		preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
		zoneId = preferencesMemory.getString("zoneId_"+Id,"");
		File direc = getFilesDir();
		File filecache = new File(direc,Id);
		if (filecache.exists())
		{
			try
			{
				// Only the first line is read; it is either a marker or the whole stored record.
				InputStreamReader ISR = new InputStreamReader((openFileInput(Id)));
				BufferedReader BR = new BufferedReader(ISR);
				String contents = BR.readLine();
				BR.close();
				if (contents != null && contents.equalsIgnoreCase("!CURRENT LOCATION"))
				{
					ExactPlc = "!curr_loc";
					String selected_city = AllMethodsClass.fetchFromCentralCache(ExactPlc, c, mAppWidgetId);
					Log.i(toString(),String.valueOf(selected_city));
					if(selected_city != null)
					{
						try
						{
							// A parse failure here is only logged, so the widget keeps what it
							// showed before.
							AllMethodsClass.parseTokens_3days(selected_city,c,mAppWidgetId );
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						// Wrapped so that a failure to show the toast does not stop the blank
						// update below.
						try{
							Toast.makeText(this, getString(R.string.No_ConnMsg) + ". " + getString(R.string.Fetching_Weather_Problem), Toast.LENGTH_LONG).show(); 
						}catch(Exception e){
							e.printStackTrace();
						}							
						AllMethodsClass.updateWidgetWithBlankData(getApplicationContext(), mAppWidgetId);
					}
				}
				else if(contents != null && !contents.equalsIgnoreCase("BLANK DATA") )
				{
					AllMethodsClass.parseTokens_3days(contents,c,mAppWidgetId );
				}
				else
				{
					AllMethodsClass.updateWidgetWithBlankData(getApplicationContext(), mAppWidgetId);
				}				
				
			}
			catch(Exception e)
			{
				// Any read or parse error outside the inner tries falls back to the blank layout.
				e.printStackTrace();
				AllMethodsClass.updateWidgetWithBlankData(getApplicationContext(), mAppWidgetId);
			}
			
		}
		else
		{
			Toast.makeText(this, getString(R.string.No_ConnMsg) + ". " + getString(R.string.Fetching_Weather_Problem), Toast.LENGTH_LONG).show(); 
			AllMethodsClass.updateWidgetWithBlankData(getApplicationContext(), mAppWidgetId);
		}
		// All work above runs synchronously, so the service can stop before returning.
		stopSelf();
		super.onStart(intent, startId);
	}
}
