/*
 * Opens ConfigureApp's city list with a plain intent and checks the full list and its filtering. A
 * search matches a city-name prefix, then a country prefix after the matching cities, and clearing
 * the search shows all cities again.
 */
package com.valtalia.BobsWeather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalia.bobsweatherchannel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfigureAppTest {

	static String rowText(ListView list, int position) {
		// Reads the txtCityName text of a freshly built row, formatted as "City,Country".
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.txtCityName)).getText().toString();
	}

	static void typeAndWait(EditText search, String text) throws InterruptedException {
		search.setText(text);
		// Idles the looper 100 times, 20 ms apart (about two seconds), so a filter that finishes
		// on another thread can publish its result.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsTheCitiesAndFiltersThemByCityOrCountryPrefix() throws Exception {
		// the weather screen opens the city list with a plain intent
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ActivityController<ConfigureApp> controller = Robolectric.buildActivity(ConfigureApp.class, intent).setup();
		ConfigureApp activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.CityList);
		EditText search = (EditText) activity.findViewById(R.id.search);

		// 25 cities in list order: London first and New York at index 18.
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("London,United Kingdom", rowText(list, 0));
		assertEquals("New York,United States", rowText(list, 18));

		// "to" matches Tokyo and Toronto by the start of the city name.
		typeAndWait(search, "to");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tokyo,Japan", rowText(list, 0));
		assertEquals("Toronto,Canada", rowText(list, 1));

		// a country matches by its start too, after the cities that match
		typeAndWait(search, "in");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Mumbai,India", rowText(list, 0));
		assertEquals("Delhi,India", rowText(list, 1));

		// An empty search restores all 25 cities.
		typeAndWait(search, "");
		assertEquals(25, list.getAdapter().getCount());
	}
}
