/*
 * Fetches current-weather and five-day daily-forecast XML over HTTP and turns them into one
 * "!"-separated result string, or a marker string on failure. The two public entry points build
 * request URLs, either from a URL-encoded city name or from latitude and longitude, and both hand
 * off to parseXML. parseXML downloads both documents into xmlData and forecastXMLData through
 * fetchXMLFromUrl, then pull-parses current conditions into scalar fields and forecast days into
 * five-slot arrays. It then sets the shared static datetime from a time-zone ID and derives the
 * local date, a part-of-day label and a decimal UTC offset. That offset shifts the UTC sunrise and
 * sunset times into 12-hour local text before all values are joined.
 */
package com.valtalia.BobsWeather;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parsed values live in mutable instance fields that each call overwrites. A value the new feed
 * does not supply keeps the one from the earlier call, for example lastKnownLocationName when no
 * city tag appears, or forecast slots beyond the number of days returned.
 */
public class XMLFeedParser {

	/**
	 * The city-name and coordinate calls share urlLastPart, which asks for XML in metric units;
	 * parseXML removes that suffix from the URL before logging it.
	 */
	String urlFirstPartForCallByCityName 				= 	"http://api.openweathermap.org/data/2.5/weather?q=";
	String urlFirstPartForCallByGeoCoordinates 			= 	"http://api.openweathermap.org/data/2.5/weather?lat=";
	String urlSecondPartForCallByGeoCoordinates 		= 	"&lon=";
	String urlLastPart 									=  	"&mode=xml&units=metric&APPID=YOUR_OPENWEATHERMAP_APPID";
	/**
	 * cnt=5 asks for five days, matching the five-slot forecast arrays that parseXML fills by
	 * position.
	 */
	String urlFirstPartFor5daysForecastByCityName 		=	"http://api.openweathermap.org/data/2.5/forecast/daily?q=";
	String urlLastPartFor5daysForecastByCityName		=	"&mode=xml&units=metric&cnt=5&APPID=YOUR_OPENWEATHERMAP_APPID";
	String urlFirstPartFor5daysForecastByGeoCoordinates	=	"http://api.openweathermap.org/data/2.5/forecast/daily?lat=";
	String urlLastPartFor5daysForecastByGeoCoordinates	=	"&mode=xml&units=metric&cnt=5&APPID=YOUR_OPENWEATHERMAP_APPID";
	/**
	 * Prefix and suffix for the time-zone lookup; the value between them is the city name or
	 * "lat,lon".
	 */
	String urlFirstPartToFetchTime						=	"http://api.worldweatheronline.com/free/v1/tz.ashx?q=";
	String urlLastPartToFetchTime						=	"&format=xml&key=YOUR_WORLDWEATHERONLINE_KEY";

	String cityName;
	String countryName;
	String sunriseTime;
	String sunsetTime;
	String temperatureInCelcius;
	String humidityPercentage;
	String pressureInhPa;
	String windSpeedInmps;
	String windDirection;
	String cloudsPercentage;
	String precipitationInfo;
	String precipitationMode;
	String precipitationValue;
	String precipitationUnit;
	String weatherCondition;
	String date;
	String lastUpdate;
	/**
	 * Set from the name attribute of the feed's city tag, separate from cityName, which comes from
	 * the caller; it is the last field of the result.
	 */
	String lastKnownLocationName	=	null;
	String dayTime;
	String localTime;

	/**
	 * Slot n holds the (n+1)th time element of the forecast feed; slot 0 is the first day.
	 */
	String[] dates							=	new String[5];
	String[] temperaturesCelcius			=	new String[5];
	String[] minTemperaturesCelcius			=	new String[5];
	String[] maxTemperaturesCelcius			=	new String[5];
	String[] weatherConditions				=	new String[5];
	String	 time;
	/**
	 * Static, so every instance shares it; parseXML sets it before returnDateText and
	 * returnTimeText read it.
	 */
	static	 DateTime datetime;

	/**
	 * Decimal hours as text from returnUTCOffset, such as "5.5" or "-3.0".
	 */
	String	utcOffset;

	/**
	 * Raw current-weather XML text, filled by fetchXMLFromUrl before the parser reads it.
	 */
	String xmlData;
	XmlPullParserFactory parserFactory;
	XmlPullParser parser;

	String tempMaxInCelcius;
	String tempMinInCelcius;
	String forecastXMLData;
	XmlPullParserFactory parserFactoryFor5daysdata;
	XmlPullParser parserFor5daysdata;

	String timeXMLData;
	XmlPullParserFactory parserFactoryForTime;
	XmlPullParser parserForTime;
	InputStream streamOfDataFromNetwork;

	/**
	 * Looks up weather by place name; timeZone must be an ID that Joda's DateTimeZone.forID
	 * accepts, and it drives the local date, time and sunrise/sunset shift.
	 */
	public String getWeatherForRemoteLocation(String cityName, String timeZone){


		// Stored as given rather than encoded, because this unencoded text leads the result
		// string.
		this.cityName		=	cityName;

		
		String cityNameForURL 	= 	null;
		
		try {
			// Encoding makes the name safe as a query value, for example "New York" becomes
			// "New+York"; Java always supports UTF-8, so the catch is not reached in practice.
			cityNameForURL		=	URLEncoder.encode(cityName, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		String urlToFetchXMLForCurrentWeather 	=	urlFirstPartForCallByCityName + cityNameForURL + urlLastPart;
		String urlToFetchXMLFor5DaysForecast	=	urlFirstPartFor5daysForecastByCityName + cityNameForURL + urlLastPartFor5daysForecastByCityName;
		String urlToFetchXMLForTime				=	urlFirstPartToFetchTime	+cityNameForURL+urlLastPartToFetchTime;

		
		return parseXML(urlToFetchXMLForCurrentWeather, urlToFetchXMLFor5DaysForecast, urlToFetchXMLForTime, timeZone);
	}




	/**
	 * Looks up weather by coordinates passed as text; currentLocation becomes the first result
	 * field, while the feed's own place name still goes to lastKnownLocationName.
	 */
	public String getWeatherForCurrentLocation(String lat, String lon , String currentLocation, String timeZone) {

		
		
		this.cityName		=	currentLocation;
		String urlToFetchXMLForCurrentWeather;
		String urlToFetchXMLFor5daysForecast;
		String urlToFetchXMLForTime;

		// Returns "NULLVALUE" without any network call only when both coordinates are null.
		if( lat==null && lon==null){
			
			return "NULLVALUE";
		} 

		else {

			urlToFetchXMLForCurrentWeather 	=	urlFirstPartForCallByGeoCoordinates	+lat+urlSecondPartForCallByGeoCoordinates+lon+urlLastPart;
			urlToFetchXMLFor5daysForecast	=	urlFirstPartFor5daysForecastByGeoCoordinates	+lat+urlSecondPartForCallByGeoCoordinates+lon+urlLastPartFor5daysForecastByGeoCoordinates;
			// The time-zone lookup takes the coordinates as a single "lat,lon" query value rather
			// than separate parameters.
			urlToFetchXMLForTime			=	urlFirstPartToFetchTime	+lat+","+lon+urlLastPartToFetchTime;
			
		}


		return parseXML(urlToFetchXMLForCurrentWeather, urlToFetchXMLFor5daysForecast, urlToFetchXMLForTime, timeZone);
	}



	/**
	 * Runs the full fetch, parse and format pipeline and returns either the 28-field "!"-joined
	 * result or one of PARSERPROBLEM, TIMEOUT, NETWORKPROBLEM or ANEXCEPTION. Nothing is thrown to
	 * the caller.
	 */
	public String parseXML(String urlToFetchXMLForCurrentWeather, String urlToFetchXMLFor5DaysForecast, String urlToFetchXMLForTime, String timeZone){

		
		// the API key part of the URL is left out of the log
		Log.i(this.toString(),urlToFetchXMLForCurrentWeather.replace(urlLastPart, ""));
		
		
		try {
			parserFactory				=	XmlPullParserFactory.newInstance();
			parserFactoryFor5daysdata	=	XmlPullParserFactory.newInstance();
			parserFactoryForTime		=	XmlPullParserFactory.newInstance();

			//fetches the XML data from the internet, stores it in xmlData and forecastXMLData.
			fetchXMLFromUrl(urlToFetchXMLForCurrentWeather, urlToFetchXMLFor5DaysForecast, urlToFetchXMLForTime);


			// The parser reads the already downloaded string, so both connections are closed
			// before any parsing starts.
			parser		=	parserFactory	.newPullParser();
			parser		.setInput(new StringReader(xmlData));

			// Parsing starts at START_DOCUMENT; the loop advances with next() at the bottom, while
			// some branches call next() themselves to read ahead into child content.
			int eventType	=	parser			.getEventType();

			//Loops over the events until END_DOCUMENT is reached.
			while (eventType != XmlPullParser.END_DOCUMENT ){
				switch (eventType){

				case XmlPullParser.START_TAG:

					String name				=	parser		.getName();

					// if it encounters the current tag, that doesnt do anything.


					if (name.equalsIgnoreCase("current")){

						// if it encounters the city tag it stores the name attribute
					}
					else if	(name.equalsIgnoreCase("city")){

						lastKnownLocationName		=	parser.getAttributeValue(null, "name");

						// if it encounters the country tag it goes to the next line, gets the text between the country tag and stops, i.e, gets country name
					}
					else if	(name.equalsIgnoreCase("country")){

						// Steps from the country start tag to the text event inside it; the loop's
						// own next() afterwards moves past that text.
						eventType					=	parser.next();
						countryName					=	parser.getText();

						if (countryName == null || countryName.length()==0){
							countryName				=	"Unavailable";
						}

						//if the start name tag encountered is sun, then, gets the attributes "rise" and "set" of sun tag and stores into the corresponding variables.
					}
					else if (name.equalsIgnoreCase("sun")){

						sunriseTime					=	parser.getAttributeValue(null, "rise");
						sunsetTime					=	parser.getAttributeValue(null, "set");

						//if the tag is temperature
					}
					else if (name.equalsIgnoreCase("temperature")){


						// value, max and min are parsed as doubles and rounded with Math.round,
						// for example "21.5" becomes "22" and "-3.5" becomes "-3", since ties
						// round toward positive infinity.
						temperatureInCelcius		=	parser.getAttributeValue(null, "value");
						tempMaxInCelcius			=	parser.getAttributeValue(null, "max");
						tempMinInCelcius			=	parser.getAttributeValue(null, "min");
						
						double temp				=	Double	.parseDouble(temperatureInCelcius);
						double minTemp			=	Double	.parseDouble(tempMinInCelcius);
						double maxTemp			=	Double	.parseDouble(tempMaxInCelcius);
						
						int t1					=	(int)Math.round(temp);
						int t2					=	(int)Math.round(minTemp);
						int t3					=	(int)Math.round(maxTemp);
						
						temperatureInCelcius		=	t1 + "";
						tempMaxInCelcius			=	t3 + "";
						tempMinInCelcius			=	t2 + "";
						
						//if the temperature value is not available, initializes the temperature as Unavailable
						if (temperatureInCelcius==null || temperatureInCelcius.length()==0){
							temperatureInCelcius	=	"Unavailable";
						}

						// if the tag is humidity
					}
					else if (name.equalsIgnoreCase("humidity")){

						humidityPercentage		=	parser.getAttributeValue(null, "value");

						if (humidityPercentage==null || humidityPercentage.length()==0){
							humidityPercentage	=	"Unavailable";
						}

						// if the tag is pressure
					}
					else if (name.equalsIgnoreCase("pressure")){

						pressureInhPa			=	parser.getAttributeValue(null, "value");

						// Keeps only the digits before the decimal point, with no rounding:
						// "1013.75" becomes "1013".
						if(pressureInhPa.contains(".")){
							pressureInhPa		=	pressureInhPa.substring(0, pressureInhPa.indexOf("."));
						}

						// if the last pressure value is null, or has length of 0 it says its not available right now.
						if (pressureInhPa==null || pressureInhPa.length()==0){
							pressureInhPa		=	"Unavailable";
						}


						//if the tag is wind itself, first, steps forward to the speed tag, gets the value, then continues with the direction tag and gets the code.
					}
					else if (name.equalsIgnoreCase("wind")){

						// Two next() calls move from the wind start tag past the whitespace text
						// to the first child, which must be speed. The code depends on whitespace
						// text between tags; a different layout makes the name checks fail, or
						// makes getName return null and the call fail, ending in ANEXCEPTION.
						eventType				=	parser.next();
						eventType				=	parser.next();
						name					=	parser.getName();

						if (name.equalsIgnoreCase("speed")){
							windSpeedInmps		=	parser.getAttributeValue(null, "value");

							if (windSpeedInmps==null || windSpeedInmps.length() ==0){
								windSpeedInmps	=	"Unavailable";
							}
						}
						// An empty speed element still yields START_TAG then END_TAG, so three
						// steps are END_TAG speed, the whitespace text, and the next sibling's
						// start tag, which must be direction for windDirection to be read.
						eventType				=	parser.next();
						eventType				=	parser.next();
						eventType				=	parser.next();
						name					=	parser.getName();


						if		(name.equalsIgnoreCase("direction")){
							windDirection		=	parser.getAttributeValue(null, "code");

							if (windDirection == null || windDirection.length() == 0){
								windDirection	=	"Unavailable";
							}
						}


						//if the tag is clouds
					}
					else if (name.equalsIgnoreCase("clouds")){


						cloudsPercentage			=	parser.getAttributeValue(null, "value");

						if (cloudsPercentage==null || cloudsPercentage.length() ==0){
							cloudsPercentage		=	"Unavailable";
						}


						//if the tag is precipitation
					}
					else if (name.equalsIgnoreCase("precipitation")){

						// Mode "no" gives "0"; any other mode reads value and unit instead.
						precipitationMode			=	parser.getAttributeValue(null, "mode");

						if (precipitationMode.equalsIgnoreCase("no")){
							precipitationInfo		=	"0";
						}
						else {

							precipitationValue		=	parser.getAttributeValue(null, "value");
							precipitationUnit		=	parser.getAttributeValue(null, "unit");


							// The value is divided by 3 and rounded half up to two places through
							// BigDecimal; for example "1.25" gives 0.41666… and then "0.42", while
							// "3" gives "1.0".
							double d				=	Double .parseDouble(precipitationValue) / 3;
							BigDecimal bd 			=	new BigDecimal(d);

							d						=	bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

							precipitationInfo		=	d+ ""+ "";


							if (precipitationValue==null || precipitationValue.length() ==0 || precipitationUnit==null || precipitationUnit.length()==0){

								precipitationInfo	=	"Unavailable";
							}
						}

						//if the tag is weather
					}

					else if (name.equalsIgnoreCase("weather")){

						// The number attribute is mapped to text; a code missing from the table
						// gives an empty string, which the check below replaces.
						String weatherConditionCode =	parser.getAttributeValue(null, "number");
						weatherCondition			=	makeWeatherConditionString(weatherConditionCode);





						if (weatherConditionCode == null || weatherConditionCode.length()==0 || weatherCondition==null || weatherCondition.length()==0){
							weatherCondition		=	"Not Available Right Now";
						}
					}

					// if the tag is lastupdate, it gets the value and stores in lastUpdate
					else if (name.equalsIgnoreCase("lastupdate")){
						lastUpdate	=	parser.getAttributeValue(null, "value");
					}
					break;

				default:
					break;

				}
				eventType			=	parser.next();
			}




			// i counts time elements seen so far. Each time tag writes its day to dates[i] and
			// then increments i, so the symbol and temperature tags nested inside it write to slot
			// i-1. For example, the first time tag fills dates[0] and sets i to 1, and its
			// children fill index 0. The feed must have at most five time elements and no symbol
			// or temperature tag before the first one; otherwise the index leaves the array and
			// the call returns ANEXCEPTION.
			parserFor5daysdata	=	parserFactoryFor5daysdata.newPullParser();
			parserFor5daysdata	.	setInput(new StringReader(forecastXMLData));

			int eventTypeFor5daysdata	=	parserFor5daysdata .getEventType();

			int i	=	0;

			while (eventTypeFor5daysdata != XmlPullParser.END_DOCUMENT){

				switch (eventTypeFor5daysdata){

				case XmlPullParser.START_TAG:

					String tagNameFor5daysdata					=	parserFor5daysdata.getName();

					//If the tag is weatherdata, that doesnt do anything.
					if (tagNameFor5daysdata.equalsIgnoreCase("weatherdata")){


						//	if the tag is time
					}
					else if (tagNameFor5daysdata.equalsIgnoreCase("time")){

						dates[i]				=	parserFor5daysdata.getAttributeValue(null, "day");
						if (dates[i]==null || dates[i].length() ==0 ){
							dates[i]			=	"Unavailable";
						}
						i++;

						//if the tag is symbol
					}
					else if (tagNameFor5daysdata.equalsIgnoreCase("symbol")){

						String weatherConditionCode				=	parserFor5daysdata.getAttributeValue(null, "number");
						weatherConditions[i-1]					=	makeWeatherConditionString(weatherConditionCode);

						if (weatherConditions[i-1]==null || weatherConditions[i-1].length() == 0){
							weatherConditions[i-1]				=	"Unavailable";
						}

						// if the tag is the temperature
					}
					else if (tagNameFor5daysdata.equalsIgnoreCase("temperature")){

						// Day, min and max temperatures are rounded to whole degrees exactly as
						// for current weather.
						temperaturesCelcius[i-1]				=	parserFor5daysdata.getAttributeValue(null, "day");
						minTemperaturesCelcius[i-1]				=	parserFor5daysdata.getAttributeValue(null, "min");
						maxTemperaturesCelcius[i-1]				=	parserFor5daysdata.getAttributeValue(null, "max");
						
						
						double temp			=	Double	.parseDouble(temperaturesCelcius[i-1]);
						double minTemp		=	Double	.parseDouble(minTemperaturesCelcius[i-1]);
						double maxTemp		=	Double	.parseDouble(maxTemperaturesCelcius[i-1]);
						
						int t1				=	(int)Math.round(temp);
						int t2				=	(int)Math.round(minTemp);
						int t3				=	(int)Math.round(maxTemp);
						
						temperaturesCelcius[i-1]		=	t1 + "";
						minTemperaturesCelcius[i-1]		=	t2 + "";
						maxTemperaturesCelcius[i-1]		=	t3 + "";

						if (temperaturesCelcius[i-1]==null || temperaturesCelcius[i-1].length() ==0){
							temperaturesCelcius[i-1]	=	"Unavailable";
						}

						if (minTemperaturesCelcius[i-1]==null || minTemperaturesCelcius[i-1].length() ==0){
							minTemperaturesCelcius[i-1]	=	"Unavailable";
						}

						if (maxTemperaturesCelcius[i-1]==null || maxTemperaturesCelcius[i-1].length() ==0){
							maxTemperaturesCelcius[i-1]	=	"Unavailable";
						}
					}
					break;

				default:
					break;
				}
				eventTypeFor5daysdata					=	parserFor5daysdata.next();
			}



			// Captures now in the requested zone; an ID that Joda does not recognise throws and
			// the call returns ANEXCEPTION.
			datetime									=	new DateTime(DateTimeZone.forID( timeZone ));

			date										=	returnDateText();
			time 										=	returnTimeText();
			utcOffset									=	returnUTCOffset(timeZone);

			// The hour is the text before ":" in the "HH:mm" time, for example "07:45" gives 7 and
			// "Morning".
			StringTokenizer stzToFindDayCondition		=	new StringTokenizer (time, ":");
			String hourForTimeMethod					=	stzToFindDayCondition.nextToken();

			dayTime										=	findCondition(Integer.parseInt(hourForTimeMethod));

			//Converting UTC Sunrise Time to Local Time
			String sunriseTimeInUTC						=	this.sunriseTime.substring(this.sunriseTime.length()-8, this.sunriseTime.length()-3);
			
			// The substring just above takes the five characters ending three before the end, so a
			// value ending "T04:32:10" yields "04:32", which is split into hour and minute.
			StringTokenizer stzSunrise					=	new StringTokenizer(sunriseTimeInUTC, ":");
			int sunrisehours							=	Integer.parseInt(stzSunrise.nextToken());
			int sunriseminutes							=	Integer.parseInt(stzSunrise.nextToken());

			// The offset text is split at the decimal point into whole hours and fractional
			// digits: "5.5" gives 5 and 5, and "-3.0" gives -3 and 0.
			StringTokenizer stzUTCOffset				=	new StringTokenizer(utcOffset, ".");
			int offsetBeforeDecimal						=	Integer.parseInt(stzUTCOffset.nextToken());
			int offsetAfterDecimal						=	Integer.parseInt(stzUTCOffset.nextToken());

			// The fractional digits are re-read as a fraction of an hour: "5" becomes .5 and then
			// 30 minutes, and "75" becomes .75 and then 45 minutes.
			offsetAfterDecimal							=	(int)(60*Double.parseDouble("."+offsetAfterDecimal));
			// A negative offset moves the minutes back as well, so "-9.5" means -9 hours and -30
			// minutes.
			if (utcOffset.startsWith("-")) {
				offsetAfterDecimal						=	-offsetAfterDecimal;
			}
			boolean PM									=	false;

			// The hour is shifted and wrapped into range, and only hours above 12 are reduced by
			// 12 and marked PM. For example, 04 UTC with +5 gives 9 AM, and 20 UTC with +5 gives
			// 25, which wraps to 1 AM.
			sunrisehours								=	sunrisehours + offsetBeforeDecimal;

			if (sunrisehours<0) {
				sunrisehours							=	sunrisehours + 24; 
			}

			if (sunrisehours>24){
				sunrisehours							=	sunrisehours -24;
			}
			if (sunrisehours>12){
				sunrisehours							=	sunrisehours - 12;
				PM										=	true;
			}

			// Minute overflow carries into the hour after the AM/PM choice: 32 + 30 = 62 gives 2
			// minutes and one extra hour, and 10 − 30 = −20 gives 40 minutes and one hour less,
			// through floorMod and floorDiv.
			sunriseminutes								=	sunriseminutes + offsetAfterDecimal;
			int temp									=	sunriseminutes;
			sunriseminutes								=	Math.floorMod(sunriseminutes, 60);
			sunrisehours								=	sunrisehours + Math.floorDiv(temp, 60); 


			String sunriseHourString					=	sunrisehours + "";
			String sunriseMinutesString					=	sunriseminutes+ "";

			// Pads minutes and hours to two digits, so 9:5 prints as "09:05".
			if (sunriseminutes<10){
				sunriseMinutesString					=	"0"+sunriseMinutesString;
			}

			if (sunrisehours<10){
				sunriseHourString						=	"0"+sunriseHourString;
			}

			String sunriseTimeInLocalTime				=	""; 
			if (PM==true){
				sunriseTimeInLocalTime					=	sunriseHourString+":"+sunriseMinutesString+" "+"PM";
			} else {
				sunriseTimeInLocalTime					=	sunriseHourString+":"+sunriseMinutesString+" "+"AM";
			}


			//Converting UTC Sunset Time to Local Time
			String sunsetTimeInUTC						=	this.sunsetTime.substring(this.sunsetTime.length()-8, this.sunsetTime.length()-3);
			
			// Sunset repeats the sunrise steps, re-reading the offset and resetting PM so the
			// sunrise flag does not carry over.
			StringTokenizer stzSunset					= 	new StringTokenizer(sunsetTimeInUTC, ":");
			
			int sunsethours								=	Integer.parseInt(stzSunset.nextToken());
			int sunsetminutes							=	Integer.parseInt(stzSunset.nextToken());

			PM											=	false;

			StringTokenizer stzUTCOffsetToCalcSunset	= 	new StringTokenizer(utcOffset, ".");
			offsetBeforeDecimal							=	Integer.parseInt(stzUTCOffsetToCalcSunset.nextToken());
			offsetAfterDecimal							=	Integer.parseInt(stzUTCOffsetToCalcSunset.nextToken());

			offsetAfterDecimal							=	(int)(60*Double.parseDouble("."+offsetAfterDecimal));
			if (utcOffset.startsWith("-")) {
				offsetAfterDecimal						=	-offsetAfterDecimal;
			}

			sunsethours									=	sunsethours + offsetBeforeDecimal;

			if (sunsethours<0) {
				sunsethours								=	sunsethours + 24; 
			}
			if (sunsethours>24){
				sunsethours								=	sunsethours -24;
			}
			if (sunsethours>12){
				sunsethours								=	sunsethours - 12;
				PM										=	true;
			}

			sunsetminutes								=	sunsetminutes + offsetAfterDecimal;
			int temp2									=	sunsetminutes;
			sunsetminutes								=	Math.floorMod(sunsetminutes, 60);
			sunsethours									=	sunsethours + Math.floorDiv(temp2, 60);

			String sunsetHourString						=	sunsethours + "";
			String sunsetMinutesString					=	sunsetminutes+ "";

			if (sunsetminutes<10){
				sunsetMinutesString						=	"0"+sunsetMinutesString;
			}
			
			if (sunsethours<10){
				sunsetHourString						=	"0"+sunsetHourString;
			}

			String sunsetTimeInLocalTime				=	"";

			if (PM==true){

				sunsetTimeInLocalTime					=	sunsetHourString+":"+sunsetMinutesString+" "+"PM";
			} else {

				sunsetTimeInLocalTime					=	sunsetHourString+":"+sunsetMinutesString+" "+"AM";
			}

			// Field order is fixed and callers split on "!" by position. The forecast entries use
			// slots 1 to 4 for max, min and condition, slot 0 supplies today's max, min and date,
			// and the condition for slot 0 is left out. A "!" inside any value would shift every
			// later field.
			String whole = 
					cityName + 
					"!" + weatherCondition +	
					"!" + dayTime +					
					"!" + dates[0]+

					"!" + temperatureInCelcius + 					

					"!" + maxTemperaturesCelcius[0] +					
					"!" + minTemperaturesCelcius[0] +

					"!" + maxTemperaturesCelcius[1] +					
					"!" + maxTemperaturesCelcius[2] +
					"!" + maxTemperaturesCelcius[3] +
					"!" + maxTemperaturesCelcius[4] +

					"!" + minTemperaturesCelcius[1] +
					"!" + minTemperaturesCelcius[2] +
					"!" + minTemperaturesCelcius[3] +
					"!" + minTemperaturesCelcius[4] +

					"!" + weatherConditions[1]+
					"!" + weatherConditions[2]+
					"!" + weatherConditions[3]+
					"!" + weatherConditions[4]+

					"!" + sunriseTimeInLocalTime + 
					"!" + sunsetTimeInLocalTime +

					"!" + humidityPercentage + 
					"!" + pressureInhPa + 
					
					"!" + windSpeedInmps + 
					"!" + windDirection + 
					"!" + cloudsPercentage + 					
					"!" + precipitationInfo + 

					"!" + lastKnownLocationName;
			
			Log.i(this.toString(), whole);
			
			return whole;

		} 
		catch (XmlPullParserException e) {

			// SocketTimeoutException is a subclass of IOException, so its handler must come before
			// the IOException one for TIMEOUT to be returned; each handler prints the trace and
			// returns a fixed marker.
			e.printStackTrace();
			return	"PARSERPROBLEM";

		} catch (SocketTimeoutException e){

			e.printStackTrace();
			return "TIMEOUT";

		}
		catch (IOException e) {

			e.printStackTrace();
			return	"NETWORKPROBLEM";


		}

		catch (Exception e) {

			// Catches failures from the parsing steps, such as NumberFormatException on a missing
			// numeric attribute or a null tag name, and reports them as ANEXCEPTION.
			e.printStackTrace();
			return "ANEXCEPTION";			
		}

	}              



	/**
	 * Formats the shared static datetime as 24-hour "HH:mm", such as "19:05". Any exception yields
	 * "", which makes the hour lookup in parseXML fail.
	 */
	public static String returnTimeText() {
		String returntime 	= 	"";
		try {

			String timePattern 					= 	"HH:mm";

			DateTimeFormatter dateTimeFormatter = 	DateTimeFormat.forPattern(timePattern);
			returntime 							= 	dateTimeFormatter.print(datetime);

		} catch (Exception ex) {

		}

		return returntime;
	}



	/**
	 * Formats the shared static datetime as "yyyy-MM-dd"; any exception yields an empty string.
	 */
	public static String returnDateText() {
		String returntime 	= 	"";

		try {
			String datePattern					=	"yyyy-MM-dd";
			DateTimeFormatter dateFormatter 	= 	DateTimeFormat.forPattern(datePattern);
			returntime 							= 	dateFormatter.print(datetime);

		} catch (Exception e) {

		}

		return returntime;
	}



	/**
	 * Returns the zone's offset at the current instant, so daylight saving is included, converted
	 * from milliseconds to hours. For example, 19800000 ms gives "5.5" and 3600000 ms gives "1.0".
	 * Float text for offsets this size always contains one ".", which the two-token split in
	 * parseXML requires.
	 */
	public static String returnUTCOffset(String timeZone){

		DateTimeZone dtz 		=	DateTimeZone.forID(timeZone);

		DateTime 	dateTime 	=	new DateTime();

		// offset in hours, as a decimal number
		float flOffset	=	dtz.getOffset(dateTime) / 1000.0F / 60.0F / 60.0F;

		String offset1 = flOffset+"";
		return offset1;
	}

	/*Uses an InputStream to fetch XML data from the Internet, and
	 * stores it in a String. */

	public void fetchXMLFromUrl(String urlToFetchXMLForCurrentWeather, String urlToFetchXMLFor5DaysForecast,
			String urlToFetchXMLForTime) throws IOException{

		// Both requests use GET with 10-second connect and read timeouts; a timeout throws
		// SocketTimeoutException, which parseXML turns into TIMEOUT.
		URL 				urlForCurrentWeather	=	new URL																				(urlToFetchXMLForCurrentWeather);
		HttpURLConnection 	connForCurrentWeather	=	(HttpURLConnection)																	urlForCurrentWeather.openConnection();
		connForCurrentWeather						.																					setRequestMethod	(		"GET"				);
		connForCurrentWeather						.																					setConnectTimeout	(		10000				);
		connForCurrentWeather						.	setReadTimeout																		(		10000				);
		connForCurrentWeather						.																					connect				(										);

		// HttpURLConnection throws an IOException here for an error status, which surfaces as
		// NETWORKPROBLEM. Both connections are opened before either body is read.
		InputStream stream					=	connForCurrentWeather																				.getInputStream();
		URL 				url5Days		=	new URL																								(urlToFetchXMLFor5DaysForecast);
		HttpURLConnection 	connFor5Days	=	(HttpURLConnection)																	url5Days.openConnection();
		connFor5Days						.																									setRequestMethod	(		"GET"				);
		connFor5Days						.																									setConnectTimeout	(		10000				);
		connFor5Days						.	setReadTimeout																					(		10000				);
		connFor5Days						.																									connect				(										);

		InputStream streamFor5daysdata		=	connFor5Days																						.getInputStream();

		// Reads 4096-byte chunks until read returns -1 and appends each chunk decoded with the
		// platform default charset, UTF-8 on Android.
		byte[] buffer						=	new byte[4096];
		xmlData								=	"";

		while (true){

			int count						=	stream.read(buffer);

			if (count == -1){

				break;
			}
			xmlData							+=	new String(buffer, 0, count);

		}

		byte[] buffer5days					=	new byte[4096];
		forecastXMLData						 =	"";

		while (true){

			int count5days					=	streamFor5daysdata.read(buffer5days);

			if(count5days == -1){
				break;
			}
			forecastXMLData					+=	new String(buffer5days, 0, count5days);			

		}
		// Runs only after both bodies have been read completely; an exception earlier in this
		// method ends the call before these lines.
		connForCurrentWeather					.			disconnect();
		connFor5Days							.			disconnect();
	}


	/**
	 * Maps a 0–23 hour to a label: below 5 or 19 and above is "Night", 5–11 "Morning", 12–15
	 * "Afternoon" and 16–18 "Evening". For example, 16 gives "Evening". Because the ranges cover
	 * every int, the result is never null.
	 */
	public	String findCondition(int hourForTimeMethod){

		String day = null;

		if (hourForTimeMethod<5){
			day	=	"Night";
		}
		else	if(hourForTimeMethod>=5 && hourForTimeMethod<12) {
			day	=	"Morning";
		}
		else	if(hourForTimeMethod>=12 && hourForTimeMethod < 16){
			day	=	"Afternoon";
		}
		else	if (hourForTimeMethod>=16 && hourForTimeMethod<19){
			day	=	"Evening";
		}
		else	if(hourForTimeMethod>=19){
			day	=	"Night";
		}
		return day;

	}

	//	receives the weather condition code, like 801, and returns the corresponding weather condition text.

	public String makeWeatherConditionString(String weatherConditionCode){

		String weatherCondition = "";
		// Integer.parseInt throws NumberFormatException for null or non-numeric text, which ends
		// parseXML with ANEXCEPTION; a numeric code missing from the table returns the empty
		// string.
		int value				= Integer.parseInt(weatherConditionCode);

		switch(value){

		case 200:weatherCondition	=	"Thunderstorm with Light Rain";
		break;
		case 201:weatherCondition	=	"Thunderstorm with Rain";
		break;
		case 202:weatherCondition	=	"Thunderstorm with Heavy Rain";
		break;
		case 210:weatherCondition	=	"Light Thunderstorm";
		break;
		case 211:weatherCondition	=	"Thunderstorm";
		break;
		case 212:weatherCondition	=	"Heavy Thunderstorm";
		break;
		case 221:weatherCondition	=	"Ragged Thunderstorm";
		break;
		case 230:weatherCondition	=	"Thunderstorm with Light Drizzle";
		break;
		case 231:weatherCondition	=	"Thunderstorm with Drizzle";
		break;
		case 232:weatherCondition	=	"Thunderstorm with Heavy Drizzle";
		break;
		case 300:weatherCondition	=	"Light Intensity Drizzle";
		break;
		case 301:weatherCondition	=	"Drizzle";
		break;
		case 302:weatherCondition	=	"Heavy Intensity Drizzle";
		break;
		case 310:weatherCondition	=	"Light Intensity Drizzle Rain";
		break;
		case 311:weatherCondition	=	"Drizzle Rain";
		break;
		case 312:weatherCondition	=	"Heavy Intensity Drizzle Rain";
		break;
		case 321:weatherCondition	=	"Shower Drizzle";
		break;
		case 500:weatherCondition	=	"Light Rain";
		break;
		case 501:weatherCondition	=	"Moderate Rain";
		break;
		case 502:weatherCondition	=	"Heavy Intensity Rain";
		break;
		case 503:weatherCondition	=	"Very Heavy Rain";
		break;
		case 504:weatherCondition	=	"Extreme Rain";
		break;
		case 511:weatherCondition	=	"Freezing Rain";
		break;
		case 520:weatherCondition	=	"Light Intensity Shower Rain";
		break;
		case 521:weatherCondition	=	"Shower Rain";
		break;
		case 522:weatherCondition	=	"Heavy Intensity Shower Rain";
		break;
		case 600:weatherCondition	=	"Light Snow";
		break;
		case 601:weatherCondition	=	"Snow";
		break;
		case 602:weatherCondition	=	"Heavy Snow";
		break;
		case 611:weatherCondition	=	"Sleet";
		break;
		case 621:weatherCondition	=	"Shower Snow";
		break;
		case 701:weatherCondition	=	"Mist";
		break;
		case 711:weatherCondition	=	"Smoke";
		break;
		case 721:weatherCondition	=	"Haze";
		break;
		case 731:weatherCondition	=	"Sand/Dust Whirls";
		break;
		case 741:weatherCondition	=	"Fog";
		break;
		case 800:weatherCondition	=	"Sky is Clear";
		break;
		case 801:weatherCondition	=	"Few Clouds";
		break;
		case 802:weatherCondition	=	"Scattered Clouds";
		break;
		case 803:weatherCondition	=	"Broken Clouds";
		break;
		case 804:weatherCondition	=	"Overcast Clouds";
		break;
		case 900:weatherCondition	=	"Tornado";
		break;
		case 901:weatherCondition	=	"Tropical Storm";
		break;
		case 902:weatherCondition	=	"Hurricane";
		break;
		case 903:weatherCondition	=	"Cold";
		break;
		case 904:weatherCondition	=	"Hot";
		break;
		case 905:weatherCondition	=	"Windy";
		break;
		case 906:weatherCondition	=	"Hail";
		break;
		}

		return weatherCondition;
	}
}
