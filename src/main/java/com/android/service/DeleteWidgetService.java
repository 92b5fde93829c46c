/*
 * When started, deletes the cache file named after the widget id from the app's files directory,
 * then stops itself.
 */
package com.android.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

public class DeleteWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	
	@Override
	public void onStart(Intent intent, int startId) {
	
		super.onStart(intent, startId);
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		//DELETE THE FILE THAT IS LINKED TO THIS WIDGET ID
		String wid = Integer.toString(widgetId);
		File direc = getFilesDir();
		File files = new File(direc,wid);
		// delete() returns false rather than throwing when no such file exists.
		files.delete();
		stopSelf();
	}

}
