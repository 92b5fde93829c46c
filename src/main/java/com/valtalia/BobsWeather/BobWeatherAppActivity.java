/*
 * Shows one place's current weather and a four-day forecast on a single portrait screen, filled
 * from a '!'-separated record held in the default shared preferences. onCreate binds the views
 * once, works out forecast spacing from the screen width in dp, and starts the banner and promo
 * timers. onResume applies the bundled font, picks which stored record to show, and passes it to
 * populateWeatherData. The record is either the current-location data, the chosen city's data, or
 * a widget's own data when the screen is opened with a WIDGET_ID extra. populateWeatherData
 * tokenizes the record, sets every label, icon and background, and caches the Celsius values that
 * toggleBetweenCelciusAndFarengeit later redraws in the other unit. The unit choice is shared
 * through the celciusisunit preference, which the toggle and widget launches both write and the
 * drawing code reads.
 */
package com.valtalia.BobsWeather;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.buttonwidget.AllMethodsClass;
import com.valtalia.bobsweatherchannel.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
    This class sets the Application Interface
*/
@SuppressLint("NewApi")

public class BobWeatherAppActivity extends Activity implements OnClickListener,GestureDetector.OnGestureListener{

	/**
	 * Set in onCreate to the instance being created, so code outside the class can reach the most
	 * recently created screen through a static reference.
	 */
	public static Activity mainActivity;
	ProgressDialog progressDialog=null; 
	Context context;
	TextView locationName;
	TextView date,dayTime;
	TextView humidityValue,humidityUnit,humidityText;
	TextView pressureValue,pressureUnit,pressureText;
	TextView windSpeedValue,windSpeedUnit,windSpeedText,windDirText,windDirectionValue;
	TextView sunriseTime,sunriseUnit,sunriseText,sunsetTime,sunsetUnit,sunsetText;
	TextView precipitationValue,precipitationUnit,precipitationText;
	TextView temperature,minTemperature,maxTemperature,temperatureUnit,temperatureDegree;
	TextView day1Name,day1Condition,day1MinTemperature,day1MaxTemperature;
	TextView day2Name,day2Condition,day2MinTemperature,day2MaxTemperature;
	TextView day3Name,day3Condition,day3MinTemperature;
	TextView day4Name,day4Condition,day4MinTemperature;
	TextView day3MaxTemperature,day4MaxTemperature;
	TextView weatherConditionPart1,weatherConditionPart2;
	TextView cloudsValue,cloudsUnit,cloudsText;
	RelativeLayout weatherImageArea,temperatureArea,locationNameArea,day2Forecast,day3Forecast;
	ImageView day1WeatherCondition,day2WeatherCondition,day3WeatherCondition,day4WeatherCondition;
	ImageView locationIcon;
	ImageView Image_day1,Image_day2,Image_day3,Image_day4,Image_day5;

	/**
	 * Raw text fields taken from the weather record by populateWeatherData. NextMaxT1 to NextMaxT4
	 * and NextMinT1 to NextMinT4 get the forecast highs and lows in record order, weatherCond1 to
	 * weatherCond4 get the upper-cased condition words, and currentCondition gets the time-of-day
	 * word.
	 */
	String placename,Date1,Date2,Date3,Date4,Date5,NextMaxT1="?",NextMinT1="?",NextMaxT2="?",NextMinT2="?",NextMaxT3="?",NextMinT3="?",
			NextMaxT4="?",NextMinT4="?",NextMaxT5="?",NextMinT5="?",tempF=null,CurrentMaxTF=null,CurrentMinTF=null,weatherCond1="CLEAR",weatherCond2="CLEAR",
			weatherCond3="CLEAR",weatherCond4="CLEAR",currentCondition="default",tmp=null,CurrentMaxT=null,CurrentMinT=null;
	
	Resources resources;
	/**
	 * Cached once in onCreate and used by every layout block in the class to turn dp margins into
	 * pixels through TypedValue.applyDimension.
	 */
	DisplayMetrics metrics;
	
	
	/**
	 * morning, afternoon, evening and night hold the exact words the time-of-day field is compared
	 * with, case-sensitively. They match what findCondition returns. widgetId is the value
	 * startConfigureApp passes on.
	 */
	String weather5,Cplacename,OldCplacename,tempp,tempInfo,currDate,NextMaxT1F="?",NextMinT1F="?",NextMaxT2F="?",NextMinT2F="?",NextMaxT3F="?",NextMinT3F="?",
	NextMaxT4F="?",NextMinT4F="?",NextMaxT5F="?",NextMinT5F="?",nextday1="abc",nextday2="abc",nextday3="abc",nextday4="abc",nextday5="abc",
	bgflag="default",widgetId="#1000",morning="Morning",evening="Evening",night="Night",afternoon="Afternoon";
	/**
	 * Whole-degree Celsius values cached by populateWeatherData. The unit toggle reads them back
	 * instead of reparsing the record, so they must be filled before the toggle is used; until
	 * then they keep the int default of zero.
	 */
	int currentTemperature,currentMinTemperature,currentMaxTemperature,day2MinTemp,day2MaxTemp,day3MinTemp,day3MaxTemp,day4MinTemp,day4MaxTemp;
	String locale;
	SharedPreferences preferencesMemory;
	/**
	 * Created once in onCreate and reused for every commit: widget unit overrides in onResume,
	 * unit flips in the toggle, and the location flag in the menu.
	 */
	SharedPreferences.Editor sharedPrefEditor;
	/**
	 * Screen width in density-independent pixels. 360 is the single breakpoint that switches every
	 * text size and margin in this class between a small set and a large set.
	 */
	float deviceWidth;
	/**
	 * Gap in dp placed before the second forecast column and after the third, derived from the
	 * width left over once the four columns and side padding are taken out.
	 */
	int marginForForecastAreas;
	
	
	/**
	 * Binds every view and sets up listeners and forecast spacing. No weather values are drawn
	 * here; drawing happens in onResume, so it is redone each time the screen comes back to the
	 * front.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity=BobWeatherAppActivity.this;
		context=BobWeatherAppActivity.this;

		// Removing the title has to be requested before setContentView; requesting a window
		// feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.newapplayout);
		
		// The ad and promo setup sits in its own try block. A missing view or an ads failure then
		// only prints a trace, and the rest of onCreate still binds the weather views.
		try{
			final RelativeLayout worldClockAd=(RelativeLayout)findViewById(R.id.worldClockAd);
			final ImageView imgGooglePlay=(ImageView)findViewById(R.id.imgGooglePlay);
			final TextView txtGetWorldClock=(TextView)findViewById(R.id.txtGetWorldClock);
			final TextView txtWorldClockAd=(TextView)findViewById(R.id.txtWorldClockAd1);
			final AdView adViewBottom = (AdView) findViewById(R.id.adViewBottom);
    		// Loads a first banner while it is still hidden behind the promo; onResume requests a
    		// fresh one every time the screen is shown.
    		AdRequest adRequest = new AdRequest.Builder().build();
    		adViewBottom.loadAd(adRequest);
			// After 4 seconds the promo swaps its text line for the badge image and its
			// call-to-action text.
			worldClockAd.postDelayed(new Runnable() {

				@Override
				public void run() {
					txtWorldClockAd.setVisibility(View.INVISIBLE);
					imgGooglePlay.setVisibility(View.VISIBLE);
					txtGetWorldClock.setVisibility(View.VISIBLE);
				}
			},4000);
			// Both delays count from the same moment, so at 8 seconds, 4 seconds after the badge
			// appears, the whole promo block hides and the banner takes its place.
			worldClockAd.postDelayed(new Runnable() {

				@Override
				public void run() {
					worldClockAd.setVisibility(View.INVISIBLE);
					adViewBottom.setVisibility(View.VISIBLE);
				}
			},8000);
			// Tapping the promo hands a fixed web address to whatever app handles ACTION_VIEW for
			// it.
			worldClockAd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 String url = "https://play.google.com/store/apps/details?id=com.valtalia.bobsworldclockWidget";
			          Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));                      
			          startActivity(urlIntent);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		// Width is converted from pixels to dp so the 360 checks mean the same on every density.
		// For example, 1080 px at density 3.0 gives 360 dp and selects the large layout.
		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density  = getResources().getDisplayMetrics().density;
		deviceWidth = outMetrics.widthPixels / density;
		
		 locale= Locale.getDefault().getDisplayLanguage();
		
		// This is the same default preferences file that onResume reads the weather records,
		// widget data and unit flag from.
		preferencesMemory=PreferenceManager.getDefaultSharedPreferences(BobWeatherAppActivity.this);
		sharedPrefEditor=preferencesMemory.edit();
		weatherConditionPart1=(TextView) findViewById(R.id.weatherconditionpart1);
		weatherConditionPart2=(TextView) findViewById(R.id.weatherconditionpart2);
		locationName=(TextView) findViewById(R.id.location);
		// Putting the view in the selected state lets it scroll its text when the layout gives it
		// marquee ellipsizing, so long place names stay readable.
		locationName.setSelected(true);
		locationNameArea = (RelativeLayout) findViewById(R.id.locationarea);
		locationIcon = (ImageView) findViewById(R.id.locationicon);
		locationIcon.setSelected(true);
		// The place name and the pin icon both open ConfigureApp without a widget id extra.
		// startConfigureApp, by contrast, sends one.
		locationName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent a1 = new Intent(BobWeatherAppActivity.this,ConfigureApp.class);
				startActivity(a1);
			}
		});
		locationIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		Intent a1 = new Intent(BobWeatherAppActivity.this,ConfigureApp.class);
		startActivity(a1);
			}
		});
		resources = getResources();
		metrics = resources.getDisplayMetrics();
		
		
		date=(TextView) findViewById(R.id.date);
		dayTime = (TextView) findViewById(R.id.daytime);
		

		humidityValue=(TextView) findViewById(R.id.humidityvalue);
		humidityUnit=(TextView) findViewById(R.id.humidityunit);
		humidityText=(TextView) findViewById(R.id.humiditytext);

		pressureValue=(TextView) findViewById(R.id.pressurevalue);
		pressureUnit=(TextView) findViewById(R.id.pressureunit);
		pressureText=(TextView) findViewById(R.id.pressuretext);

		windSpeedValue=(TextView) findViewById(R.id.windspeedvalue);
		windSpeedUnit=(TextView) findViewById(R.id.windspeedunit);
		windSpeedText=(TextView) findViewById(R.id.windspeedtext);
		
		windDirectionValue=(TextView) findViewById(R.id.winddirvalue);
		windDirText=(TextView) findViewById(R.id.winddirtext);

		sunriseTime=(TextView) findViewById(R.id.sunrisevalue);
		sunriseUnit=(TextView) findViewById(R.id.sunriseunit);
		sunriseText=(TextView) findViewById(R.id.sunrisetext);

		sunsetTime=(TextView) findViewById(R.id.sunsetvalue);
		sunsetUnit=(TextView) findViewById(R.id.sunsetunit);
		sunsetText=(TextView) findViewById(R.id.sunsettext);

		precipitationValue=(TextView) findViewById(R.id.precipvalue);
		precipitationUnit=(TextView) findViewById(R.id.precipunit);
		precipitationText=(TextView) findViewById(R.id.preciptext);

		cloudsValue=(TextView) findViewById(R.id.cloudsvalue);
		cloudsText=(TextView) findViewById(R.id.cloudstext);
		cloudsUnit=(TextView) findViewById(R.id.cloudsunit);

		temperature=(TextView) findViewById(R.id.temp);
		minTemperature=(TextView) findViewById(R.id.mintemp);
		maxTemperature=(TextView) findViewById(R.id.maxtemp);
		

		day1Name=(TextView) findViewById(R.id.day1);
		day1Condition=(TextView) findViewById(R.id.day1condition);
		day1MinTemperature=(TextView) findViewById(R.id.mintemp1);
		day1MaxTemperature=(TextView) findViewById(R.id.maxtemp1);

		day2Name=(TextView) findViewById(R.id.day2);
		day2Condition=(TextView) findViewById(R.id.day2condition);
		day2MinTemperature=(TextView) findViewById(R.id.mintemp2);
		day2MaxTemperature=(TextView) findViewById(R.id.maxtemp2);

		day3Name=(TextView) findViewById(R.id.day3);
		day3Condition=(TextView) findViewById(R.id.day3condition);
		day3MinTemperature=(TextView) findViewById(R.id.mintemp3);
		day3MaxTemperature=(TextView) findViewById(R.id.maxtemp3);

		day4Name=(TextView) findViewById(R.id.day4);
		day4Condition=(TextView) findViewById(R.id.day4condition);
		day4MinTemperature=(TextView) findViewById(R.id.mintemp4);
		day4MaxTemperature=(TextView) findViewById(R.id.maxtemp4);

		temperatureUnit=(TextView) findViewById(R.id.celciorfaren);
		temperatureDegree=(TextView) findViewById(R.id.tempdegree);
		
		weatherImageArea= (RelativeLayout) findViewById(R.id.animationarea);
		temperatureArea = (RelativeLayout) findViewById(R.id.temperaturearea);
		day2Forecast = (RelativeLayout) findViewById(R.id.day2forecast);
		day3Forecast = (RelativeLayout) findViewById(R.id.day3forecast);
		// Takes the four forecast columns (272 dp wide in the large layout, 248 dp in the small)
		// and 20 dp of padding from the width, then splits what is left across three gaps, minus 2
		// dp. For 360 dp: (340 - 272) / 3 = 22.67, cast to 22, minus 2 gives 20. For 320 dp: (300
		// - 248) / 3 = 17.33, giving 17, then 15.
		if(deviceWidth>=360){
			marginForForecastAreas = (int) (((deviceWidth-20)-272)/3);
			marginForForecastAreas = marginForForecastAreas-2;
		}
		else{
			marginForForecastAreas = (int) (((deviceWidth-20)-248)/3);
			marginForForecastAreas = marginForForecastAreas-2;
		}
		// Day two sits right of day one with the computed left margin. Day three sits left of day
		// four with the same right margin, so the spare width is shared between the gaps. These
		// params replace whatever the layout file set for both columns.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		int actualMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginForForecastAreas, metrics);
		lp.setMargins(actualMargin,0, 0, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.day1forecast);
		day2Forecast.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		int actualMargin1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginForForecastAreas, metrics);
		lp1.setMargins(0, 0, actualMargin1, 0);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.addRule(RelativeLayout.LEFT_OF, R.id.day4forecast);
		day3Forecast.setLayoutParams(lp1);
		// Tapping either the temperature block or the big number itself flips between Celsius and
		// Fahrenheit.
		temperatureArea.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleBetweenCelciusAndFarengeit();
			}
		});
		temperature.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleBetweenCelciusAndFarengeit();
			}
		});
		day1WeatherCondition= (ImageView)findViewById(R.id.day1image);
		day2WeatherCondition= (ImageView)findViewById(R.id.day2image);
		day3WeatherCondition= (ImageView)findViewById(R.id.day3image);
		day4WeatherCondition= (ImageView)findViewById(R.id.day4image);

	}  

	/**
	 * Runs every time the screen is shown. It reloads the banner, applies the bundled font,
	 * decides which stored weather record to show, and redraws everything from it.
	 */
	@Override
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	protected void onResume() {
		super.onResume();
		// A fresh banner request on each resume; a failure is printed and the weather still draws.
		try{
			AdView adViewBottom = (AdView) findViewById(R.id.adViewBottom);
			AdRequest adRequest = new AdRequest.Builder().build();
			adViewBottom.loadAd(adRequest);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Typeface face_arial;

		// The font is loaded from assets on every resume and applied to each listed label. The big
		// temperature number and the degree mark are not in the list, so they keep the face from
		// the layout.
		face_arial = Typeface.createFromAsset(getAssets(),"fonts/arial.ttf");
		
		weatherConditionPart1.setTypeface(face_arial);
		weatherConditionPart2.setTypeface(face_arial);
		locationName.setTypeface(face_arial);
		date.setTypeface(face_arial);
		dayTime.setTypeface(face_arial);
		humidityValue.setTypeface(face_arial);
		humidityText.setTypeface(face_arial);
		pressureValue.setTypeface(face_arial);
		pressureText.setTypeface(face_arial);
		windSpeedValue.setTypeface(face_arial);
		windSpeedText.setTypeface(face_arial);
		windDirectionValue.setTypeface(face_arial);
		sunriseTime.setTypeface(face_arial);
		sunriseText.setTypeface(face_arial);
		sunsetTime.setTypeface(face_arial);
		sunsetText.setTypeface(face_arial);
		precipitationValue.setTypeface(face_arial);
		precipitationText.setTypeface(face_arial);
		
		minTemperature.setTypeface(face_arial);
		maxTemperature.setTypeface(face_arial);

		humidityUnit.setTypeface(face_arial);
		pressureUnit.setTypeface(face_arial);
		windSpeedUnit.setTypeface(face_arial);
		windDirText.setTypeface(face_arial);
		sunriseUnit.setTypeface(face_arial);
		sunsetUnit.setTypeface(face_arial);
		precipitationUnit.setTypeface(face_arial);

		cloudsValue.setTypeface(face_arial);
		cloudsText.setTypeface(face_arial);
		cloudsUnit.setTypeface(face_arial);

		day1Name.setTypeface(face_arial);
		day1Condition.setTypeface(face_arial);
		day1MinTemperature.setTypeface(face_arial);
		day1MaxTemperature.setTypeface(face_arial);
		

		day2Name.setTypeface(face_arial);
		day2Condition.setTypeface(face_arial);
		day2MinTemperature.setTypeface(face_arial);
		day2MaxTemperature.setTypeface(face_arial);

		day3Name.setTypeface(face_arial);
		day3Condition.setTypeface(face_arial);
		day3MinTemperature.setTypeface(face_arial);
		day3MaxTemperature.setTypeface(face_arial);

		day4Name.setTypeface(face_arial);
		day4Condition.setTypeface(face_arial);
		day4MinTemperature.setTypeface(face_arial);
		day4MaxTemperature.setTypeface(face_arial);

		temperatureUnit.setTypeface(face_arial);
		
		// Selecting the four condition labels lets long condition names scroll where the layout
		// uses marquee.
		day1Condition.setSelected(true);
		day2Condition.setSelected(true);
		day3Condition.setSelected(true);
		day4Condition.setSelected(true);
		
		String weatherDetailsString;

		preferencesMemory=PreferenceManager.getDefaultSharedPreferences(BobWeatherAppActivity.this);
		
		// A missing flag defaults to true, so a fresh install shows the current-location record. A
		// missing record comes back as an empty string, and populateWeatherData stops at its first
		// token without changing any view.
		boolean currentLocationSelectedNow=preferencesMemory.getBoolean("currentlocationselectednowinapp", true);
		if(currentLocationSelectedNow)
			weatherDetailsString=preferencesMemory.getString("currentlocationweatherdata","");
		else
			weatherDetailsString=preferencesMemory.getString("currentlyselectedcityweatherdata","");
		// A launch carrying WIDGET_ID replaces that choice with the record saved for that widget.
		// The id must be a decimal string because it goes through Integer.parseInt; for id 42 the
		// keys read are ONE_DAY_WEATHER_DATA42 and TEMP_UNIT_SAVED42.
		Intent intent=getIntent();
		boolean hasExtras = intent.hasExtra("WIDGET_ID");
		if(hasExtras)
		{
			String idstring=intent.getStringExtra("WIDGET_ID");
			int widgetIdFromClickedWidget=Integer.parseInt(idstring);
			SharedPreferences savedWeatherData = PreferenceManager.getDefaultSharedPreferences(context);
			String weatherDatatoUpdate = savedWeatherData.getString("ONE_DAY_WEATHER_DATA"+widgetIdFromClickedWidget, "");
			// The unit defaults to c, and any saved value other than c or C selects Fahrenheit.
			String tempUnitToDisplay=savedWeatherData.getString("TEMP_UNIT_SAVED"+widgetIdFromClickedWidget, "c");
			weatherDetailsString=weatherDatatoUpdate;
			// The widget's unit is committed to the shared flag before populateWeatherData runs,
			// because that method reads celciusisunit to choose which unit to draw. The value also
			// stays in place for later plain launches of the app.
			if(tempUnitToDisplay.equalsIgnoreCase("c"))
			{
				sharedPrefEditor.putBoolean("celciusisunit",true);
				sharedPrefEditor.commit();
			}
			else
			{
				sharedPrefEditor.putBoolean("celciusisunit",false);
				sharedPrefEditor.commit();
			}

		}
		

		// Draws from whichever record was chosen above. A widget record wins over the app's own
		// selection.
		populateWeatherData(weatherDetailsString);

	}

	/**
	 * Removes the APP_FROM_WIDGET file from internal storage when the activity goes away. Any
	 * exception during the check or delete is ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try
		{
			File direct=this.getFilesDir();
			File files=new File(direct,"APP_FROM_WIDGET");
			if(files.exists())
				files.delete();
		}
		catch(Exception e)
		{}
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void onLowMemory() {
		super.onLowMemory();

	}

	/**
	 * Back does not simply finish the screen. It runs the destroy cleanup by hand, so the
	 * APP_FROM_WIDGET file is removed, and then ends the whole process.
	 */
	@Override
	public void onBackPressed() {
		onDestroy();

		android.os.Process.killProcess(android.os.Process.myPid());
		System.runFinalizersOnExit(true);
	}

	public void onClick(View arg0) {

	}

	@Override
	protected void onPause() {
		super.onPause();


	}

	/**
	 * The gesture callbacks do no work. onDown, onFling, onScroll and onSingleTapUp report each
	 * event as consumed by returning true, while onLongPress and onShowPress return nothing.
	 */
	public boolean onDown(MotionEvent e) {
		return true;

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;   
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {

		return true;
	}

	
	/**
	 * Parses a whole-degree Celsius string and returns Fahrenheit as a string using integer
	 * arithmetic. 21 gives 189 / 5 = 37, plus 32 = 69. -7 gives -63 / 5 = -12, because Java
	 * truncates toward zero, plus 32 = 20. Text that is not an integer makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public String TempConversion(String tempC)
	{
		String temperatureF;
		int temperatureInCelcius = Integer.parseInt(tempC);
		int temperatureInFarenheit = (temperatureInCelcius*9/5)+32;
		temperatureF = String.valueOf(temperatureInFarenheit);
		return (temperatureF);
	}
	
	
	/**
	 * Reads a '!'-separated record of 28 fields in fixed order: encoded place name, current
	 * condition, time-of-day word, yyyy-MM-dd date, current, max and min temperature, four
	 * next-day highs, four next-day lows, three next-day conditions and one more field, sunrise,
	 * sunset, humidity, pressure, wind speed, wind direction, clouds, precipitation, and a
	 * fallback place name. The fields are consumed strictly in turn, so this order is the contract
	 * with whatever writes the record.
	 */
	public void populateWeatherData(String weatherDetailsString)
	{
		try{
			// A null record skips everything and leaves every view as it was.
			if(weatherDetailsString!=null){
				// StringTokenizer drops empty fields. Two adjacent '!' with nothing between them
				// therefore do not yield an empty token; they shift every later value one place
				// earlier.
				StringTokenizer tokenCache = new StringTokenizer(weatherDetailsString,"!");
				placename=tokenCache.nextToken();    
				// The place name arrives URL-encoded: '+' becomes a space and %XX sequences are
				// decoded, then the result is upper-cased with Locale.US.
				placename=URLDecoder.decode(placename);
				placename  = placename.toUpperCase(Locale.US);
				// Forecast day labels come from the device calendar, not from the record's date.
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Friday (6) the
				// four labels come from 6, 7, 8 and 9, and findfullDay wraps 8 and 9 to Sunday and
				// Monday.
				Calendar calendar1 = Calendar.getInstance();
				int intday = calendar1.get(Calendar.DAY_OF_WEEK);
				day1Name.setText(findfullDay(intday));
				day2Name.setText(findfullDay(intday+1));
				day3Name.setText(findfullDay(intday+2));
				day4Name.setText(findfullDay(intday+3));
				locationName.setText(placename);						//place name
				weatherCond1 = tokenCache.nextToken();		//weather condition
				weatherCond1 = weatherCond1.trim();
				// Cond1, the result of AllMethodsClass.getLocaleWeatherReport given the
				// weather_rep resource string, is the text the user sees. The raw token,
				// upper-cased with Locale.US, stays in weatherCond1 and drives every image choice
				// below.
				String Cond1 = AllMethodsClass.getLocaleWeatherReport(BobWeatherAppActivity.this.getApplicationContext().getString(R.string.weather_rep),weatherCond1);
				Cond1 = Cond1.toUpperCase(Locale.getDefault());
				weatherCond1 = weatherCond1.toUpperCase(Locale.US);
				// Splits the displayed condition over two lines by word count. One or two words
				// stay on line one. Three words go two then one, and four words go two then two.
				// Five or more clear both lines, so the condition then shows only in the day-one
				// forecast label set just below.
				StringTokenizer conditionWords = new StringTokenizer(Cond1);
				int conditionWordCount = conditionWords.countTokens();
				if (conditionWordCount <= 2) 
				{
					weatherConditionPart1.setText(Cond1);
					weatherConditionPart2.setText("");
				} 
				else if(conditionWordCount == 3) 
				{
					String condn = "";
					condn = condn+ conditionWords.nextToken();
					condn = condn+" "+conditionWords.nextToken(); 
					String condn2 = conditionWords.nextToken();
					weatherConditionPart1.setText(condn);
					weatherConditionPart2.setText(condn2);
				}
				else if(conditionWordCount == 4) 
				{
					String condn = "";
					condn = condn+ conditionWords.nextToken();
					condn = condn+" "+conditionWords.nextToken();
					String condn2 = "";
					condn2 = condn2+conditionWords.nextToken();
					condn2 = condn2+" "+conditionWords.nextToken(); 
					weatherConditionPart1.setText(condn);
					weatherConditionPart2.setText(condn2);
				}
				else
				{
					weatherConditionPart1.setText("");
					weatherConditionPart2.setText("");
				}
				day1Condition.setText(Cond1);
				// The third field is the time-of-day word, compared case-sensitively with the
				// morning, afternoon, evening and night fields. A word matching none of them
				// leaves the dayTime label, the background and the text colour unchanged, although
				// the day-one icon is still set.
				String tokencache =tokenCache.nextToken();
				currentCondition=tokencache;
				if(tokencache.equals(night))
					dayTime.setText(BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Night).toUpperCase(Locale.getDefault()));
				else if(tokencache.equals(afternoon))
					dayTime.setText(BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Afternoon).toUpperCase(Locale.getDefault()));
				else if(tokencache.equals(morning))
					dayTime.setText(BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Morning).toUpperCase(Locale.getDefault()));
				else if(tokencache.equals(evening))
					dayTime.setText(BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Evening).toUpperCase(Locale.getDefault()));
				// Sets the day-one icon and the large background from the condition. Order matters
				// because the later tests use contains: these exact thunderstorm-with-rain phrases
				// must be caught before the RAIN test below would claim them. Every night
				// background is paired with white text.
				if(weatherCond1.equalsIgnoreCase("Thunderstorm with Light Rain") || weatherCond1.equalsIgnoreCase("Thunderstorm with Rain") ||
						weatherCond1.equalsIgnoreCase("Thunderstorm with Heavy Rain") || weatherCond1.equalsIgnoreCase("Thunderstorm with Light Drizzle") ||
						weatherCond1.equalsIgnoreCase("Thunderstorm with Drizzle") || weatherCond1.equalsIgnoreCase("Thunderstorm with Heavy Drizzle"))
				{
					day1WeatherCondition.setImageResource(R.drawable.thunderstorm_icon);
					if(tokencache.equals(morning))
					{
						weatherImageArea.setBackgroundResource(R.drawable.thunderstorm_with_rain);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(afternoon))
					{
						weatherImageArea.setBackgroundResource(R.drawable.thunderstorm_with_rain);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(evening))
					{
						weatherImageArea.setBackgroundResource(R.drawable.thunderstorm_with_rain);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(night))
					{
						weatherImageArea.setBackgroundResource(R.drawable.thunderstorm_with_rain_night);
						setWhiteTextOverImage();
					}
				}
				else if(weatherCond1.equalsIgnoreCase("LIGHT THUNDERSTORM") || weatherCond1.equalsIgnoreCase("THUNDERSTORM") || weatherCond1.equalsIgnoreCase("HEAVY THUNDERSTORM")
						|| weatherCond1.equalsIgnoreCase("RAGGED THUNDERSTORM"))
				{
					day1WeatherCondition.setImageResource(R.drawable.thunderstorm_icon);
					if(tokencache.equals(morning))
					{
						weatherImageArea.setBackgroundResource(R.drawable.thunderstorm_without_rain);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(afternoon))
					{
						weatherImageArea.setBackgroundResource(R.drawable.thunderstorm_without_rain);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(evening))
					{
						weatherImageArea.setBackgroundResource(R.drawable.thunderstorm_without_rain);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(night))
					{
						weatherImageArea.setBackgroundResource(R.drawable.thunderstorm_without_rain_night);
						setWhiteTextOverImage();
					}
				}
				else if(weatherCond1.contains("RAIN") || weatherCond1.contains("DRIZZLE"))
				{
					day1WeatherCondition.setImageResource(R.drawable.rain_icon);
					if(tokencache.equals(morning))
					{
						weatherImageArea.setBackgroundResource(R.drawable.rain_morning);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(afternoon))
					{
						weatherImageArea.setBackgroundResource(R.drawable.rain_morning);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(evening))
					{
						weatherImageArea.setBackgroundResource(R.drawable.rain_morning);
						setBlackTextOverImage();
					}
					else if(tokencache.equals(night))
					{
						weatherImageArea.setBackgroundResource(R.drawable.rain_night);
						setWhiteTextOverImage();
					}
				}
				else
				{
					// The rest are substring tests, checked in this order, and the first match
					// wins. A condition containing both SNOW and STORM takes the snow images,
					// because SNOW is tested first.
					if(weatherCond1.contains("CLEAR") || weatherCond1.contains("SUNNY"))
					{					
						day1WeatherCondition.setImageResource(R.drawable.sun_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.clear_sky_morning);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.clear);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.clear);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.night2);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("CLOUDS"))
					{
						day1WeatherCondition.setImageResource(R.drawable.cloud_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.cloudymorning);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.partly_cloudy_mrng);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.evening_scattered_clouds);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.partly_cloudy_night);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("FOG") || weatherCond1.contains("SMOKE") || weatherCond1.contains("HAZE"))
					{
						day1WeatherCondition.setImageResource(R.drawable.fog_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.fog);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.fog);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.fog);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.fog_night);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("SAND"))
					{
						// Sand, tornado, cold, wind and storm backgrounds are dark enough that
						// they use white text even in daytime.
						day1WeatherCondition.setImageResource(R.drawable.sand_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_night_copy);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("TORNADO"))
					{
						day1WeatherCondition.setImageResource(R.drawable.tornado_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_night_copy);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("COLD"))
					{
						day1WeatherCondition.setImageResource(R.drawable.cold_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.cool_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.cool_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.cool_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.cool_night);
							setWhiteTextOverImage();
						}

					}
					else if(weatherCond1.contains("HOT"))
					{
						day1WeatherCondition.setImageResource(R.drawable.hot_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.clear_sky_morning);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.clear);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.clear);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.night2);
							setWhiteTextOverImage();
						}

					}
					else if(weatherCond1.contains("WIND"))
					{
						day1WeatherCondition.setImageResource(R.drawable.windy_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.windy_day_morng);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.windy_day_morng);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.windy_day_morng);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.wind_night_copy);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("SNOW") || weatherCond1.contains("SLEET"))
					{
						day1WeatherCondition.setImageResource(R.drawable.snow_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.snow_morningcopy);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.snow1);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.snow1);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.snow_night_copy);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("HAIL"))
					{
						// HAIL and MIST both reuse the snow icon, and MIST also reuses the fog
						// backgrounds.
						day1WeatherCondition.setImageResource(R.drawable.snow_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.hail_day);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.hail_day_1);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.hail_day_1);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.hail_night);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("MIST"))
					{
						day1WeatherCondition.setImageResource(R.drawable.snow_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.fog);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.fog);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.fog);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.fog_night);
							setWhiteTextOverImage();
						}
					}
					else if(weatherCond1.contains("STORM") || weatherCond1.contains("HURRICANE"))
					{
						day1WeatherCondition.setImageResource(R.drawable.storm_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_day);
							setWhiteTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.storm_night_copy);
							setWhiteTextOverImage();
						}
					}
					else
					{
						day1WeatherCondition.setImageResource(R.drawable.sun_icon);
						if(tokencache.equals(morning))
						{
							weatherImageArea.setBackgroundResource(R.drawable.clear);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(afternoon))
						{
							weatherImageArea.setBackgroundResource(R.drawable.partly_cloudy_mrng);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(evening))
						{
							weatherImageArea.setBackgroundResource(R.drawable.evening_scattered_clouds);
							setBlackTextOverImage();
						}
						else if(tokencache.equals(night))
						{
							weatherImageArea.setBackgroundResource(R.drawable.night2);
							setWhiteTextOverImage();
						}
					}
				}
				

				// The date field is parsed from its start as yyyy-MM-dd. A value the parser cannot
				// read throws ParseException, which is caught at the end and stops filling at this
				// point. Day 7 of month 3 displays as 07 MAR, with English month names because of
				// Locale.US.
				String dateCache=tokenCache.nextToken().trim();
				SimpleDateFormat simpledateformat=new SimpleDateFormat("yyyy-MM-dd",Locale.US);
				Date currDate2 = simpledateformat.parse(dateCache);
				SimpleDateFormat simpledateformat2=new SimpleDateFormat("dd MMM",Locale.US);

				String fullDate=simpledateformat2.format(currDate2);
				fullDate=fullDate.toUpperCase(Locale.US);
				
				date.setText(fullDate); //date 
				// The record lists the current temperature, then the high, then the low. The
				// parsed ints are cached for the unit toggle.
				tmp=tokenCache.nextToken();
				
				currentTemperature = Integer.parseInt(tmp);
				
				CurrentMaxT = tokenCache.nextToken();
												
				CurrentMinT = tokenCache.nextToken();
								
				currentMinTemperature = Integer.parseInt(CurrentMinT);
								
				currentMaxTemperature = Integer.parseInt(CurrentMaxT);
				
				temperature.setText(""+currentTemperature);

				minTemperature.setText(""+currentMinTemperature);

				maxTemperature.setText(""+currentMaxTemperature);
				
				// Text size follows how many characters the shown number needs. Values from 0 to
				// 99 get the large size (53 dp, or 76 dp at 360 dp width and above). Negative or
				// three-digit values get the smaller size (40 dp, or 56 dp). The degree mark and
				// unit letter get margins to match.
				boolean celciusIsUnit=preferencesMemory.getBoolean("celciusisunit", true);
				if(celciusIsUnit)
				{
					if(currentTemperature<=99 && currentTemperature>=0)
					{
						temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 53);
						temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						if(deviceWidth>=360)
						{
							temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 76);
							temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
						}

						// The degree mark is pinned to the top right of the number and the unit
						// letter to its bottom right. Each margin is given in dp and converted to
						// pixels with the cached metrics.
						RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						int actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
						int actualMargintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
						if(deviceWidth>=360)
						{
							actualMargintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
						}
						lp.setMargins(actualMarginleft, actualMargintop, 0, 0);
						lp.addRule(RelativeLayout.ALIGN_TOP, R.id.temp);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
						temperatureDegree.setLayoutParams(lp);

						RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						int actualMarginleft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
						int actualMarginbottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
						if(deviceWidth>=360)
						{
							actualMarginbottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
						}
						lp1.setMargins(actualMarginleft1, 0, 0, actualMarginbottom1);
						lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.temp);
						lp1.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
						temperatureUnit.setLayoutParams(lp1);

						// The number is centred horizontally above the min/max row. The negative
						// bottom margin pulls it down so it overlaps toward that row.
						RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
						int actualMargineleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
						int actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -10, metrics);
						lp2.setMargins(0, 0, 0, actualMarginbottom);
						lp2.addRule(RelativeLayout.ABOVE, R.id.minmax);
						temperature.setLayoutParams(lp2);
					}
					else
					{
						temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
						temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						if(deviceWidth>=360)
						{
							temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
							temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
							temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
						}

						RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						int actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
						int actualMargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
						if(deviceWidth>=360)
						{
							actualMargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);
						}
						lp.setMargins(actualMarginleft, actualMargintop, 0, 0);
						lp.addRule(RelativeLayout.ALIGN_TOP, R.id.temp);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
						temperatureDegree.setLayoutParams(lp);

						RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						int actualMarginleft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
						int actualMarginbottom1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
						if(deviceWidth>=360)
						{
							actualMarginbottom1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, metrics);
						}
						lp1.setMargins(actualMarginleft1, 0, 0, actualMarginbottom1);
						lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.temp);
						lp1.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
						temperatureUnit.setLayoutParams(lp1);

						RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
						actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics);
						int actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -7, metrics);
						if(deviceWidth>=360)
						{
							actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
						}
						lp2.setMargins(actualMarginleft, 0, 0, actualMarginbottom);
						lp2.addRule(RelativeLayout.ABOVE, R.id.minmax);
						temperature.setLayoutParams(lp2);
					}

					// The temperatures are set again after sizing. Day one's min and max repeat
					// the current day's range.
					temperatureUnit.setText("C");
					temperature.setText(""+currentTemperature);

					minTemperature.setText(""+currentMinTemperature);

					maxTemperature.setText(""+currentMaxTemperature);
					day1MinTemperature.setText(""+currentMinTemperature);
					day1MaxTemperature.setText(""+currentMaxTemperature);
				}
				else
				{
					// In Fahrenheit the size test uses the converted value. 35 °C shows 95 in the
					// large size, while 38 °C becomes 342 / 5 = 68, plus 32 = 100, and takes the
					// small size.
					int farenHeitTemperature=getFarenheit(currentTemperature);
					if(farenHeitTemperature<=99 && farenHeitTemperature>=0)
					{
						temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 53);
						temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						if(deviceWidth>=360)
						{
							temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 76);
							temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
						}

						RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						int actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
						int actualMargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
						if(deviceWidth>=360)
						{
							actualMargintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
						}
						lp.setMargins(actualMarginleft, actualMargintop, 0, 0);
						lp.addRule(RelativeLayout.ALIGN_TOP, R.id.temp);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
						temperatureDegree.setLayoutParams(lp);

						RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						int actualMarginleft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
						int actualMarginbottom1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
						if(deviceWidth>=360)
						{
							actualMarginbottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
						}
						lp1.setMargins(actualMarginleft1, 0, 0, actualMarginbottom1);
						lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.temp);
						lp1.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
						temperatureUnit.setLayoutParams(lp1);

						RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
						int actualMargineleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
						int actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -10, metrics);
						lp2.setMargins(0, 0, 0, actualMarginbottom);
						lp2.addRule(RelativeLayout.ABOVE, R.id.minmax);
						temperature.setLayoutParams(lp2);
					}
					else
					{
						temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
						temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						if(deviceWidth>=360)
						{
							temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
							temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
							temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
						}
						RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						int actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
						int actualMargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
						if(deviceWidth>=360)
						{
							actualMargintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);
						}
						lp.setMargins(actualMarginleft, actualMargintop, 0, 0);
						lp.addRule(RelativeLayout.ALIGN_TOP, R.id.temp);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
						temperatureDegree.setLayoutParams(lp);

						RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						int actualMarginleft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
						int actualMarginbottom1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
						if(deviceWidth>=360)
						{
							actualMarginbottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, metrics);
						}
						lp1.setMargins(actualMarginleft1, 0, 0, actualMarginbottom1);
						lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.temp);
						lp1.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
						temperatureUnit.setLayoutParams(lp1);

						RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
						int actualMargineleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics);
						int actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -7, metrics);
						if(deviceWidth>=360)
						{
							actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
						}
						lp2.setMargins(actualMargineleft, 0, 0, actualMarginbottom);
						lp2.addRule(RelativeLayout.ABOVE, R.id.minmax);
						temperature.setLayoutParams(lp2);
					}
					
					temperature.setText(farenHeitTemperature+"");
					minTemperature.setText(""+getFarenheit(currentMinTemperature));
					maxTemperature.setText(""+getFarenheit(currentMaxTemperature));
					temperatureUnit.setText("F");

					day1MinTemperature.setText(""+getFarenheit(currentMinTemperature));
					day1MaxTemperature.setText(""+getFarenheit(currentMaxTemperature));

				}
								
				// All four highs come before all four lows. Days two to four take the first three
				// of each, as the ints parsed below.
				NextMaxT1 = tokenCache.nextToken();

				NextMaxT2 = tokenCache.nextToken();

				NextMaxT3 = tokenCache.nextToken();

				NextMaxT4 = tokenCache.nextToken();

				NextMinT1 = tokenCache.nextToken();

				NextMinT2 = tokenCache.nextToken();

				NextMinT3 = tokenCache.nextToken();

				NextMinT4 = tokenCache.nextToken();

				// These ints are cached so the unit toggle can redraw the forecast columns without
				// reparsing the record.
				day2MinTemp = Integer.parseInt(NextMinT1);

				day2MaxTemp = Integer.parseInt(NextMaxT1);

				day3MinTemp = Integer.parseInt(NextMinT2);

				day3MaxTemp = Integer.parseInt(NextMaxT2);

				day4MinTemp = Integer.parseInt(NextMinT3);

				day4MaxTemp = Integer.parseInt(NextMaxT3);

				// Uses the same unit flag read above, so the current and forecast values always
				// share a unit.
				if(celciusIsUnit)
				{
					day2MinTemperature.setText(""+day2MinTemp);
					day3MinTemperature.setText(""+day3MinTemp);
					day4MinTemperature.setText(""+day4MinTemp);
					day2MaxTemperature.setText(""+day2MaxTemp);
					day3MaxTemperature.setText(""+day3MaxTemp);
					day4MaxTemperature.setText(""+day4MaxTemp);
				}
				else
				{
					day2MinTemperature.setText(""+getFarenheit(day2MinTemp));
					day3MinTemperature.setText(""+getFarenheit(day3MinTemp ));
					day4MinTemperature.setText(""+getFarenheit(day4MinTemp));
					day2MaxTemperature.setText(""+getFarenheit(day2MaxTemp));
					day3MaxTemperature.setText(""+getFarenheit(day3MaxTemp));
					day4MaxTemperature.setText(""+getFarenheit(day4MaxTemp));
				}

				// Each next-day condition is split the same way as day one's: the displayed text
				// comes from getLocaleWeatherReport, and an upper-cased raw copy is kept for the
				// icon choice. The field after them is kept trimmed in weather5 without any
				// lookup.
				weatherCond2 = tokenCache.nextToken();
				weatherCond2 = weatherCond2.trim();
				String Cond2 = AllMethodsClass.getLocaleWeatherReport(BobWeatherAppActivity.this.getApplicationContext().getString(R.string.weather_rep),weatherCond2);
				Cond2 = Cond2.toUpperCase(Locale.getDefault());
				weatherCond2 = weatherCond2.toUpperCase(Locale.US);
				weatherCond3 = tokenCache.nextToken();
				weatherCond3 = weatherCond3.trim();
				String Cond3 = AllMethodsClass.getLocaleWeatherReport(BobWeatherAppActivity.this.getApplicationContext().getString(R.string.weather_rep),weatherCond3);
				Cond3 = Cond3.toUpperCase(Locale.getDefault());
				weatherCond3 = weatherCond3.toUpperCase(Locale.US);
				weatherCond4 = tokenCache.nextToken();
				weatherCond4 = weatherCond4.trim();
				String Cond4 = AllMethodsClass.getLocaleWeatherReport(BobWeatherAppActivity.this.getApplicationContext().getString(R.string.weather_rep),weatherCond4);
				Cond4 = Cond4.toUpperCase(Locale.getDefault());
				weatherCond4 = weatherCond4.toUpperCase(Locale.US);
				weather5 = tokenCache.nextToken();
				weather5 = weather5.trim();

				day2Condition.setText(Cond2);

				// This is an icon-only chain for day two, and it differs from day one's. The exact
				// thunderstorm-with-rain phrases are absent, so they reach the RAIN test and get
				// the rain icon. SNOW, HAIL, SLEET and MIST are tested before CLEAR. TORNADO and
				// STORM come before COLD, HOT and WIND.
				if(weatherCond2.equalsIgnoreCase("LIGHT THUNDERSTORM") || weatherCond2.equalsIgnoreCase("THUNDERSTORM") || weatherCond2.equalsIgnoreCase("HEAVY THUNDERSTORM")
						|| weatherCond2.equalsIgnoreCase("RAGGED THUNDERSTORM"))
				{
					day2WeatherCondition.setImageResource(R.drawable.thunderstorm_icon);
				}
				else if(weatherCond2.contains("RAIN") || weatherCond2.contains("DRIZZLE"))
				{
					day2WeatherCondition.setImageResource(R.drawable.rain_icon);
				}
				else
				{
					if(weatherCond2.contains("SNOW") || weatherCond2.contains("HAIL") || weatherCond2.contains("SLEET") || weatherCond2.contains("MIST"))
					{
						day2WeatherCondition.setImageResource(R.drawable.snow_icon);
					}
					else if(weatherCond2.contains("CLEAR") || weatherCond2.contains("SUNNY"))
					{					
						day2WeatherCondition.setImageResource(R.drawable.sun_icon);
					}
					else if(weatherCond2.contains("CLOUDS"))
					{
						day2WeatherCondition.setImageResource(R.drawable.cloud_icon);
					}
					else if(weatherCond2.contains("FOG") || weatherCond2.contains("SMOKE") || weatherCond2.contains("HAZE"))
					{
						day2WeatherCondition.setImageResource(R.drawable.fog_icon);
					}
					else if(weatherCond2.contains("SAND"))
					{
						day2WeatherCondition.setImageResource(R.drawable.sand_icon);
					}
					else if(weatherCond2.contains("TORNADO"))
					{
						day2WeatherCondition.setImageResource(R.drawable.tornado_icon);
					}
					else if(weatherCond2.contains("STORM") || weatherCond2.contains("HURRICANE"))
					{
						day2WeatherCondition.setImageResource(R.drawable.storm_icon);
					}
					else if(weatherCond2.contains("COLD"))
					{
						day2WeatherCondition.setImageResource(R.drawable.cold_icon);
					}
					else if(weatherCond2.contains("HOT"))
					{
						day2WeatherCondition.setImageResource(R.drawable.hot_icon);
					}
					else if(weatherCond2.contains("WIND"))
					{
						day2WeatherCondition.setImageResource(R.drawable.windy_icon);
					}
					else
					{
						day2WeatherCondition.setImageResource(R.drawable.sun_icon);
					}
				}

				day3Condition.setText(Cond3);

				// The same icon chain as day two, applied to the third column.
				if(weatherCond3.equalsIgnoreCase("LIGHT THUNDERSTORM") || weatherCond3.equalsIgnoreCase("THUNDERSTORM") || weatherCond3.equalsIgnoreCase("HEAVY THUNDERSTORM")
						|| weatherCond3.equalsIgnoreCase("RAGGED THUNDERSTORM"))
				{
					day3WeatherCondition.setImageResource(R.drawable.thunderstorm_icon);
				}
				else if(weatherCond3.contains("RAIN") || weatherCond3.contains("DRIZZLE"))
				{
					day3WeatherCondition.setImageResource(R.drawable.rain_icon);
				}
				else
				{
					if(weatherCond3.contains("SNOW") || weatherCond3.contains("HAIL") || weatherCond3.contains("SLEET") || weatherCond3.contains("MIST"))
					{
						day3WeatherCondition.setImageResource(R.drawable.snow_icon);
					}
					else if(weatherCond3.contains("CLEAR") || weatherCond3.contains("SUNNY"))
					{
						day3WeatherCondition.setImageResource(R.drawable.sun_icon);

					}
					else if(weatherCond3.contains("CLOUDS"))
					{
						day3WeatherCondition.setImageResource(R.drawable.cloud_icon);
					}
					else if(weatherCond3.contains("FOG") || weatherCond3.contains("SMOKE") || weatherCond3.contains("HAZE"))
					{
						day3WeatherCondition.setImageResource(R.drawable.fog_icon);
					}
					else if(weatherCond3.contains("SAND"))
					{
						day3WeatherCondition.setImageResource(R.drawable.sand_icon);
					}
					else if(weatherCond3.contains("TORNADO"))
					{
						day3WeatherCondition.setImageResource(R.drawable.tornado_icon);
					}
					else if(weatherCond3.contains("STORM") || weatherCond3.contains("HURRICANE"))
					{
						day3WeatherCondition.setImageResource(R.drawable.storm_icon);
					}
					else if(weatherCond3.contains("COLD"))
					{
						day3WeatherCondition.setImageResource(R.drawable.cold_icon);
					}
					else if(weatherCond3.contains("HOT"))
					{
						day3WeatherCondition.setImageResource(R.drawable.hot_icon);
					}
					else if(weatherCond3.contains("WIND"))
					{
						day3WeatherCondition.setImageResource(R.drawable.windy_icon);
					}
					else
					{
						day3WeatherCondition.setImageResource(R.drawable.sun_icon);
					}
				}


				day4Condition.setText(Cond4);

				// The same icon chain again, for the fourth column.
				if(weatherCond4.equalsIgnoreCase("LIGHT THUNDERSTORM") || weatherCond4.equalsIgnoreCase("THUNDERSTORM") || weatherCond4.equalsIgnoreCase("HEAVY THUNDERSTORM")
						|| weatherCond4.equalsIgnoreCase("RAGGED THUNDERSTORM"))
				{
					day4WeatherCondition.setImageResource(R.drawable.thunderstorm_icon);
				}
				else if(weatherCond4.contains("RAIN") || weatherCond4.contains("DRIZZLE"))
				{
					day4WeatherCondition.setImageResource(R.drawable.rain_icon);
				}
				else
				{
					if(weatherCond4.contains("SNOW") || weatherCond4.contains("HAIL") || weatherCond4.contains("SLEET") || weatherCond4.contains("MIST"))
					{
						day4WeatherCondition.setImageResource(R.drawable.snow_icon);
					}
					else if(weatherCond4.contains("CLEAR") || weatherCond4.contains("SUNNY"))
					{
						day4WeatherCondition.setImageResource(R.drawable.sun_icon);
					}
					else if(weatherCond4.contains("CLOUDS"))
					{
						day4WeatherCondition.setImageResource(R.drawable.cloud_icon);
					}
					else if(weatherCond4.contains("FOG") || weatherCond4.contains("SMOKE") || weatherCond4.contains("HAZE"))
					{
						day4WeatherCondition.setImageResource(R.drawable.fog_icon);
					}
					else if(weatherCond4.contains("SAND"))
					{
						day4WeatherCondition.setImageResource(R.drawable.sand_icon);
					}
					else if(weatherCond4.contains("TORNADO"))
					{
						day4WeatherCondition.setImageResource(R.drawable.tornado_icon);
					}
					else if(weatherCond4.contains("STORM") || weatherCond4.contains("HURRICANE"))
					{
						day4WeatherCondition.setImageResource(R.drawable.storm_icon);
					}
					else if(weatherCond4.contains("COLD"))
					{
						day4WeatherCondition.setImageResource(R.drawable.cold_icon);
					}
					else if(weatherCond4.contains("HOT"))
					{
						day4WeatherCondition.setImageResource(R.drawable.hot_icon);
					}
					else if(weatherCond4.contains("WIND"))
					{
						day4WeatherCondition.setImageResource(R.drawable.windy_icon);
					}
					else
					{
						day4WeatherCondition.setImageResource(R.drawable.sun_icon);
					}
				}
				// The remaining fields are shown as text in record order. Sunrise and sunset are
				// expected to end in a space followed by a two-letter suffix.
				String sunrise= tokenCache.nextToken();
				String sunset = tokenCache.nextToken();
				
				String humidity = tokenCache.nextToken();
				
				String pressure = tokenCache.nextToken();
				
				String windSpeed = tokenCache.nextToken();
				
				String windDirection = tokenCache.nextToken();
				
				String clouds = tokenCache.nextToken();
				
				
				String precipitation = tokenCache.nextToken();
				
				
				// The final field replaces the heading only when the decoded place name reads
				// NULL, matched ignoring case.
				String lastKnownLocatioName = tokenCache.nextToken();
				if(placename.equalsIgnoreCase("null"))
					locationName.setText(lastKnownLocatioName);
				// For a value of 6:42 AM, the time keeps everything except the last three
				// characters (6:42) and the unit takes the last two (AM).
				String sunriseValue=sunrise.substring(0, sunrise.length()-3);
				String sunriseUnit1=sunrise.substring(sunrise.length()-2);
				String sunsetValue=sunset.substring(0, sunset.length()-3);
				String sunsetUnit1=sunset.substring(sunset.length()-2);
				sunriseTime.setText(sunriseValue);
				sunriseUnit.setText(sunriseUnit1);
				sunsetTime.setText(sunsetValue);
				sunsetUnit.setText(sunsetUnit1);
				humidityValue.setText(humidity);
				humidityUnit.setText("%");
				pressureValue.setText(pressure);
				pressureUnit.setText("HPA");
				windSpeedValue.setText(windSpeed);
				windSpeedUnit.setText("M/S");
				windDirectionValue.setText(windDirection);
				cloudsValue.setText(clouds);
				cloudsUnit.setText("%");
				precipitationValue.setText(precipitation);
				
			}
		}
		catch (NoSuchElementException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	


	
	/**
	 * Opens ConfigureApp with widgetId under the widget_id key. widgetId keeps its initial value,
	 * because nothing in this class assigns it again.
	 */
	public void startConfigureApp(){
		Intent a1 = new Intent(BobWeatherAppActivity.this,ConfigureApp.class);
		a1.putExtra("widget_id", widgetId);
		
		startActivity(a1);

	}

	/**
	 * Buckets an hour into the same words the morning, afternoon, evening and night fields hold. 0
	 * to 4 and 19 and up give Night, 5 to 11 give Morning, 12 to 15 give Afternoon, and 16 to 18
	 * give Evening. Every int falls into one bucket, so the result is never null; for example 13
	 * gives Afternoon and -1 gives Night.
	 */
	public String findCondition(int time)
	{

		String cond = null;
		if(time <5)cond = "Night";
		else if(time >=5 && time < 12)cond = "Morning";
		else if(time >=12 && time < 16)cond = "Afternoon";
		else if(time >=16 && time < 19)cond = "Evening";
		else if(time >= 19)	cond = "Night";

		return cond;
	}

	/**
	 * Maps a Calendar.DAY_OF_WEEK value (1 for Sunday) to a three-letter English name. 8 to 10
	 * wrap round to Sun, Mon and Tue so that today plus a few days still resolves. Any other value
	 * returns null.
	 */
	private String findDay(int inDay)
	{
		String setDay = null;

		switch (inDay) {

		case 1 : setDay = "Sun";

		break;

		case 2 : setDay = "Mon";

		break;

		case 3 : setDay = "Tue";

		break;

		case 4 : setDay = "Wed";

		break;

		case 5 : setDay = "Thu";

		break;

		case 6 : setDay = "Fri";

		break;

		case 7 : setDay = "Sat";

		break;

		case 8 : setDay = "Sun";

		break;

		case 9 : setDay = "Mon";

		break;

		case 10 : setDay = "Tue";

		break;

		}
		return setDay;
	}

	/**
	 * The same idea as findDay, but returns the localized day string resource, upper-cased with
	 * the default locale, and accepts values up to 11. populateWeatherData passes today plus 0 to
	 * 3, which is at most 10. Values outside 1 to 11 return null.
	 */
	private String findfullDay(int inDay)
	{

		String setDay = null;

		switch (inDay) {

		case 1 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Sun).toUpperCase(Locale.getDefault());

		break;

		case 2 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Mon).toUpperCase(Locale.getDefault());

		break;

		case 3 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Tue).toUpperCase(Locale.getDefault());

		break;

		case 4 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Wed).toUpperCase(Locale.getDefault());

		break;

		case 5 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Thu).toUpperCase(Locale.getDefault());

		break;

		case 6 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Fri).toUpperCase(Locale.getDefault());

		break;

		case 7 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Sat).toUpperCase(Locale.getDefault());

		break;

		case 8 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Sun).toUpperCase(Locale.getDefault());

		break;

		case 9 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Mon).toUpperCase(Locale.getDefault());

		break;

		case 10 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Tue).toUpperCase(Locale.getDefault());

		break;

		case 11 : setDay = BobWeatherAppActivity.this.getApplicationContext().getString(R.string.Wed).toUpperCase(Locale.getDefault());

		break;
		}
		return setDay;  
	}


	/**
	 * Adds four items with ids 0, 1, 3 and 4, which MenuChoice switches on. Each item's order
	 * argument equals its id, so they appear in that order. The letter shortcuts a, b, d and e
	 * apply because qwerty mode is switched on.
	 */
	private void CreateMenu(Menu menu)
	{
		menu.setQwertyMode(true);

		String exit = getResources().getString(R.string.Exit);
		String about = getResources().getString(R.string.About);
		String curr_loc = getResources().getString(R.string.Curr_Loc);
		String update_weather = getResources().getString(R.string.Update_Weather);

		MenuItem mnu1 = menu.add(0, 0, 0, exit);
		mnu1.setAlphabeticShortcut('a');
		mnu1.setIcon(android.R.drawable.ic_menu_close_clear_cancel); 

		MenuItem mnu2 = menu.add(0, 1, 1, about);
		mnu2.setAlphabeticShortcut('b');
		mnu2.setIcon(android.R.drawable.ic_menu_info_details);
		
		MenuItem mnu3 = menu.add(0, 3, 3, curr_loc);
		mnu3.setAlphabeticShortcut('d');
		mnu3.setIcon(android.R.drawable.ic_menu_mylocation);

		MenuItem mnu4 = menu.add(0, 4, 4, update_weather);
		mnu4.setAlphabeticShortcut('e');
		mnu4.setIcon(android.R.drawable.ic_popup_sync);
	}

	/**
	 * Handles the four ids created in CreateMenu. Any other id returns false, so the platform can
	 * handle the item instead.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	private boolean MenuChoice(MenuItem item)
	{
		switch (item.getItemId()) {

		// Exit ends the whole process rather than just this screen.
		case 0:                                  

			android.os.Process.killProcess(android.os.Process.myPid());
			finish();

			return true;

		case 1:

			Intent a = new Intent(BobWeatherAppActivity.this, About.class);

			startActivity(a);

			return true;
		// Switches back to current-location data by setting the flag that onResume reads, then
		// restarts through Start and closes this screen.
		case 3:

			sharedPrefEditor.putBoolean("currentlocationselectednowinapp", true);
			
			sharedPrefEditor.commit();
			Intent intent=new Intent(BobWeatherAppActivity.this,Start.class);
			
			startActivity(intent);
				
			finish();

			return true;


		// Update launches Start but, unlike the location item, leaves this activity in the back
		// stack.
		case 4:

			Intent intent2 = new Intent(BobWeatherAppActivity.this, Start.class);                                   

			startActivity(intent2);

			return true;


		}

		return false;

	}

	
	/**
	 * Builds the options menu through CreateMenu; returning true makes it display.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		CreateMenu(menu);

		return true;

	}
	
	/**
	 * All item handling is delegated to MenuChoice, whose return value tells the platform whether
	 * the item was handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return MenuChoice(item);

	}

	/**
	 * Flips the display unit using the Celsius ints cached by the last populateWeatherData call;
	 * it never rereads the stored record. It checks celciusisunit, redraws every temperature in
	 * the other unit with the same size rule, and commits the flipped flag so the next onResume
	 * draws the same unit.
	 */
	public void toggleBetweenCelciusAndFarengeit(){
		
		boolean celciusIsUnit=preferencesMemory.getBoolean("celciusisunit", true);
		if(celciusIsUnit){
			// Each conversion repeats getFarenheit's integer formula: 0 °C gives 32, 10 °C gives
			// 90 / 5 = 18, plus 32 = 50, and -40 stays -40.
			int currentTemperatureFar=(currentTemperature*9/5)+32;
			int currentMinTemperatureFar=(currentMinTemperature*9/5)+32;
			int currentMaxTemperatureFar=(currentMaxTemperature*9/5)+32;
			int day2MinTempFar=(day2MinTemp*9/5)+32;
			int day2MaxTempFar=(day2MaxTemp*9/5)+32;
			int day3MinTempFar=(day3MinTemp*9/5)+32;
			int day3MaxTempFar=(day3MaxTemp*9/5)+32;
			int day4MinTempFar=(day4MinTemp*9/5)+32;
			int day4MaxTempFar=(day4MaxTemp*9/5)+32;
			
			// The size is chosen from the converted current value, so a reading that has two
			// digits in Celsius can need the smaller three-digit size in Fahrenheit.
			if(currentTemperatureFar<=99 && currentTemperatureFar>=0)
			{
				temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 53);
				temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				if(deviceWidth>=360)
				{
					temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 76);
					temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				}
				
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
				int actualMargintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
				if(deviceWidth>=360)
				{
					actualMargintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
				}
				lp.setMargins(actualMarginleft, actualMargintop, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_TOP, R.id.temp);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
				temperatureDegree.setLayoutParams(lp);

				RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int actualMarginleft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
				int actualMarginbottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
				if(deviceWidth>=360)
				{
					actualMarginbottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
				}
				lp1.setMargins(actualMarginleft1, 0, 0, actualMarginbottom1);
				lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.temp);
				lp1.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
				temperatureUnit.setLayoutParams(lp1);
				
				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int actualMargineleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
				int actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -10, metrics);
				lp2.setMargins(0, 0, 0, actualMarginbottom);
				lp2.addRule(RelativeLayout.ABOVE, R.id.minmax);
				temperature.setLayoutParams(lp2);
			}
			else
			{
				temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
				temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				if(deviceWidth>=360)
				{
					temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
					temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				}
				
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
				int actualMargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
				if(deviceWidth>=360)
				{
					actualMargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);
				}
				lp.setMargins(actualMarginleft, actualMargintop, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_TOP, R.id.temp);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
				temperatureDegree.setLayoutParams(lp);

				RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int actualMarginleft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
				int actualMarginbottom1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
				if(deviceWidth>=360)
				{
					actualMarginbottom1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, metrics);
				}
				lp1.setMargins(actualMarginleft1, 0, 0, actualMarginbottom1);
				lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.temp);
				lp1.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
				temperatureUnit.setLayoutParams(lp1);

				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int actualMargineleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics);
				int actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -7, metrics);
				if(deviceWidth>=360)
				{
					actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
				}
				lp2.setMargins(actualMargineleft, 0, 0, actualMarginbottom);
				lp2.addRule(RelativeLayout.ABOVE, R.id.minmax);
				temperature.setLayoutParams(lp2);
			}
			// Current, day-one and forecast columns are all rewritten from the same cached ints,
			// so every shown value switches unit together.
			temperature.setText(currentTemperatureFar+"");
			minTemperature.setText(""+currentMinTemperatureFar);
			maxTemperature.setText(""+currentMaxTemperatureFar);
			day1MinTemperature.setText(""+currentMinTemperatureFar);
			day1MaxTemperature.setText(""+currentMaxTemperatureFar);
			
			day2MinTemperature.setText(""+day2MinTempFar);
			day2MaxTemperature.setText(""+day2MaxTempFar);
			day3MinTemperature.setText(""+day3MinTempFar);
			day3MaxTemperature.setText(""+day3MaxTempFar);
			day4MinTemperature.setText(""+day4MinTempFar);
			day4MaxTemperature.setText(""+day4MaxTempFar);
			temperatureUnit.setText("F");
			// commit writes synchronously, so the flipped flag is stored before the method
			// returns, and a quick second tap reads the new unit.
			sharedPrefEditor.putBoolean("celciusisunit", false);
			sharedPrefEditor.commit();		
		}
		else{
			// Going back to Celsius needs no arithmetic: the cached ints are drawn as they are,
			// and the size is chosen from the Celsius value.
			temperature.setText(""+currentTemperature);
			if(currentTemperature<=99 && currentTemperature>=0)
			{
				temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 53);
				temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				if(deviceWidth>=360)
				{
					temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 76);
					temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				}
				
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
				int actualMargintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
				if(deviceWidth>=360)
				{
					actualMargintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
				}
				lp.setMargins(actualMarginleft, actualMargintop, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_TOP, R.id.temp);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
				temperatureDegree.setLayoutParams(lp);

				RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int actualMarginleft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
				int actualMarginbottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
				if(deviceWidth>=360)
				{
					actualMarginbottom1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
				}
				lp1.setMargins(actualMarginleft1, 0, 0, actualMarginbottom1);
				lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.temp);
				lp1.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
				temperatureUnit.setLayoutParams(lp1);
				
				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int actualMargineleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
				int actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -10, metrics);
				lp2.setMargins(0, 0, 0, actualMarginbottom);
				lp2.addRule(RelativeLayout.ABOVE, R.id.minmax);
				temperature.setLayoutParams(lp2);
			}
			else
			{
				temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
				temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				if(deviceWidth>=360)
				{
					temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
					temperatureDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					temperatureUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				}
				
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int actualMarginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
				int actualMargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
				if(deviceWidth>=360)
				{
					actualMargintop=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);
				}
				lp.setMargins(actualMarginleft, actualMargintop, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_TOP, R.id.temp);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
				temperatureDegree.setLayoutParams(lp);

				RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				int actualMarginleft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
				int actualMarginbottom1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
				if(deviceWidth>=360)
				{
					actualMarginbottom1=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, metrics);
				}
				lp1.setMargins(actualMarginleft1, 0, 0, actualMarginbottom1);
				lp1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.temp);
				lp1.addRule(RelativeLayout.RIGHT_OF, R.id.temp);
				temperatureUnit.setLayoutParams(lp1);

				RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int actualMargineleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics);
				int actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -7, metrics);
				if(deviceWidth>=360)
				{
					actualMarginbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
				}
				lp2.setMargins(actualMargineleft, 0, 0, actualMarginbottom);
				lp2.addRule(RelativeLayout.ABOVE, R.id.minmax);
				temperature.setLayoutParams(lp2);
			}
			minTemperature.setText(""+currentMinTemperature);
			maxTemperature.setText(""+currentMaxTemperature);
			day1MinTemperature.setText(""+currentMinTemperature);
			day1MaxTemperature.setText(""+currentMaxTemperature);
			day2MinTemperature.setText(""+day2MinTemp);
			day2MaxTemperature.setText(""+day2MaxTemp);
			day3MinTemperature.setText(""+day3MinTemp);
			day3MaxTemperature.setText(""+day3MaxTemp);
			day4MinTemperature.setText(""+day4MinTemp);
			day4MaxTemperature.setText(""+day4MaxTemp);
			temperatureUnit.setText("C");
			// Stores Celsius as the current unit, so both populateWeatherData and the next toggle
			// see it.
			sharedPrefEditor.putBoolean("celciusisunit", true);
			sharedPrefEditor.commit();
		}
	}

	/**
	 * Integer Celsius to Fahrenheit. Multiplying before dividing keeps 9/5 from truncating to 1:
	 * 25 gives 225 / 5 = 45, plus 32 = 77.
	 */
	public int getFarenheit(int celcius){
		int farenheit=(9*celcius/5)+32;
		return farenheit;
	}
	
	/**
	 * Uses the dark pin icon and dark grey text for the place name, date and time-of-day label
	 * over the lighter backgrounds.
	 */
	public void setBlackTextOverImage(){
		locationIcon.setImageResource(R.drawable.location_black);
		locationName.setTextColor(Color.parseColor("#333333"));
		date.setTextColor(Color.parseColor("#333333"));
		dayTime.setTextColor(Color.parseColor("#333333"));
	}

	/**
	 * The white counterpart, used over every night background and over the darker sand, tornado,
	 * cold, wind and storm day backgrounds.
	 */
	public void setWhiteTextOverImage(){
		locationIcon.setImageResource(R.drawable.location_white);
		locationName.setTextColor(Color.parseColor("#FFFFFF"));
		date.setTextColor(Color.parseColor("#FFFFFF"));
		dayTime.setTextColor(Color.parseColor("#FFFFFF"));
	}
	
}
