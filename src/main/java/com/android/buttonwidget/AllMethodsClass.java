/*
 * Static helpers that turn '!'-separated weather records into RemoteViews for a one-day widget
 * layout and a three-day layout. They also keep a cache of such records, ended by '#', in the
 * private file central_cache, and find the device location. WidgetUpdate writes a record into
 * central_cache and the widget's refresh text into a private file named after the widget ID;
 * fetchFromAppCache and fetchFromCentralCache find records again by substring. parseTokens and
 * parseTokens_3days read the saved unit from Temp_unit_saving, choose images through
 * WeatherReportFile and the WeatherImageView methods, translate text through
 * getLocaleWeatherReport, wire tap broadcasts and push the views to AppWidgetManager;
 * noLocationData and updateWidgetWithBlankData draw placeholders instead. The location methods
 * share static lat, lon, two search flags and one listener across calls, so a caller polls
 * fetchCurrentLatLong until it stops returning LocationSearching.
 */
package com.android.buttonwidget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.valtalia.BobsWeather.Start;
import com.valtalia.bobsweatherchannel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Extends Activity, yet every member shown is static. The methods that call setResult or finish
 * cast their Context argument to Activity, so those steps take effect only with an Activity
 * context.
 */
public class AllMethodsClass extends Activity {

	/**
	 * Dates for tomorrow, the day after and the day after that, in dd MMM form, set by
	 * parseTokens_3days on each render.
	 */
	static String Date1;

	static String Date2;

	static String Date3;
	/**
	 * parseTokens and parseTokens_3days each declare a local descInfo that shadows this field, so
	 * neither of them reads or writes it.
	 */
	static String descInfo;
	/**
	 * Descriptions for the later forecast days, taken from tokens 15 to 18 of the record parsed by
	 * parseTokens_3days; that method shows images and text for descInfo2 and descInfo3.
	 */
	static String descInfo2;
	static String descInfo3;
	static String descInfo4;
	static String descInfo5;

	/**
	 * Actions set on broadcasts to BobsWidget and BobsWidget_3days. A PendingIntent is matched on
	 * its action and not on its extras, so distinct actions let one widget ID keep separate place,
	 * day, refresh and unit taps.
	 */
	public static final String ACTION_MODIFY_WIDGET = "ModifyCurrentWidget";
	public static final String ACTION_MODIFY_WIDGET_DAY1 = "ModifyDay1Widget";
	public static final String ACTION_MODIFY_WIDGET_DAY2 = "ModifyDay2Widget";
	public static final String ACTION_MODIFY_WIDGET_DAY3 = "ModifyDay3Widget";
	public static final String ACTION_REFRESH_WIDGET = "RefreshCurrentWidget";
	TextView placename;
	/**
	 * Assigned by fetchCurrentLatLong and then used by both Fetch methods and by locationListener,
	 * so those need fetchCurrentLatLong to have run first.
	 */
	static LocationManager locationManager;

	/**
	 * Last fix as decimal strings, written by the Fetch methods and locationListener and read by
	 * fetchCurrentLocFromLatLong; they keep these starting values until a first fix arrives.
	 */
	static String lat = "a", lon = "b";
	/**
	 * Text returned by the last successful geocoding call in fetchCurrentLocFromLatLong.
	 */
	static String ExactPlc = "";
	/**
	 * Unit read from Temp_unit_saving by the parse methods, with true showing Celsius first; it
	 * stays unset until a parse method finds that file.
	 */
	static Boolean temp_unit_saved;

	public static String ACTION_TEMPERATURE_CONVERSION = "ActionReceiverWidget";
	static String today;
	static String nextday1;
	static String nextday2;
	static Context newContext;

	/**
	 * ##################################
	 * checkInternetConnection()
	 * ##################################
	 * 
	 * Input : Curent Activity Context Output: Boolean value. True : If Internte
	 * is connected False: If not connected to indernet
	 * 
	 * Description: Check Web connection is Active or not
	 */
	public static boolean checkInternetConnection(Context con) {

		ConnectivityManager conMgr = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// has to come first; the network must then be both available and connected.
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected())
			return true;
		else {
			return false;
		}
	} // checkInternetConnection

	/******************************
	 * fetchFromAppCache()
	 ******************************
	 * 
	 * Input : Pattern String Output: The last cached entry which contains the
	 * pattern string Description: Fetch data from application cache
	 */
	public static String fetchFromAppCache(String pattern, Context con) {

		// Only the first line of central_cache is read, because WidgetUpdate writes the whole
		// cache as a single line of records that each end with '#'.
		File filecache = con.getFileStreamPath("central_cache");
		boolean exists = filecache.exists();
		String content = null;
		try {
			if (exists) {

				InputStreamReader inrc = new InputStreamReader(
						con.openFileInput("central_cache"));
				BufferedReader br = new BufferedReader(inrc);
				String contents = br.readLine();
				br.close();
				if (contents != null) {

					StringTokenizer tokens = new StringTokenizer(contents, "#");
					// Every match overwrites content, so the last matching record in file order
					// wins. A missing file, an empty file or any read error gives null, because
					// the catch leaves content unset.
					while (tokens.hasMoreTokens()) {
						String tmp = tokens.nextToken();
						if (tmp.contains(pattern)) {
							content = tmp;
						}
					}
				}

			}
		} catch (Exception e) {

		}
		return content;
	}

	/******************************
	 * fetchFromCentralCache()
	 ******************************
	 * 
	 * Input : Pattern String Output: A string which contains the pattern string
	 * Description: Fetch data from application cache and store it as the
	 * widget's refresh data
	 */
	public static String fetchFromCentralCache(String pattern, Context con,
			int widgetId) {

		/**
		 * Fetch it from central cache
		 */
		File filecache = con.getFileStreamPath("central_cache");
		boolean exists = filecache.exists();
		try {
			if (exists) {

				InputStreamReader inrc = new InputStreamReader(
						con.openFileInput("central_cache"));
				BufferedReader br = new BufferedReader(inrc);
				String contents = br.readLine();
				if (contents != null) {

					StringTokenizer tokens = new StringTokenizer(contents, "#");
					// Unlike fetchFromAppCache, the first matching record is used and the loop
					// ends there.
					while (tokens.hasMoreTokens()) {
						String tmp = tokens.nextToken();
						if (tmp.contains(pattern)) {
							String refrest_data;
							// A record for the current-location entry is stored in the widget's
							// file as the marker !CURRENT LOCATION instead of the record itself;
							// any other record is stored as it is.
							if (tmp.contains("curr_loc")) {
								refrest_data = "!CURRENT LOCATION";
							} else {
								refrest_data = tmp;
							}

							try {
								// The file is named after the widget ID, the same file that
								// WidgetUpdate, noLocationData and updateWidgetWithBlankData
								// write. The record is returned whether or not this write
								// succeeds.
								FileOutputStream fos = con.openFileOutput(
										String.valueOf(widgetId),
										Context.MODE_PRIVATE);
								fos.write(refrest_data.getBytes());
								fos.flush();
								fos.close();

								return tmp;
							} catch (Exception e) {
								e.printStackTrace();
							}

							return tmp;

						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// null when the cache is missing, empty or unreadable, or when no record contains pattern.
		return null;
	}

	/**
	 * This method extracts different parts of the contents(weather condition)
	 * which is got from the server
	 * 
	 * @param contents
	 *            - weather condition
	 * @param context
	 *            - current context
	 * @param widgets_id
	 *            - id of the widget to update
	 */
	public static void parseTokens(String contents, Context context,
			int widgets_id) throws Exception {

		String widgetId = String.valueOf(widgets_id);
		Calendar calendar = Calendar.getInstance();

		// Refreshes temp_unit_saved from the file the unit taps write. When the file is absent the
		// static keeps its earlier value, but every later branch on it checks filetmp.exists()
		// first, so Celsius is used.
		File filetmp = context.getApplicationContext().getFileStreamPath(
				"Temp_unit_saving");
		if (filetmp.exists()) {
			InputStreamReader ISR1 = null;
			try {
				ISR1 = new InputStreamReader(
						context.openFileInput("Temp_unit_saving"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedReader reader = new BufferedReader(ISR1);
			try {

				temp_unit_saved = Boolean.valueOf(reader.readLine());
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		if (contents != null) {

			try {

				// contents is read in this order: place, English description, day part, a day
				// token, temperature, high and low. A missing token throws NoSuchElementException,
				// which the catch at the end swallows, and the widget is then not updated.
				StringTokenizer tokens = new StringTokenizer(contents, "!");
				String Placename = tokens.nextToken();
				String descInfo = tokens.nextToken();

				// Before , string in place name need to be took
				StringTokenizer placetoken = new StringTokenizer(Placename, ",");
				// Only the text before the first comma is shown, so "Paris, France" shows "Paris".
				String city = placetoken.nextToken();

				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.widget_main);
				views.setTextViewText(R.id.place, city);

				String dayTime = tokens.nextToken();

				// Matched case-sensitively against the fields declared below; a day part that
				// matches none leaves day_time as the layout defines it.
				if (dayTime.equals(night)) {
					views.setTextViewText(R.id.day_time,
							context.getString(R.string.night));
				} else if (dayTime.equals(afternoon)) {
					views.setTextViewText(R.id.day_time,
							context.getString(R.string.afternoon));
				} else if (dayTime.equals(morning)) {
					views.setTextViewText(R.id.day_time,
							context.getString(R.string.morning));
				} else if (dayTime.equals(evening)) {
					views.setTextViewText(R.id.day_time,
							context.getString(R.string.evening));
				}

				// The raw token is set first so that it stays on screen if the date formatting
				// below throws.
				views.setTextViewText(R.id.day, tokens.nextToken());

				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

					// The yyyy-MM-dd pattern is replaced before use, so the text becomes findDay's
					// weekday name, a comma, the full month name and a two-digit day of month.
					format.applyPattern("MMMM dd");
					String formatedDate = format.format(calendar.getTime());
					int day = calendar.get(Calendar.DAY_OF_WEEK);
					String formatedDay = findDay(context, day);
					views.setTextViewText(R.id.day, formatedDay + ","
							+ formatedDate);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String temperature = tokens.nextToken();
				// Both checks shrink the text to size 50 for wide values: below -9 °C or above 99
				// °F. For example, 38 gives 38*9/5+32 = 100.4 and is shrunk, while 37 gives 98.6
				// and keeps its size.
				if (Float.parseFloat(temperature) < -9) {
					views.setFloat(R.id.temp, "setTextSize", 50);
				}
				if ((Float.parseFloat(temperature) * 9) / 5 + 32 > 99) {
					views.setFloat(R.id.temp, "setTextSize", 50);
				}

				if (filetmp.exists()) {
					if (temp_unit_saved == true)
						views.setTextViewText(R.id.temp, temperature + "°" + "C");

					else {
						// Integer arithmetic truncates, so 21 °C gives 189/5 = 37, plus 32, so 69
						// °F. A temperature with a decimal point makes parseInt throw, which ends
						// in the outer catch before any update.
						int farenheit_temp = (Integer.parseInt(temperature) * 9)
								/ 5 + 32;
						views.setTextViewText(R.id.temp, farenheit_temp + "°"
								+ "F");
					}
				} else {
					views.setTextViewText(R.id.temp, temperature + "°" + "C");
				}

				// getLocaleWeatherReport finds the English description's position and returns that
				// entry of the weather_rep resource split on '!', so the text shown follows the
				// device language.
				String localeDescInfo = getLocaleWeatherReport(
						context.getString(R.string.weather_rep), descInfo);
				views.setTextViewText(R.id.weather_report, localeDescInfo);

				String high = tokens.nextToken();
				String low = tokens.nextToken();

				if (filetmp.exists()) {

					if (temp_unit_saved == true) {
						views.setTextViewText(R.id.temp_max, "H: " + high + "°");
						views.setTextViewText(R.id.temp_min, "L : " + low + "°");
					} else {
						int farenheit_high = (Integer.parseInt(high) * 9) / 5 + 32;
						int farenheit_low = (Integer.parseInt(low) * 9) / 5 + 32;
						views.setTextViewText(R.id.temp_max, "H: " + farenheit_high + "°");
						views.setTextViewText(R.id.temp_min, "L : " + farenheit_low + "°");
					}
				} else {
					views.setTextViewText(R.id.temp_max, "H: " + high + "°");
					views.setTextViewText(R.id.temp_min, "L: " + low + "°");
				}

				// WeatherReportFile turns the description into its line number in the
				// weather_report raw file, and WeatherImageView turns that number and the day part
				// into a drawable.
				views.setImageViewResource(
						R.id.weather_anim,
						WeatherImageView(context,
								WeatherReportFile(context, descInfo), dayTime));

				try {

					// Every PendingIntent here uses the widget ID as request code, so each widget
					// keeps its own set, and FLAG_UPDATE_CURRENT replaces the extras of an
					// existing one with this render's values.
					Intent in = new Intent(context, Start.class);
					in.putExtra("widget_id", widgetId);
					PendingIntent pi = PendingIntent.getActivity(context,
							widgets_id, in,
							PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.weather_anim, pi);

				} catch (Exception e) {
					e.printStackTrace();

				}

				try {

					Intent plcClick = new Intent(context, BobsWidget.class);
					plcClick.putExtra("widget_id", widgetId);
					plcClick.setAction(ACTION_MODIFY_WIDGET);

					PendingIntent pi = PendingIntent.getBroadcast(context,
							widgets_id, plcClick,
							PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.place, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {

					// Carries the temperature, widget ID, high and low shown in this render, under
					// the keys msg, id, high and low.
					Intent tempClick = new Intent(context, BobsWidget.class);
					tempClick.setAction(ACTION_TEMPERATURE_CONVERSION);
					tempClick.putExtra("msg", temperature);
					tempClick.putExtra("id", widgets_id);
					tempClick.putExtra("high", high);
					tempClick.putExtra("low", low);

					PendingIntent pi = PendingIntent.getBroadcast(context,
							widgets_id, tempClick,
							PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.temp, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Intent for refresh
				try {

					// The refresh tap sends the widget ID under ref_id, while the three-day layout
					// uses the key id.
					Intent tempClick = new Intent(context, BobsWidget.class);
					tempClick.setAction(ACTION_REFRESH_WIDGET);
					tempClick.putExtra("ref_id", widgets_id);

					PendingIntent pi = PendingIntent.getBroadcast(context,
							widgets_id, tempClick,
							PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.refresh_area, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}

				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				// The widget is updated before the result is set. A context that is not an
				// Activity fails the cast below, and the catch swallows that, but the widget is
				// already drawn.
				appWidgetManager.updateAppWidget(widgets_id, views);
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						widgets_id);
				resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				((Activity) context).setResult(RESULT_OK, resultValue);

			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Day-part tokens that the parse methods compare against with case-sensitive equals to choose
	 * the localized label.
	 */
	static String morning = "Morning";
	static String evening = "Evening";
	static String night = "Night";
	static String afternoon = "Afternoon";

	public static int WeatherImageView(Context context, int line_no,
			String dayTime) {
		int get_id = 0;
		TypedArray weather_imgs = context.getApplicationContext()
				.getResources().obtainTypedArray(R.array.weather_images);

		Log.i(context.toString(), Integer.toString(line_no));

		if (line_no <= 6 || (line_no >= 23 && line_no <= 26)) {

			get_id = 0;
		} else if (line_no >= 7 && line_no <= 13) {

			get_id = 1;
		} else if (line_no >= 14 && line_no <= 22) {

			get_id = 2;
		} else if ((line_no >= 27 && line_no <= 29) || line_no == 31) {

			get_id = 3;
		} else if (line_no == 30) {

			get_id = 4;
		} else if (line_no >= 32 && line_no <= 35) {

			get_id = 5;
		} else if (line_no == 36) {

			get_id = 6;
		} else if (line_no == 37 || (line_no >= 45 && line_no <= 47)) {
			// dayTime is trimmed and matched ignoring case, unlike the exact match in the parse
			// methods. An empty day part, which parseTokens_3days passes for later days, picks the
			// daytime image.
			String s = dayTime.trim();

			if (s.equalsIgnoreCase("Evening")) { 
				get_id = 8;
			} else if (s.equalsIgnoreCase("Night")) { 
				get_id = 9;
			} else {
				get_id = 7;
			}

		} else if (line_no >= 38 && line_no <= 40) {

			if (dayTime.trim().equalsIgnoreCase("Evening")) {
				get_id = 11;
			} else if (dayTime.trim().equalsIgnoreCase("Night")) {
				get_id = 12;

			} else {
				get_id = 10;
			}

		} else if (line_no == 41) {

			if (dayTime.trim().equalsIgnoreCase("Evening")) {
				get_id = 14;
			} else {
				get_id = 13;
			}
		} else if (line_no >= 42 && line_no <= 44) {

			get_id = 15;
		} else if (line_no == 48) {

			get_id = 16;
		}
		

		// getResourceId returns 0 if that index holds no resource. The array is recycled only
		// after the ID is read, because a TypedArray must not be used after recycle.
		int r_id = weather_imgs.getResourceId(get_id, 0);
		weather_imgs.recycle();
		return r_id;
	}

	/**
	 * Returns the 1-based number of the first line of the weather_report raw resource that equals
	 * weather_desc, ignoring case, after both are trimmed. It returns 0 when no line matches or
	 * when reading fails before a match.
	 */
	public static int WeatherReportFile(Context context, String weather_desc) {

		int line_no = 0;
		int count = 0;
		InputStream instream2 = context.getApplicationContext().getResources()
		.openRawResource(R.raw.weather_report);
		if (instream2 != null) {

			InputStreamReader inputreader2 = new InputStreamReader(instream2);

			BufferedReader buffreader2 = new BufferedReader(inputreader2);

			String line2;
			try {
				// count rises for every line read, blank ones included, so the result is the
				// physical line in the file.
				while (( line2 = buffreader2.readLine()) != null) {

					count++;

					line2 = line2.trim();
					weather_desc = weather_desc.trim();
					if (line2.equalsIgnoreCase(weather_desc)) {
						line_no = count;
						break;

					}

				}

			} catch (IOException e) {
				e.printStackTrace();

			} finally {
				try {
					// Closing the BufferedReader also closes the raw resource stream beneath it.
					buffreader2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		

		return line_no;

	}

	public static int WeatherImageView_3days(Context context, int line,
			String dayTime) {
		int id = 0;

		TypedArray weather_imgs3days = context.getApplicationContext()
				.getResources().obtainTypedArray(R.array.weather_images3days);

		if (line <= 6 || (line >= 23 && line <= 26)) {
			id = 0;
		} else if (line >= 7 && line <= 22) {
			id = 1; // line 7 to line 13; 14 to 22
		} else if ((line >= 27 && line <= 31) || line == 48) {
			id = 2;
		} else if (line >= 32 && line <= 34) {
			id = 3;
		} else if (line == 35) {
			id = 4;
		} else if (line == 36) {
			id = 5;
		} else if (line == 37 || (line >= 45 && line <= 46)) {
			if (dayTime.trim().equalsIgnoreCase("Night")) {
				id = 7;
			} else {
				id = 6;
			}
		} else if (line >= 38 && line <= 41) {
			if (dayTime.trim().equalsIgnoreCase("Night")) {
				id = 9;
			} else {
				id = 8;
			}
		} else if (line == 42 || line == 44) {
			id = 10;
		} else if (line == 43) {
			id = 11;
		} else if (line == 47) {
			id = 12;
		}

		int res_id = weather_imgs3days.getResourceId(id, 0);

		weather_imgs3days.recycle();
		return res_id;
	}

	public static String WeatherReportView(Context context, int line)

	{

		String weather_condition = null;
		String weather_rep = context.getApplicationContext().getResources()
				.getString(R.string.weather_rep);

		// StringTokenizer returns no empty tokens, so consecutive '!' count as one separator. A
		// line below 1 leaves weather_condition null and trim throws NullPointerException, and a
		// line past the last token throws NoSuchElementException.
		StringTokenizer weather_cond = new StringTokenizer(weather_rep, "!");
		
		for (int i = 1; i <= line; i++) {
			weather_condition = weather_cond.nextToken();

		}

		return weather_condition.trim();
	}

	/**
	 * Maps a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday, to a localized short
	 * name. Values 8 to 11 wrap round to Sunday through Wednesday, and any other value gives null.
	 */
	private static String findDay(Context c, int day) {
		String setDay = null;
		switch (day) {
		case 1:
			setDay = c.getString(R.string.Sun);
			break;
		case 2:
			setDay = c.getString(R.string.Mon);
			break;
		case 3:
			setDay = c.getString(R.string.Tue);
			break;
		case 4:
			setDay = c.getString(R.string.Wed);
			break;
		case 5:
			setDay = c.getString(R.string.Thu);
			break;
		case 6:
			setDay = c.getString(R.string.Fri);
			break;
		case 7:
			setDay = c.getString(R.string.Sat);
			break;
		case 8:
			setDay = c.getString(R.string.Sun);
			break;
		case 9:
			setDay = c.getString(R.string.Mon);
			break;
		case 10:
			setDay = c.getString(R.string.Tue);
			break;
		case 11:
			setDay = c.getString(R.string.Wed);
			break;
		}
		return setDay;
	}

	/**
	 * Integer arithmetic truncates toward zero, so 21 gives 189/5 = 37, plus 32, so 69.
	 */
	private static String changeToFarenheit(int value) {
		int farenheit_value = (value * 9) / 5 + 32;
		return String.valueOf(farenheit_value);

	}

	/**
	 * Draws the one-day layout with placeholder text and the partly cloudy image, and wires the
	 * same app, place and refresh taps as parseTokens but no unit tap. It then marks the widget's
	 * refresh file as BLANK DATA, updates the widget and finishes the calling Activity.
	 */
	public static void noLocationData(Context c, int appWidgetId) {
		try {
			Calendar.getInstance();

			String widgetId = Integer.toString(appWidgetId);

			RemoteViews views = new RemoteViews(c.getPackageName(),
					R.layout.widget_main);
			views.setTextViewText(R.id.place, c.getString(R.string.No_Location));

			views.setTextViewText(R.id.day_time, "----");

			views.setTextViewText(R.id.day, "day,MMM DD");

			views.setTextViewText(R.id.temp, "-- °C");

			views.setTextViewText(R.id.weather_report,
					c.getString(R.string.Unable_Fetch_Weather));

			views.setTextViewText(R.id.temp_max, "H: --°");
			views.setTextViewText(R.id.temp_min, "L : --°");

			views.setImageViewResource(R.id.weather_anim,
					R.drawable.partly_cloudy_widget);

			try {

				Intent in = new Intent(c, Start.class);
				in.putExtra("widget_id", widgetId);
				PendingIntent pi = PendingIntent.getActivity(c, appWidgetId, in,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.weather_anim, pi);

			} catch (Exception e) {
				e.printStackTrace();

			}

			try {

				Intent plcClick = new Intent(c, BobsWidget.class);
				plcClick.putExtra("widget_id", widgetId);

				plcClick.setAction(ACTION_MODIFY_WIDGET);
				PendingIntent pi = PendingIntent.getBroadcast(c, appWidgetId,
						plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.place, pi);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Intent for refresh
			try {

				Intent refresh = new Intent(c, BobsWidget.class);
				refresh.setAction(ACTION_REFRESH_WIDGET);
				refresh.putExtra("ref_id", appWidgetId);
				PendingIntent pi = PendingIntent.getBroadcast(c, appWidgetId,
						refresh, PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.refresh_area, pi);

			} catch (Exception e) {

			}

			try {
				FileOutputStream fos;

				// Overwrites the widget's refresh file, which fetchFromCentralCache and
				// WidgetUpdate otherwise fill with a record, so any later reader of that file
				// finds BLANK DATA.
				fos = c.openFileOutput(widgetId, Context.MODE_PRIVATE);
				String data = "BLANK DATA";
				fos.write(data.getBytes());
				fos.flush();
				fos.close();

			}

			catch (Exception e1) {
			}

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(c);
			// The update comes before the Activity cast, so a non-Activity context still gets the
			// placeholders drawn; a failed cast only skips setResult and finish.
			appWidgetManager.updateAppWidget(appWidgetId, views);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			((Activity) c).setResult(RESULT_OK, resultValue);
			((Activity) c).finish();
		} catch (Exception e) {

		}

	}

	/**
	 * Fills the three-day layout from one '!'-separated record of 19 tokens, the same count that
	 * getWeatherDataForWidgets keeps. Unlike parseTokens, a parse failure is logged and rethrown
	 * to the caller.
	 */
	public static void parseTokens_3days(String contents, Context context,
			int widget_id) throws Exception {

		String widgetIdString = Integer.toString(widget_id);
		File filetmp = context.getApplicationContext().getFileStreamPath(
				"Temp_unit_saving");
		if (filetmp.exists()) {
			InputStreamReader ISR1 = null;
			try {
				ISR1 = new InputStreamReader(
						context.openFileInput("Temp_unit_saving"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedReader reader = new BufferedReader(ISR1);
			try {

				temp_unit_saved = Boolean.valueOf(reader.readLine());
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
		if (contents != null) {
			try {

				StringTokenizer tokens = new StringTokenizer(contents, "!");
				String Placename = tokens.nextToken();
				String cityName;
				// Before , string in place name need to be took
				StringTokenizer placetoken = new StringTokenizer(Placename, ",");
				// Without a comma the whole name becomes the city, and because placetoken was not
				// advanced, countryName below also gets the whole name. With "Paris, France" the
				// city is "Paris" and the country is "France" after trim.
				if (Placename.contains(",")) {
					cityName = placetoken.nextToken();
				} else {
					cityName = Placename;
				}
				// Names with spaces are cut to their first two words, so "New York City" becomes
				// "New York".
				if (cityName.contains(" ")) {
					StringTokenizer cityNametoken = new StringTokenizer(
							cityName, " ");
					String firstword = cityNametoken.nextToken();
					String secondWord = cityNametoken.nextToken();
					cityName = firstword + " " + secondWord;
				}
				String countryName = placetoken.nextToken().trim();
				String descInfo = tokens.nextToken();

				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.widget_main_3days);

				views.setTextViewText(R.id.place_name, cityName);
				views.setTextViewText(R.id.country_name, countryName);

				String dayTime = tokens.nextToken();
				if (dayTime.equals(night)) {
					views.setTextViewText(R.id.day_time,
							context.getString(R.string.night));
				} else if (dayTime.equals(afternoon)) {
					views.setTextViewText(R.id.day_time,
							context.getString(R.string.afternoon));
				} else if (dayTime.equals(morning)) {
					views.setTextViewText(R.id.day_time,
							context.getString(R.string.morning));
				} else if (dayTime.equals(evening)) {
					views.setTextViewText(R.id.day_time,
							context.getString(R.string.evening));
				}

				String localeDescInfo = getLocaleWeatherReport(
						context.getString(R.string.weather_rep), descInfo);
				views.setTextViewText(R.id.weather_condition1, localeDescInfo);

				// Skips token 3, which this layout does not show.
				tokens.nextToken();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

				// Setting formatting style
				format.applyPattern("dd MMM");
				// Dates of the following days, starting tomorrow
				Calendar calendar = Calendar.getInstance();

				// Each add moves the same Calendar one more day, so Date1 is tomorrow, Date2 the
				// day after and Date3 the day after that; with dd MMM the text reads like 06 Mar.
				calendar.add(Calendar.DATE, 1);
				Date1 = format.format(calendar.getTime());

				calendar.add(Calendar.DATE, 1);
				Date2 = format.format(calendar.getTime());

				calendar.add(Calendar.DATE, 1);
				Date3 = format.format(calendar.getTime());

				// The three columns are labeled Today, Date1 and Date2.
				views.setTextViewText(R.id.day1, context.getString(R.string.Today));
				views.setTextViewText(R.id.day1_3days, context.getString(R.string.Today));
				views.setTextViewText(R.id.day2, Date1);
				views.setTextViewText(R.id.day2_3days, Date1);
				views.setTextViewText(R.id.day3, Date2);
				views.setTextViewText(R.id.day3_3days, Date2);

				// Token positions: 4 is the current temperature, 5 and 6 are today's high and low,
				// 7 and 8 the next two highs, 9 and 10 skipped, 11 and 12 the next two lows, 13
				// and 14 skipped.
				String tempInfo1 = tokens.nextToken();

				String high1 = tokens.nextToken();

				String low1 = tokens.nextToken();

				String high2 = tokens.nextToken();

				String high3 = tokens.nextToken();

				tokens.nextToken();
				tokens.nextToken();

				String low2 = tokens.nextToken();

				String low3 = tokens.nextToken();

				tokens.nextToken();
				tokens.nextToken();

				// The later days show the integer mean of high and low as their main value, so 30
				// and 21 give 51/2 = 25.
				String tempInfo2 = String.valueOf((Integer.parseInt(high2) + Integer
						.parseInt(low2)) / 2);
				String tempInfo3 = String.valueOf((Integer.parseInt(high3) + Integer
						.parseInt(low3)) / 2);

				// tempInfo1 also goes through changeToFarenheit(String), which uses
				// Integer.parseInt, so a value such as 21.5 throws NumberFormatException; that is
				// logged and rethrown.
				float temp_inFloat1 = Float.parseFloat(tempInfo1);
				float temp_inFloat2 = Float.parseFloat(tempInfo2);
				float temp_inFloat3 = Float.parseFloat(tempInfo3);

				float farenheit_temp1 = changeToFarenheit(tempInfo1);
				float farenheit_temp2 = changeToFarenheit(tempInfo2);
				float farenheit_temp3 = changeToFarenheit(tempInfo3);

				// Wide values shrink to text size 33, using the same bounds as parseTokens: below
				// -9 °C or above 99 °F.
				if (temp_inFloat1 < -9 || farenheit_temp1 > 99) {
					views.setFloat(R.id.main_temp1, "setTextSize", 33);

				}

				if (temp_inFloat2 < -9 || farenheit_temp2 > 99) {
					views.setFloat(R.id.main_temp2, "setTextSize", 33);

				}

				if (temp_inFloat3 < -9 || farenheit_temp3 > 99) {
					views.setFloat(R.id.main_temp3, "setTextSize", 33);

				}

				// With a saved unit of true, the main_temp fields show Celsius and the
				// farenheit_day fields show Fahrenheit. With false, the main temperatures and the
				// highs and lows show Fahrenheit and the farenheit_day fields show Celsius. With
				// no file, Celsius is primary.
				if (filetmp.exists()) {
					if (temp_unit_saved == true) {
						views.setTextViewText(R.id.main_temp1, tempInfo1 + "°"
								+ "C");
						views.setTextViewText(R.id.farenheit_day1,
								String.valueOf(changeToFarenheit(tempInfo1))
										+ "°" + "F");

						views.setTextViewText(R.id.main_temp2, tempInfo2 + "°"
								+ "C");
						views.setTextViewText(R.id.farenheit_day2,
								String.valueOf(changeToFarenheit(tempInfo2))
										+ "°" + "F");

						views.setTextViewText(R.id.main_temp3, tempInfo3 + "°"
								+ "C");
						views.setTextViewText(R.id.farenheit_day3,
								String.valueOf(changeToFarenheit(tempInfo3))
										+ "°" + "F");

						views.setTextViewText(R.id.high1, "H: " + high1 + "°"
								+ "C");
						views.setTextViewText(R.id.low1, "L : " + low1 + "°"
								+ "C");

						views.setTextViewText(R.id.hightemp1_3days, "H: "
								+ high1 + "°C");
						views.setTextViewText(R.id.lowtemp1_3days, "L : "
								+ low1 + "°C");

						views.setTextViewText(R.id.high2, "H: " + high2 + "°"
								+ "C");
						views.setTextViewText(R.id.low2, "L : " + low2 + "°"
								+ "C");

						views.setTextViewText(R.id.hightemp2_3days, "H: "
								+ high2 + "°C");
						views.setTextViewText(R.id.lowtemp2_3days, "L : "
								+ low2 + "°C");

						views.setTextViewText(R.id.high3, "H: " + high3 + "°"
								+ "C");
						views.setTextViewText(R.id.low3, "L : " + low3 + "°"
								+ "C");

						views.setTextViewText(R.id.hightemp3_3days, "H: "
								+ high3 + "°C");
						views.setTextViewText(R.id.lowtemp3_3days, "L : "
								+ low3 + "°C");

					} else {
						views.setTextViewText(R.id.main_temp1,
								String.valueOf(changeToFarenheit(tempInfo1))
										+ "°" + "F");
						views.setTextViewText(R.id.farenheit_day1, tempInfo1
								+ "°" + "C");

						views.setTextViewText(R.id.main_temp2,
								String.valueOf(changeToFarenheit(tempInfo2))
										+ "°" + "F");
						views.setTextViewText(R.id.farenheit_day2, tempInfo2
								+ "°" + "C");

						views.setTextViewText(R.id.main_temp3,
								String.valueOf(changeToFarenheit(tempInfo3))
										+ "°" + "F");
						views.setTextViewText(R.id.farenheit_day3, tempInfo3
								+ "°" + "C");

						views.setTextViewText(R.id.high1, "H: "
								+ changeToFarenheit(high1) + "°" + "F");
						views.setTextViewText(R.id.low1, "L : "
								+ changeToFarenheit(low1) + "°" + "F");

						views.setTextViewText(R.id.hightemp1_3days, "H: "
								+ changeToFarenheit(high1) + "°F");
						views.setTextViewText(R.id.lowtemp1_3days, "L : "
								+ changeToFarenheit(low1) + "°F");

						views.setTextViewText(R.id.high2, "H: "
								+ changeToFarenheit(high2) + "°" + "F");
						views.setTextViewText(R.id.low2, "L : "
								+ changeToFarenheit(low2) + "°" + "F");

						views.setTextViewText(R.id.hightemp2_3days, "H: "
								+ changeToFarenheit(high2) + "°F");
						views.setTextViewText(R.id.lowtemp2_3days, "L : "
								+ changeToFarenheit(low2) + "°F");

						views.setTextViewText(R.id.high3, "H: "
								+ changeToFarenheit(high3) + "°" + "F");
						views.setTextViewText(R.id.low3, "L : "
								+ changeToFarenheit(low3) + "°" + "F");

						views.setTextViewText(R.id.hightemp3_3days, "H: "
								+ changeToFarenheit(high3) + "°F");
						views.setTextViewText(R.id.lowtemp3_3days, "L : "
								+ changeToFarenheit(low3) + "°F");

					}

				}

				else {
					views.setTextViewText(R.id.main_temp1, tempInfo1 + "°"
							+ "C");
					// Same truncating formula as changeToFarenheit, written inline.
					views.setTextViewText(R.id.farenheit_day1,
							String.valueOf((Integer.parseInt(tempInfo1) * 9)
									/ 5 + 32)
									+ "°" + "F");

					views.setTextViewText(R.id.main_temp2, tempInfo2 + "°"
							+ "C");
					views.setTextViewText(R.id.farenheit_day2,
							String.valueOf((Integer.parseInt(tempInfo2) * 9)
									/ 5 + 32)
									+ "°" + "F");

					views.setTextViewText(R.id.main_temp3, tempInfo3 + "°"
							+ "C");
					views.setTextViewText(R.id.farenheit_day3,
							String.valueOf((Integer.parseInt(tempInfo3) * 9)
									/ 5 + 32)
									+ "°" + "F");

					views.setTextViewText(R.id.high1, "H: " + high1 + "°" + "C");
					views.setTextViewText(R.id.low1, "L : " + low1 + "°" + "C");

					views.setTextViewText(R.id.hightemp1_3days, "H: " + high1
							+ "°C");
					views.setTextViewText(R.id.lowtemp1_3days, "L : " + low1
							+ "°C");

					views.setTextViewText(R.id.high2, "H: " + high2 + "°" + "C");
					views.setTextViewText(R.id.low2, "L : " + low2 + "°" + "C");

					views.setTextViewText(R.id.hightemp2_3days, "H: " + high2
							+ "°C");
					views.setTextViewText(R.id.lowtemp2_3days, "L : " + low2
							+ "°C");

					views.setTextViewText(R.id.high3, "H: " + high3 + "°" + "C");
					views.setTextViewText(R.id.low3, "L : " + low3 + "°" + "C");

					views.setTextViewText(R.id.hightemp3_3days, "H: " + high3
							+ "°C");
					views.setTextViewText(R.id.lowtemp3_3days, "L : " + low3
							+ "°C");
				}
				// These four tokens follow the ones skipped above, at positions 15 to 18.
				descInfo2 = tokens.nextToken();
				descInfo3 = tokens.nextToken();
				descInfo4 = tokens.nextToken();
				descInfo5 = tokens.nextToken();

				// 1 days weather condition image feeding
				views.setImageViewResource(
						R.id.weather_image1,
						WeatherImageView(context,
								WeatherReportFile(context, descInfo), dayTime));
				views.setImageViewResource(
						R.id.image_day1_3days,
						WeatherImageView_3days(context,
								WeatherReportFile(context, descInfo), dayTime));

				// The later days pass an empty day part, so both image lookups pick their daytime
				// variant.
				views.setImageViewResource(
						R.id.weather_image2,
						WeatherImageView(context,
								WeatherReportFile(context, descInfo2), ""));
				views.setImageViewResource(
						R.id.image_day2_3days,
						WeatherImageView_3days(context,
								WeatherReportFile(context, descInfo2), ""));

				views.setImageViewResource(
						R.id.weather_image3,
						WeatherImageView(context,
								WeatherReportFile(context, descInfo3), ""));
				views.setImageViewResource(
						R.id.image_day3_3days,
						WeatherImageView_3days(context,
								WeatherReportFile(context, descInfo3), ""));

				localeDescInfo = getLocaleWeatherReport(
						context.getString(R.string.weather_rep), descInfo2);
				views.setTextViewText(R.id.weather_condition2, localeDescInfo);

				localeDescInfo = getLocaleWeatherReport(
						context.getString(R.string.weather_rep), descInfo3);
				views.setTextViewText(R.id.weather_condition3, localeDescInfo);

				try {

					// Each tap area gets its own action so that the PendingIntents, which all use
					// request code widget_id, stay distinct; FLAG_UPDATE_CURRENT refreshes their
					// extras on each render.
					Intent plcClick = new Intent(context, BobsWidget_3days.class);
					plcClick.putExtra("widget_id", widgetIdString);
					plcClick.setAction(ACTION_MODIFY_WIDGET);
					PendingIntent pi = PendingIntent.getBroadcast(context, widget_id,
							plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.place_view, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {

					Intent plcClick = new Intent(context, BobsWidget_3days.class);
					plcClick.putExtra("widget_id", widgetIdString);
					plcClick.setAction(ACTION_MODIFY_WIDGET_DAY1);
					PendingIntent pi = PendingIntent.getBroadcast(context, widget_id,
							plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.weather_part1_3days, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}

				/********** 1stday Area End **********/

				/*********** 2nd Day Area ***********/

				try {

					Intent plcClick = new Intent(context, BobsWidget_3days.class);
					plcClick.putExtra("widget_id", widgetIdString);
					plcClick.setAction(ACTION_MODIFY_WIDGET_DAY2);
					PendingIntent pi = PendingIntent.getBroadcast(context, widget_id,
							plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.weather_part2_3days, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}

				/********** 2ndday Area End **********/

				/**************** 3rdDay Area Start ***************/

				try {

					Intent plcClick = new Intent(context, BobsWidget_3days.class);
					plcClick.putExtra("widget_id", widgetIdString);
					plcClick.setAction(ACTION_MODIFY_WIDGET_DAY3);
					PendingIntent pi = PendingIntent.getBroadcast(context, widget_id,
							plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.weather_part3_3days, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}

				/************* 3rdDay Area End **************/

				/************* To change tem_unit form a to centigrade to farenhite***********/
				try {

					// Carries the three main temperatures and the three highs and lows as parsed,
					// in Celsius, together with the widget ID.
					Intent tempClick = new Intent(context, BobsWidget_3days.class);
					tempClick.setAction(ACTION_TEMPERATURE_CONVERSION);
					tempClick.putExtra("maintemp1", tempInfo1);
					tempClick.putExtra("maintemp2", tempInfo2);
					tempClick.putExtra("maintemp3", tempInfo3);
					tempClick.putExtra("id", widget_id);
					tempClick.putExtra("high1", high1);
					tempClick.putExtra("low1", low1);
					tempClick.putExtra("high2", high2);
					tempClick.putExtra("low2", low2);
					tempClick.putExtra("high3", high3);
					tempClick.putExtra("low3", low3);
					PendingIntent pi = PendingIntent.getBroadcast(context,
							widget_id, tempClick,
							PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.temp_view, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}

				/********** To open main activity ************/
				// Open Application
				try {
					Intent in = new Intent(context, Start.class);
					in.putExtra("widget_id", widgetIdString);
					PendingIntent pi = PendingIntent.getActivity(context, widget_id,
							in, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.image_view, pi);
				} catch (Exception e) {
					e.printStackTrace();

				}

				try {

					Intent tempClick = new Intent(context, BobsWidget_3days.class);
					tempClick.setAction(ACTION_REFRESH_WIDGET);
					// The refresh extra key here is id, whereas parseTokens uses ref_id.
					tempClick.putExtra("id", widget_id);
					PendingIntent pi = PendingIntent.getBroadcast(context,
							widget_id, tempClick,
							PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.refresh_area, pi);

				} catch (Exception e) {
					e.printStackTrace();
				}
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				appWidgetManager.updateAppWidget(widget_id, views);

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						widget_id);
				resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

				// The cast is guarded on its own, so a non-Activity context still reaches the log
				// line; the widget is already updated either way.
				try {
					((Activity) context).setResult(RESULT_OK, resultValue);
				} catch (Exception e) {
				}

				Log.i(context.toString(), context.toString());

			} catch (Exception ex) {
				ex.printStackTrace();
				// Rethrown after logging, so the caller sees parse failures. A failure before
				// updateAppWidget leaves the widget showing what it showed before.
				throw ex;
			}

		}

	}

	/**
	 * Changes only the given views of the widget where the platform can (API
	 * 11 on), so that the weather it shows stays; before that, updates it whole.
	 */
	public static void partiallyUpdateWidget(AppWidgetManager manager,
			int widgetId, RemoteViews views) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			manager.partiallyUpdateAppWidget(widgetId, views);
		else
			manager.updateAppWidget(widgetId, views);
	}

	/**
	 * The unit that the temperature taps saved in Temp_unit_saving: true for
	 * Celsius; the given value when none is saved.
	 */
	public static boolean readSavedCelsius(Context context, boolean unsaved) {
		// A missing file raises FileNotFoundException, which is an IOException, and returns
		// unsaved. An empty file makes readLine return null, which Boolean.valueOf reads as false,
		// and any text other than true, ignoring case, also reads as false.
		try {
			BufferedReader unitReader = new BufferedReader(new InputStreamReader(
					context.openFileInput("Temp_unit_saving")));
			boolean celsius = Boolean.valueOf(unitReader.readLine());
			unitReader.close();
			return celsius;
		} catch (IOException e) {
			return unsaved;
		}
	}

	/**
	 * Same truncating formula as the int version, but the string must be a whole number: "21"
	 * gives 69, while "21.5" throws NumberFormatException.
	 */
	public static int changeToFarenheit(String value) {
		return ((Integer.parseInt(value) * 9) / 5 + 32);
	}

	/**
	 * Three-day counterpart of noLocationData. It sets placeholder text and images for every
	 * field, wires the same app, day, place and refresh taps as parseTokens_3days but no unit tap,
	 * and writes BLANK DATA to the widget's refresh file. It then updates the widget, sets the
	 * result and finishes the Activity.
	 */
	public static void updateWidgetWithBlankData(Context context, int widgetID) {
		String widgetIdString = Integer.toString(widgetID);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_main_3days);
		views.setTextViewText(R.id.place_name, context.getString(R.string.No_Location));
		views.setTextViewText(R.id.country_name, "");

		views.setTextViewText(R.id.day_time, "----");

		views.setTextViewText(R.id.farenheit_day1, "--°F");
		views.setTextViewText(R.id.farenheit_day2, "--°F");
		views.setTextViewText(R.id.farenheit_day3, "--°F");

		views.setImageViewResource(R.id.weather_image1,
				R.drawable.partly_cloudy_widget);
		views.setImageViewResource(R.id.weather_image2,
				R.drawable.partly_cloudy_widget);
		views.setImageViewResource(R.id.weather_image3,
				R.drawable.partly_cloudy_widget);

		views.setTextViewText(R.id.day1, context.getString(R.string.Today));
		views.setTextViewText(R.id.day2, "dd MM");
		views.setTextViewText(R.id.day3, "dd MM");

		views.setTextViewText(R.id.day1_3days, context.getString(R.string.Today));
		views.setTextViewText(R.id.day2_3days, "dd MM");
		views.setTextViewText(R.id.day3_3days, "dd MM");

		views.setTextViewText(R.id.main_temp1, "--°C");
		views.setTextViewText(R.id.main_temp2, "--°C");
		views.setTextViewText(R.id.main_temp3, "--°C");

		views.setTextViewText(R.id.weather_condition1,
				context.getString(R.string.Unable_Fetch_Weather));

		views.setTextViewText(R.id.weather_condition2,
				context.getString(R.string.Unable_Fetch_Weather));
		views.setTextViewText(R.id.weather_condition3,
				context.getString(R.string.Unable_Fetch_Weather));

		views.setTextViewText(R.id.high1, "H: --°C");
		views.setTextViewText(R.id.low1, "L : --°C");
		views.setTextViewText(R.id.high2, "H: --°C");
		views.setTextViewText(R.id.low2, "L : --°C");
		views.setTextViewText(R.id.high3, "H: --°C");
		views.setTextViewText(R.id.low3, "L : --°C");
		views.setTextViewText(R.id.hightemp1_3days, "H: --°C");
		views.setTextViewText(R.id.lowtemp1_3days, "L : --°C");
		views.setTextViewText(R.id.hightemp2_3days, "H: --°C");
		views.setTextViewText(R.id.lowtemp2_3days, "L : --°C");
		views.setTextViewText(R.id.hightemp3_3days, "H: --°C");
		views.setTextViewText(R.id.lowtemp3_3days, "L : --°C");
		views.setImageViewResource(R.id.image_day1_3days,
				R.drawable.day_cloud_3days);
		views.setImageViewResource(R.id.image_day2_3days,
				R.drawable.day_cloud_3days);
		views.setImageViewResource(R.id.image_day3_3days,
				R.drawable.day_cloud_3days);

		// Open Application
		try {
			Intent in = new Intent(context, Start.class);
			in.putExtra("widget_id", widgetIdString);
			PendingIntent pi = PendingIntent.getActivity(context, widgetID, in,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.image_view, pi);
		} catch (Exception e) {
			e.printStackTrace();

		}

		try {

			Intent plcClick = new Intent(context, BobsWidget_3days.class);
			plcClick.putExtra("widget_id", widgetIdString);
			plcClick.setAction(ACTION_MODIFY_WIDGET_DAY1);
			PendingIntent pi = PendingIntent.getBroadcast(context, widgetID,
					plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.weather_part1_3days, pi);

		} catch (Exception e) {
			e.printStackTrace();
		}

		/********** 1stday Area End **********/

		/*********** 2nd Day Area ***********/

		try {

			Intent plcClick = new Intent(context, BobsWidget_3days.class);
			plcClick.putExtra("widget_id", widgetIdString);
			plcClick.setAction(ACTION_MODIFY_WIDGET_DAY2);
			PendingIntent pi = PendingIntent.getBroadcast(context, widgetID,
					plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.weather_part2_3days, pi);

		} catch (Exception e) {
			e.printStackTrace();
		}

		/********** 2ndday Area End **********/

		/**************** 3rdDay Area Start ***************/

		try {

			Intent plcClick = new Intent(context, BobsWidget_3days.class);
			plcClick.putExtra("widget_id", widgetIdString);
			plcClick.setAction(ACTION_MODIFY_WIDGET_DAY3);
			PendingIntent pi = PendingIntent.getBroadcast(context, widgetID,
					plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.weather_part3_3days, pi);

		} catch (Exception e) {
			e.printStackTrace();
		}

		/************* 3rdDay Area End **************/

		try {

			Intent plcClick = new Intent(context, BobsWidget_3days.class);
			plcClick.putExtra("widget_id", widgetIdString);

			plcClick.setAction(ACTION_MODIFY_WIDGET);
			PendingIntent pi = PendingIntent.getBroadcast(context, widgetID,
					plcClick, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.place_view, pi);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Intent for refresh
		try {

			Intent tempClick = new Intent(context, BobsWidget_3days.class);
			tempClick.setAction(ACTION_REFRESH_WIDGET);

			tempClick.putExtra("id", widgetID);

			PendingIntent pi = PendingIntent.getBroadcast(context, widgetID,
					tempClick, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.refresh_area, pi);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			FileOutputStream fos;

			fos = context.openFileOutput(widgetIdString,
					Context.MODE_PRIVATE);
			String data = "BLANK DATA";
			fos.write(data.getBytes());
			fos.flush();
			fos.close();

		}

		catch (Exception e1) {
		}
		// The widget is updated before the Activity cast, so a non-Activity context still sees the
		// placeholders; only setResult and finish are skipped.
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			appWidgetManager.updateAppWidget(widgetID, views);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

			((Activity) context).setResult(RESULT_OK, resultValue);
			((Activity) context).finish();

		} catch (Exception ex) {
		}
	}

	/**
	 * Stores a fresh weather record. The widget's refresh file receives StringForRefresh, and
	 * central_cache is rewritten as one line with the new record first, followed by the older
	 * records it does not replace. Nothing happens when cacheContent is null.
	 */
	public static void WidgetUpdate(String cacheContent, Context context,
			int AppWidgetId, String StringForRefresh, String StringForCache,String latitude,String longitude) {
		String WidgetIDString = Integer.toString(AppWidgetId);

		ArrayList<String> contentList = new ArrayList<String>();
		if (cacheContent != null) {

			String default_data;
			// The record is cacheContent and StringForCache, followed by latitude and longitude
			// each after a '!', and it ends with '#', the separator between cache records.
			default_data = cacheContent + StringForCache + "!" + latitude + "!" + longitude
					+ "#";

			contentList.add(default_data);
			StringTokenizer cityDetail = new StringTokenizer(default_data, "!");
			// The text before the first '!' of the new record is the city name used to find older
			// records to drop.
			String cityName1 = cityDetail.nextToken();
			try {
				FileOutputStream fos = context.openFileOutput(WidgetIDString,
						Context.MODE_PRIVATE);
				fos.write(StringForRefresh.getBytes());
				fos.flush();
				fos.close();

				try {

					// If central_cache is missing or empty, the catch leaves the list holding only
					// the new record, so the rewrite below starts a fresh cache.
					InputStreamReader inrc = new InputStreamReader(
							context.openFileInput("central_cache"));
					BufferedReader br = new BufferedReader(inrc);

					String previousContents = br.readLine();
					inrc.close();

					Log.i(context.toString(), previousContents);
					StringTokenizer prev_cont = new StringTokenizer(
							previousContents, "#");
					// Keep previous entries except the ones replaced by the new entry
					while (prev_cont.hasMoreTokens()) {
						String city_cache = prev_cont.nextToken();
						city_cache = city_cache + "#";

						contentList.add(city_cache);

						// An older record is dropped when both it and StringForCache contain
						// curr_loc, or otherwise when it contains cityName1 anywhere as a
						// substring.
						if (city_cache.contains("curr_loc")
								&& StringForCache.contains("curr_loc"))
							contentList.remove(city_cache);
						else {
							if (city_cache.contains(cityName1))
								contentList.remove(city_cache);

						}

					}
				} catch (Exception e1) {
				}

				String replce_string = "#, ";
				// ArrayList.toString gives "[a#, b#]"; replacing "#, " with "#" and removing the
				// brackets leaves "a#b#", the one-line form that the readers split on '#'.
				// Brackets inside a record are removed too.
				String updated_data = contentList.toString();

				updated_data = updated_data.replace(replce_string, "#")
						.replace("[", "").replace("]", "");

				fos = context.openFileOutput("central_cache",
						Context.MODE_PRIVATE);
				fos.write(updated_data.getBytes());

				fos.flush();
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	  /**
	   * Returns lat!lon!place only when fetchCurrentLatLong reports a fix on this call; while the
	   * search is still running or has failed, it returns null.
	   */
	  public static String fetchCurrentLocation(Context context)
	    {
	         if (fetchCurrentLatLong(context) != LocationStatus.LocationFetched)
	        	 return null;
	         return fetchCurrentLocFromLatLong();
	    }
	  /**
	   * Network is tried before GPS. With neither enabled, both search flags are cleared and
	   * GPSUnableToFetchLocation is returned; NetworkNGPSNotEnabled comes only from
	   * FetchNetworkLocation.
	   */
	  public static LocationStatus fetchCurrentLatLong(Context context)
	    {
	       locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	
	       if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
	        {
	            return FetchNetworkLocation();
	        }
	        else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
	        {
	            return FetchGPSLocation();
	        }
	        else
	        {
	            isNetworkLocationSearched = false;
	            isGPSLocationSearched = false;
	            return AllMethodsClass.LocationStatus.GPSUnableToFetchLocation;
	        }
	    }

	    /**
	     * Record that a provider's updates were requested on an earlier call, so the next call
	     * without a last-known fix gives up on that provider instead of requesting again. A fix,
	     * or GPS giving up, clears both flags.
	     */
	    private static boolean isNetworkLocationSearched = false;
	    private static boolean isGPSLocationSearched = false;
	    public enum LocationStatus
	    {
	        LocationFetched,
	        NetworkNGPSNotEnabled, 
	        GPSUnableToFetchLocation,
	        LocationSearching
	    }
	    /**
	     * The first call without a last-known fix starts network updates into locationListener and
	     * returns LocationSearching. A later call still without a fix stops them and falls back to
	     * GPS, or returns NetworkNGPSNotEnabled when GPS is off; in that case the network flag
	     * stays set.
	     */
	    private static AllMethodsClass.LocationStatus FetchNetworkLocation()
	    {
	         Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	          LocationStatus ls;

	          // Initialize the location fields
	          if (location != null) {
	               lat = Double.toString(location.getLatitude());
	               lon = Double.toString(location.getLongitude());
	               locationManager.removeUpdates(locationListener);
	              
	               isNetworkLocationSearched = false;
	               isGPSLocationSearched = false;
	               return LocationStatus.LocationFetched;
	          } else{
	             if(isNetworkLocationSearched == false){
	                 isNetworkLocationSearched = true;
	                 locationManager.requestLocationUpdates(
	                         LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	                 return LocationStatus.LocationSearching;
	             }
	             else
	             {
	                // Network updates are stopped before the fallback, so at most the GPS request
	                // remains registered to the listener.
	                locationManager.removeUpdates(locationListener);              
	                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
	                  ls = FetchGPSLocation();
	                 else
	                     ls = LocationStatus.NetworkNGPSNotEnabled;
	                  return ls;
	             }
	          }
	    }  
	    /**
	     * Same two-step pattern for GPS: start updates and return LocationSearching, then on the
	     * next call without a fix stop them, clear both flags and return GPSUnableToFetchLocation.
	     */
	    private static AllMethodsClass.LocationStatus FetchGPSLocation()
	    {
	         Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	          if (location != null) {
	              lat = Double.toString(location.getLatitude());
	              lon = Double.toString(location.getLongitude());
	              if(locationListener != null)
	               locationManager.removeUpdates(locationListener);
	              
	              isNetworkLocationSearched = false;
	              isGPSLocationSearched = false;
	              return LocationStatus.LocationFetched;
	         } else{
	            if(isGPSLocationSearched == false){
	                isGPSLocationSearched = true;
	                locationManager.requestLocationUpdates(
	                        LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	                return LocationStatus.LocationSearching;
	            }
	            else
	            {
	              isNetworkLocationSearched = false;
	              isGPSLocationSearched = false;
	              locationManager.removeUpdates(locationListener);
	                return LocationStatus.GPSUnableToFetchLocation;
	            }
	         }
	    }  
	
	    /**
	     * Shared by both providers. The first update overwrites lat and lon and unregisters the
	     * listener from every provider. fetchCurrentLatLong does not read these values directly;
	     * it still decides from getLastKnownLocation.
	     */
	    static final LocationListener locationListener = new LocationListener() {
	        public void onLocationChanged(Location location) {
	               lat = Double.toString(location.getLatitude());
	               lon = Double.toString(location.getLongitude());
	               
	               locationManager.removeUpdates(this);                                      
	        }
	        public void onStatusChanged(String provider, int status, Bundle extras) {}
	        public void onProviderEnabled(String provider) {
	        	
	        }
	        public void onProviderDisabled(String provider) {}
	  };
	    /**
	     * Builds an HTTP reverse-geocoding URL from the current lat and lon, passes it to
	     * FetchFromAPI.fetchAddFromAPI and returns lat!lon!result. A parser or IO failure is
	     * logged and gives null, and ExactPlc then keeps its previous value.
	     */
	    public static String fetchCurrentLocFromLatLong()
	    {
	      FetchFromAPI ffapi = new FetchFromAPI();
	      String AddUrl = "http://maps.googleapis.com/maps/api/geocode/xml?latlng="+lat+","+lon+"&sensor=false";
	      try
	      {
	    	  
	        ExactPlc = ffapi.fetchAddFromAPI(AddUrl);
	        
	      }
	      catch (ParserConfigurationException e)
	      {
	        
	        e.printStackTrace();
	        return null;
	      }
	      catch (SAXException e)
	      {
	
	        e.printStackTrace();
	        return null;
	      }
	      catch (IOException e)
	      {
	    	  
	        e.printStackTrace();
	        return null;
	      }
	      return 
	          lat + "!" + 
	          lon + "!" + 
	          ExactPlc;
	      
	    }
	    /**
	     * Keeps the first 19 '!' tokens, joined again with '!'. With fewer tokens, nextToken
	     * throws and the text built so far is returned, trailing '!' included, so "a!b!c" gives
	     * "a!b!c!"; null input gives an empty string.
	     */
	    public static String getWeatherDataForWidgets(String wholeWeatherData)
	    {
	    	String returnValue = "";
	    	try
	    	{
	    		StringTokenizer s = new StringTokenizer(wholeWeatherData,"!");
	    		for(int i = 0; i < 19; i++)
	    		{
	        		returnValue += s.nextToken();
	    			if(i != 18)
	    		       returnValue +="!";
	    		}
	    			
	    		return returnValue;
	    	}
	    	catch(Exception e)
	    	{
	    		return returnValue;
	    	}
	    }

	    

	    public static String getLocaleWeatherReport(String allWeatherCondition,String descInfo) {
			

			    StringTokenizer s = new StringTokenizer(allWeatherCondition,"!");
			    String localWeatherRep = "" ;
			    int line =0;

		           if(descInfo.equals("Thunderstorm with Light Rain"))	       
			           line = 1;  
			    else if(descInfo.equals("Thunderstorm with Rain"))
			    	line =2;
			    else if(descInfo.equals("Thunderstorm with Heavy Rain"))
			    	line =3;
			    else if(descInfo.equals("Light Thunderstorm"))
			    	line =4;
			    else if(descInfo.equals("Thunderstorm"))
			    	line =5;
			    else if(descInfo.equals("Heavy Thunderstorm"))
			    	line =6;
			    else if(descInfo.equals("Ragged Thunderstorm"))
			    	line =7;
			    else if(descInfo.equals("Thunderstorm with Light Drizzle"))
			    	line =8;
			    else if(descInfo.equals("Thunderstorm with Drizzle"))
			    	line =9;
			    else if(descInfo.equals("Thunderstorm with Heavy Drizzle"))
			    	line =10;
			    else if(descInfo.equals("Light Intensity Drizzle"))
			    	line =11;
			    else if(descInfo.equals("Drizzle"))
			    	line =12;
			    else if(descInfo.equals("Heavy Intensity Drizzle"))
			    	line =13;
			    else if(descInfo.equals("Light Intensity Drizzle Rain"))
			    	line =14;
			    else if(descInfo.equals("Drizzle Rain"))
			    	line =15;
			    else if(descInfo.equals("Heavy Intensity Drizzle Rain"))
			    	line =16;
			    else if(descInfo.equals("Shower Drizzle"))
			    	line =17;
				else if(descInfo.equals("Light Rain"))
			    	line =18;
			    else if(descInfo.equals("Moderate Rain"))
			    	line =19;
			    else if(descInfo.equals("Heavy Intensity Rain"))
			    	line =20;
			    else if(descInfo.equals("Very Heavy Rain"))
			    	line =21;
			    else if(descInfo.equals("Extreme Rain"))
			    	line =22;
			    else if(descInfo.equals("Freezing Rain"))
			    	line =23;
			    else if(descInfo.equals("Light Intensity Shower Rain"))
			    	line =24;
				else if(descInfo.equals("Shower Rain"))
			    	line =25;
			    else if(descInfo.equals("Heavy Intensity Shower Rain"))
			    	line =26;
			    else if(descInfo.equals("Light Snow"))
			    	line =27;
			    else if(descInfo.equals("Snow"))
			    	line =28;
			    else if(descInfo.equals("Heavy Snow"))
			    	line =29;
			    else if(descInfo.equals("Sleet"))
			    	line =30;
			    else if(descInfo.equals("Shower Snow"))
			    	line =31;
			    else if(descInfo.equals("Mist"))
			    	line =32;
			    else if(descInfo.equals("Smoke"))
			    	line =33;
			    else if(descInfo.equals("Haze"))
			    	line =34;
			    else if(descInfo.equals("Sand/Dust Whirls"))
			    	line =35;
			    else if(descInfo.equals("Fog"))
			    	line =36;
			    else if(descInfo.equals("Sky is Clear"))
			    	line =37;
			    else if(descInfo.equals("Few Clouds"))
			    	line =38;
			    else if(descInfo.equals("Scattered Clouds"))
			    	line =39;
			    else if(descInfo.equals("Broken Clouds"))
			    	line =40;
			    else if(descInfo.equals("Overcast Clouds"))
			    	line =41;
			    else if(descInfo.equals("Tornado"))
			    	line =42;
			    else if(descInfo.equals("Tropical Storm"))
			    	line =43;
			    else if(descInfo.equals("Hurricane"))
			    	line =44;
			    else if(descInfo.equals("Cold"))
			    	line =45;
			    else if(descInfo.equals("Hot"))
			    	line =46;
			    else if(descInfo.equals("Windy"))
			    	line =47;
			    else if(descInfo.equals("Hail"))
			    	line =48;
		      	  
			    // Entries before the wanted one are read and discarded. Fewer than line entries
			    // throws NoSuchElementException to the caller, and a null descInfo already throws
			    // at the first equals above.
			    for( int i = 0; i< line;i++)
			    	localWeatherRep = s.nextToken();
			    
	          
	           return localWeatherRep;

	     
	}
}
