package com.valtalia.BobsWeather;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.valtalia.bobsweatherchannel.R;

/**
 * The About screen that the weather screen's menu opens: the app's name and what it is.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
	}
}
