/*
 * Checks, for every listed condition code in the morning, evening and night, that the older
 * widgets' image lookup through the report file and the newer name-based lookup give the same
 * image. It also checks that the locale report returns the condition text unchanged.
 */
package com.android.buttonwidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valtalia.BobsWeather.XMLFeedParser;
import com.valtalia.bobsweather.common.MethodFactory;
import com.valtalia.bobsweatherchannel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older widgets find a condition's image through res/raw/weather_report and the image arrays; the newer ones by name. */
@RunWith(RobolectricTestRunner.class)
public class WeatherImagesTest {
	/**
	 * Each code is turned into a condition string and checked in three day times.
	 */
	static final int[] CODES = {200, 201, 202, 210, 211, 212, 221, 230, 231, 232, 300, 301, 302, 310, 311, 312, 321,
			500, 501, 502, 503, 504, 511, 520, 521, 522, 600, 601, 602, 611, 621, 701, 711, 721, 731, 741,
			800, 801, 802, 803, 804, 900, 901, 902, 903, 904, 905, 906};

	@Test
	public void everyConditionGetsTheSameImageAndTextInTheOlderAndNewerWidgets() {
		Context context = RuntimeEnvironment.getApplication();
		String localeReports = context.getString(R.string.weather_rep);
		for (int code : CODES) {
			String condition = new XMLFeedParser().makeWeatherConditionString(String.valueOf(code));
			// The condition's line in res/raw/weather_report, which the older lookups take as
			// input.
			int line = AllMethodsClass.WeatherReportFile(context, condition);
			// The string from R.string.weather_rep must give back the condition as it is.
			assertEquals(condition, condition, AllMethodsClass.getLocaleWeatherReport(localeReports, condition));
			for (String dayTime : new String[] {"Morning", "Evening", "Night"}) {
				String what = condition + " in the " + dayTime;
				assertEquals(what, MethodFactory.setWeatherImage(condition, dayTime),
						AllMethodsClass.WeatherImageView(context, line, dayTime));
				assertEquals(what, MethodFactory.setWeatherImageForThreeDays(condition, dayTime),
						AllMethodsClass.WeatherImageView_3days(context, line, dayTime));
			}
		}
	}
}
