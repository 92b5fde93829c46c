/*
 * Flips the saved Celsius/Fahrenheit choice and then redraws one widget from cached weather. It
 * reads the current choice through AllMethodsClass.readSavedCelsius, inverts it and writes it back
 * as "true" or "false" to the private file Temp_unit_saving before any redrawing happens. The
 * first line of a second file, named after the widget id, picks the cached record to draw.
 */
package com.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.buttonwidget.AllMethodsClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressLint("WorldWriteableFiles")
public class TempFormatService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Default handed to readSavedCelsius; it is then overwritten with the inverted value on each
	 * start.
	 */
	boolean CelciusVisible =true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Without the extra the id is INVALID_APPWIDGET_ID, and that number is then used as the
		// file name below.
		int widgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID );
		CelciusVisible = AllMethodsClass.readSavedCelsius(this, CelciusVisible);
		// Toggle: a saved true is stored as the text "false", and the reverse, so two starts in a
		// row restore the original unit.
		if (CelciusVisible==true) {
			CelciusVisible=false;
		}
		else {
			CelciusVisible=true;
		}
		
		FileOutputStream  outputStream=null;
	    try {
	        // MODE_PRIVATE without append truncates the file, so after this write it holds only
	        // the one new word.
	        outputStream = openFileOutput("Temp_unit_saving", Context.MODE_PRIVATE);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    }
	    try {
	        outputStream.write(String.valueOf(CelciusVisible).getBytes());
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    try {
	        outputStream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
			String Id=String.valueOf(widgetId);
			Log.i("WIDGET IDDD:" ,Id);
			/* if the file exists it fetches city name from the file and looks up the cached weather information*/
			File direc=getFilesDir();
			// For widget 42 this is the file "42" in the app's files directory, and only its first
			// line is read.
			File filecache =new File(direc,Id);
			if(filecache.exists())
			{ BufferedReader BR =null;
			InputStreamReader ISR=null;
			try {
				ISR =new InputStreamReader(openFileInput(Id));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BR=new  BufferedReader (ISR);
			String contents = null;
			try {
				contents = BR.readLine();
				BR.close();
			} catch (IOException e) { 
				e.printStackTrace();
			}
			// An empty file yields a null line, and the widget is then left unchanged.
			if(contents!=null){
				// Matching ignores case, and a line equal to neither marker is taken as the cached
				// city record itself.
				if (contents.equalsIgnoreCase("!CURRENT LOCATION")) {
					/*	the widget shows the current location */
					/*	fetch cached weather for the current location */
					String ExactPlc="curr_loc";
					String  selected_city=AllMethodsClass.fetchFromCentralCache(ExactPlc ,getApplicationContext(),widgetId);
					if(selected_city!=null)
					{
						try {
							AllMethodsClass.parseTokens(selected_city,getApplicationContext(),widgetId);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}//SELECTED CITY!=NULL
				} 
				else if (contents.equalsIgnoreCase("BLANK DATA")) {
					AllMethodsClass.noLocationData(getApplicationContext(),widgetId);
				}
				else {
					/*if the widget added with city	name selected in app searchScreen fetch the data from cache */
					try {
						AllMethodsClass.parseTokens(contents, getApplicationContext(), widgetId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
			} //file exists
	return super.onStartCommand(intent, flags, startId);
	}//onstartcommand method

}
