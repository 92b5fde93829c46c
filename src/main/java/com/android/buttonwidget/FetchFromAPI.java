package com.android.buttonwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.settings.HandlingAddXML;
import com.android.settings.HandlingXML;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fetches a weather feed and a time-zone feed for one place and packs the results into a single
 * '!'-separated cache string.
 */
public class FetchFromAPI {
	String baseUrl = "http://free.worldweatheronline.com/feed/weather.ashx?q=";
	String rear_Url = "&format=xml&num_of_days=5&key=YOUR_API_KEY";
	String tempInfo;
     
	Context c;
	String descInfo1="clear";
	String cityName;
	String currntTime;
	String currntDate;
	String currentCondition="default";
	
	String Address;
	int mAppWidgetId = 0;
	
	 public static String IDENTIFIER="identifier";
	
	/**
	 * Builds the weather and time zone request URLs for a city name and fetches the data
	 * @param cityField city name
	 * @return the widget cache string, or null on failure
	 */
	public String checkCity(String cityField) {
		/** converting the parsed City Name into UTF-8 format **/
		  String city_encoded = null;
		try {
			// Encoding keeps spaces and non-ASCII letters valid inside the query, e.g. "New York"
			// becomes "New+York". UTF-8 is a charset every Java platform must support, so the
			// catch does not run in practice.
			city_encoded = URLEncoder.encode(cityField, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		/* creating the request URL for weather query */
		  String parsed_City = city_encoded;
		  StringBuilder otherURL = new StringBuilder(baseUrl);
		  otherURL.append(parsed_City + rear_Url);
		  String OtherFullUrl = otherURL.toString();
		  
		  /* creating the request URL for timeZone query */
		  String findTimeUrl = "http://www.worldweatheronline.com/feed/tz.ashx?key=YOUR_API_KEY&q=";
		  // The time-zone query uses the same encoded place as the weather query, so both feeds
		  // describe the same location.
		  findTimeUrl += city_encoded + "&format=xml";

		  /* now calling the fetchFromAPI method with parsed City name temperature URL
		   * as well as for time query*/
		  return fetchFromAPI(OtherFullUrl, findTimeUrl, city_encoded);
		
	}
	/**
	 * code for checking city using latitude and longitude
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public String checkCityC(double latitude, double longitude, String cityField) {
		/** here creating the request URL for city using latitude and longitude **/
	
		 StringBuilder URL = new StringBuilder( baseUrl);								 		
		 // Coordinates go in as "lat,lon", e.g. 51.5 and -0.12 give "q=51.5,-0.12&format=...".
		 URL.append(latitude + "," + longitude + rear_Url);
		 
		 String FullUrl = URL.toString();
		 String TimeUrl = "http://www.worldweatheronline.com/feed/tz.ashx?key=YOUR_API_KEY&q=";
		 TimeUrl += latitude + "," + longitude + "&format=xml";
		
	// fetchFromAPI URL-decodes cityField, so a plain name without '+' or '%' passes through
	// unchanged.
	return fetchFromAPI(FullUrl, TimeUrl, cityField);		
}
	
	/**
	 * Downloads the weather feed, then the time feed, and returns 19 '!'-separated fields. It
	 * returns null if anything throws: network, parsing, too few tokens, or a bad hour.
	 */
	public String fetchFromAPI(String FullUrl, String TimeUrl, String cityField ){
	    try
	    {
	      //This is for the Weather information for Present Day and next four days      
	    	
	       URL website = new URL(FullUrl);
			
	        SAXParserFactory spf= SAXParserFactory.newInstance();
			SAXParser sp= spf.newSAXParser();
			XMLReader xr1 = sp.getXMLReader();
			HandlingXML hxml = new HandlingXML();
			xr1.setContentHandler(hxml);
			InputStream weatherStream = website.openStream();
			// The finally block closes the stream even when parsing throws.
			try { xr1.parse(new InputSource(weatherStream)); } finally { weatherStream.close(); }
			 
			//fetch the condition and temp. from API for the requested location
			 tempInfo=hxml.tempInformation();	
			 String descInfofull=hxml.descInformation();
			 
			 /** Parsing all tokens from information given by descInformation() to
			  *  retrieve the weather conditions for five days  **/
			 
			 StringTokenizer token= new StringTokenizer(descInfofull,",");
			 // descInformation must hold at least six comma-separated tokens: today's condition,
			 // one dropped token, then four following days. With fewer tokens,
			 // NoSuchElementException sends control to the catch, which returns null.
			 String descInfo=token.nextToken();
			 
			 // the second token is skipped
			 token.nextToken();
			  
			  String NxtDay1Condition=token.nextToken();
			  String NxtDay2Condition=token.nextToken();
			  String NxtDay3Condition=token.nextToken();
			  String NxtDay4Condition=token.nextToken();
			 Log.i(NxtDay4Condition,"forth day condition");
		
			
			String otherDayInfo=hxml.otherDayInformation();
		    // otherDayInformation must hold at least ten space-separated tokens, alternating max
		    // and min for today and the next four days.
		    StringTokenizer tokens=new StringTokenizer(otherDayInfo," ");
		    
		   //all the tokens are the tokens of information given by otherDayInformation() & 
		   // these tokens are assigned to different string variables */
		    
			String CurrentMaxT=tokens.nextToken();
		    String CurrentMinT=tokens.nextToken();
		    String NextMaxT1=tokens.nextToken();
		    String NextMinT1=tokens.nextToken();
		    String NextMaxT2=tokens.nextToken();
		    String NextMinT2=tokens.nextToken();
		    String NextMaxT3=tokens.nextToken();
		    String NextMinT3=tokens.nextToken();
		    String NextMaxT4=tokens.nextToken();
		    String NextMinT4=tokens.nextToken();
		    
		    
		  /** fetch the current date and time for the requested location **/   
				URL website1 = new URL(TimeUrl);         
				// The same handler receives the time feed, so every weather value above must be
				// read before this second parse.
				xr1=sp.getXMLReader();
				xr1.setContentHandler(hxml);
				InputStream timeStream = website1.openStream();
				try { xr1.parse(new InputSource(timeStream)); } finally { timeStream.close(); }
				String dateTimeInfoFromApi=hxml.dateInformation();
				// dateInformation is expected as "<date> <hh:mm...>". For example, "<date> 14:30"
				// gives the date token and hour 14.
				StringTokenizer token4date=new StringTokenizer(dateTimeInfoFromApi, " ");
				String currntDate= token4date.nextToken();
				String time = token4date.nextToken(); 
				// Only the part before the first ':' is kept. A non-numeric hour throws
				// NumberFormatException and the method returns null.
				int currenttime= Integer.parseInt(new StringTokenizer(time, ":").nextToken());
		   
		   
		  String dayTime = findCondition(currenttime);
              
		  String s=URLDecoder.decode(cityField,"UTF-8");
		  
		  StringBuilder widgetCache = new StringBuilder();
		  // The field order is fixed: name, today's condition, part of day, date, current temp,
		  // today's max and min, four next maxima, four next minima, four next conditions.
		  widgetCache.append(
				  new StringBuilder(s)
				  .append("!")
				  .append(descInfo).append("!") //description weather info of whole day
				  .append(dayTime).append("!")//part of the day from the local time
				  .append(currntDate).append("!") 
				  .append(tempInfo).append("!") 
				  .append(CurrentMaxT).append("!") //temp. info of maximum temp.
				  .append(CurrentMinT).append("!")//temp. info of minimum temp.
				  .append(NextMaxT1).append("!")//MaxT by Next Day
				  .append(NextMaxT2).append("!")//MaxT by NextNext Day
				  .append(NextMaxT3).append("!")//MaxT by Next of NextNext Day
				  .append(NextMaxT4).append("!")//case of fourth day
				  .append(NextMinT1).append("!")//MinT by Next Day
				  .append(NextMinT2).append("!")//MinT by NextNext Day
				  .append(NextMinT3).append("!")//MinT by Next of NextNext Day
				  .append(NextMinT4).append("!")//case of fourth day
				  .append(NxtDay1Condition).append("!")//description of first day
				  .append(NxtDay2Condition).append("!")
				  .append(NxtDay3Condition).append("!")
				  .append(NxtDay4Condition).toString()
				  );
		  return widgetCache.toString();

	    }//end try
	    
	    //exceptions for city not found , malformed url and IO exceptions
	    catch(Exception e)
	    {
	      	e.printStackTrace();
	      
	      // Every failure is collapsed into null, so callers cannot tell network errors from parse
	      // errors.
	      return null;
	 
	    }                                
	    
	  }
/**
 * dataOfAdd must yield at least three comma-separated parts. The first is dropped and the next two
 * are trimmed, e.g. "12 Main St, Springfield, USA" gives "Springfield,USA". Parser and IO
 * exceptions reach the caller.
 */
public String fetchAddFromAPI(String AddUrl) throws ParserConfigurationException, SAXException, IOException {
	
	//This is for the Address information      
    	
	URL Addwebsite = new URL(AddUrl);
    	 
    SAXParserFactory spf= SAXParserFactory.newInstance();
    SAXParser sp= spf.newSAXParser();
    XMLReader xr1 = sp.getXMLReader();
    HandlingAddXML Axml = new HandlingAddXML();
    xr1.setContentHandler(Axml);
    InputStream addStream = Addwebsite.openStream();
    try { xr1.parse(new InputSource(addStream)); } finally { addStream.close(); }
    
    //fetch the required information from file for particular latitude and longitude 
    
    Address = Axml.dataOfAdd();
    StringTokenizer curr_Address = new StringTokenizer (Address, ",");
	 curr_Address.nextToken();
	 String current_location = curr_Address.nextToken();
	 String  country_name = curr_Address.nextToken();
	
	 current_location = current_location.trim();
	 country_name = country_name.trim();
	 
	 String curr_add = current_location + "," + country_name;
	 
	 return curr_add;	
}
/**
 * The dialog is built on field c, which must hold a context able to show dialogs before this is
 * called.
 */
public void alertbox(String title, String mymessage)
{
	new AlertDialog.Builder(c)
		.setMessage(mymessage)
		.setTitle(title)
		.setCancelable(true)
		.setNeutralButton(android.R.string.cancel,
         	new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				}
			}
		).show();
	}	


private Context getResources() {
	return null;
}


/**
 * Maps an hour to a part of the day: 0–4 Night, 5–11 Morning, 12–15 Afternoon, 16–18 Evening, 19
 * and above Night. Every int falls into one branch, so the result is never null and negative hours
 * give Night.
 */
public String findCondition(int currenttime){
	
	/** maps the hour of the day to a part of the day **/
	//the day is divided into morning, afternoon, evening and night
	
	   String cond = null;
	if(currenttime < 5 ) {
	     cond = "Night";
	    }
	    else if(currenttime >= 5 && currenttime < 12)  {
	    	cond = "Morning";
	    }
	    else if(currenttime >= 12 && currenttime < 16)  {
	    	cond = "Afternoon";
	    }
	    else if(currenttime >= 16 && currenttime < 19)  {
	    	cond = "Evening";
	    }
	    else if(currenttime >= 19 )  {
	    	cond = "Night";
	    }
	return cond;

}
}
