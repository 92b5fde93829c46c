/*
 * Static helpers for a weather app: checking the data connection, reading the network provider's
 * last known location into a "#"-separated string of latitude, longitude, place name and device
 * time zone, mapping day numbers to localized day names, converting integer temperature strings
 * with the Celsius-to-Fahrenheit formula, and mapping weather description strings to drawable ids.
 * The two fetch methods and the shared locationListener all write the same static fields. When no
 * last known location exists, the fetch methods register the listener, which only stores latitude
 * and longitude and then unregisters itself. currentLocationDetails is therefore filled only by a
 * later fetch call that does find a last known location.
 */
package com.valtalia.bobsweather.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.valtalia.bobsweatherchannel.R;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MethodFactory {
	
	/**
	 * Overwritten by each fetch call with the provider's enabled state at that moment.
	 */
	public static boolean isNetworkProviderEnabled;
	public static LocationManager locationManager;
	/**
	 * Holds the most recent dialog built by showNetworkProviderDisabledDialog.
	 */
	public static AlertDialog networkProviderDisabledDialog;
	/**
	 * Last location string built by a fetch method. It is returned unchanged when the provider is
	 * off or no location exists, so a caller can get a value left over from an earlier call, or
	 * null if none was ever built.
	 */
	public static String currentLocationDetails;
	public static Geocoder geocoder;
	public static List<Address> locationAddress;
	public static String longitude;
	public static String latitude;

	
	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; with no active network it returns false instead of dereferencing null.
	 */
	public static boolean isDataConnectionAvailble(Context context)
	{
		ConnectivityManager ConnectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (ConnectMgr.getActiveNetworkInfo() != null
				&& ConnectMgr.getActiveNetworkInfo().isAvailable()
				&& ConnectMgr.getActiveNetworkInfo().isConnected()) {

			return true;
		} else
			return false;
	}
	
	/**
	 * Interactive variant: shows a toast when there is no fix and a dialog when the network
	 * provider is off. The dialog's buttons cast the context to Activity, so it must be an
	 * Activity context.
	 */
	public static String fetchNetworkLocation(final Context context)  {
	   
	   	locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
		isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if(isNetworkProviderEnabled) {
			// May be null when the provider has no cached fix; that case is handled in the else
			// branch by registering for updates.
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if (location != null) {
				try {
	 
					latitude = Double.toString(location.getLatitude());
					longitude = Double.toString(location.getLongitude());
					// A fix is now at hand, so any listener left registered by an earlier call
					// without a fix is stopped here.
					locationManager.removeUpdates(locationListener);
					geocoder = new Geocoder(context, Locale.getDefault());
					// Asks for at most one address. If the list comes back empty, get(0) throws
					// and the catch below sets the result to null.
					locationAddress = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					String ad1 = locationAddress.get(0).getAddressLine(0);
					// The second address line serves as the place name, falling back to the
					// locality when that line is absent.
					String ad2 = locationAddress.get(0).getAddressLine(1);
					if (ad2 == null) {
						ad2 = locationAddress.get(0).getLocality();
					}
					String ad3 = locationAddress.get(0).getAddressLine(2);
					DateTime dt = DateTime.now();
					DateTimeZone zone = dt.getZone();
					// DateTimeZone.toString gives the zone id, so a result looks like
					// "51.5#-0.12#London#Europe/London".
					String timezone = zone.toString();
					currentLocationDetails = latitude+"#"+longitude+"#"+ad2+"#"+timezone;
				} catch (Exception e) {
					e.printStackTrace();
					currentLocationDetails = null;
				}
			} else {
				// A zero minimum time and distance asks for the first fix as soon as possible. The
				// listener stores only the coordinates, so this call still returns the previous
				// currentLocationDetails.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				Toast.makeText(context, context.getString(R.string.Connection_TimeOut), Toast.LENGTH_LONG).show();
				
			}//end of location if	
	    } else {
			// The result is not touched here, so the return below gives whatever an earlier call
			// left.
			showNetworkProviderDisabledDialog(context);
		}// end of isnetworkMethod
	  
		return currentLocationDetails;
	}//end of network method	
	
	
	/**
	 * Background variant with the same logic but no toast and no dialog, so it needs no Activity.
	 * A disabled provider simply returns the existing value.
	 */
	public static String fetchNetworkLocationForService(final Context context)  {
		
	   	locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
		isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if(isNetworkProviderEnabled) {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if (location != null) {
				try {
	 
					latitude = Double.toString(location.getLatitude());
					longitude = Double.toString(location.getLongitude());
					locationManager.removeUpdates(locationListener);
					geocoder = new Geocoder(context, Locale.getDefault());
					locationAddress = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					String ad1 = locationAddress.get(0).getAddressLine(0);
					String ad2 = locationAddress.get(0).getAddressLine(1);
					if (ad2 == null) {
						ad2 = locationAddress.get(0).getLocality();
					}
					String ad3 = locationAddress.get(0).getAddressLine(2);
					DateTime dt = DateTime.now();
					DateTimeZone zone = dt.getZone();
					String timezone = zone.toString();
					currentLocationDetails = latitude+"#"+longitude+"#"+ad2+"#"+timezone;
				} catch (Exception e) {
					e.printStackTrace();
					currentLocationDetails = null;
				}
			} else {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			}//end of location if	
	    }
	  
		return currentLocationDetails;
	}//end of network method	
	
	/**
	 * Shared by both fetch methods. It acts as a one-shot listener: after the first update it
	 * removes itself.
	 */
	static final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			latitude = Double.toString(location.getLatitude());
			longitude = Double.toString(location.getLongitude());
			// Relies on locationManager having been set by the fetch call that registered this
			// listener.
			locationManager.removeUpdates(this);									
		}//end of location change

		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {	}
	};
	
	
	/**
	 * Builds and shows the dialog with an empty title. Both buttons finish the activity, so the
	 * screen closes whichever is chosen.
	 */
	public static void showNetworkProviderDisabledDialog(final Context context){
			
	   	  	final AlertDialog.Builder networkProviderDisabledDialogBuilder  = new AlertDialog.Builder(context);
	   	  	networkProviderDisabledDialogBuilder.setTitle("");
	   	  	networkProviderDisabledDialogBuilder.setMessage(context.getString(R.string.enable_network_provider_message));
	   	  	// Declining just closes the calling Activity; a non-Activity context makes this cast
	   	  	// throw.
	   	  	networkProviderDisabledDialogBuilder.setNegativeButton(context.getString(R.string.Set_NoButton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((Activity) context).finish();
					}
				});
	   	  	// Accepting opens the system location settings, then finishes the caller so it is
	   	  	// started fresh on return.
	   	  	networkProviderDisabledDialogBuilder.setPositiveButton(context.getString(R.string.Set_YesButton),
				new DialogInterface.OnClickListener() {
			   	  	public void onClick(DialogInterface dialog, int id) {
			   	  		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			       	  	((Activity) context).startActivity(intent);
			       	  	((Activity) context).finish();
			   	  	}
				});

	   	  	networkProviderDisabledDialog = networkProviderDisabledDialogBuilder.create();
	   	  	networkProviderDisabledDialog.show();
	}
	

	/**
	 * The numbering 1 = Sunday through 7 = Saturday matches java.util.Calendar's DAY_OF_WEEK
	 * values. Any other number returns null.
	 */
	public static String findDay(Context context, int day) {
		String setDay = null;
		switch (day) {
		case 1:
			setDay = context.getString(R.string.Sun);
			break;
		case 2:
			setDay = context.getString(R.string.Mon);
			break;
		case 3:
			setDay = context.getString(R.string.Tue);
			break;
		case 4:
			setDay = context.getString(R.string.Wed);
			break;
		case 5:
			setDay = context.getString(R.string.Thu);
			break;

		case 6:
			setDay = context.getString(R.string.Fri);
			break;
			
		case 7:
			setDay = context.getString(R.string.Sat);
			break;
		default:
			break;
		}
		return setDay;
	}
	
	
	/**
	 * Integer.parseInt throws NumberFormatException for input such as "21.5" or an empty string.
	 * Integer division truncates toward zero: "21" gives 189 / 5 = 37, plus 32 = 69 rather than
	 * 69.8, and "-3" gives -27 / 5 = -5, plus 32 = 27.
	 */
	public static int changeToFarenheit(String tempString) {
		int temp = 0;
		temp = Integer.parseInt(tempString);
		temp = ((temp * 9) / 5) + 32;
		return temp;
	}
	
	
	/**
	 * Compares the description case-insensitively against fixed phrases, group by group, and the
	 * first matching group wins. Clear-sky and cloud groups also look at dayTime, trimmed:
	 * "Evening" and "Night" pick their own icons and any other value picks the day icon. Overcast
	 * has an evening icon but no night icon. dayTime is only read for those groups, so a null
	 * dayTime fails only there.
	 */
	public static int setWeatherImage(String IconString, String dayTime)
	{ 	
		int i = 0;
		if (IconString.equalsIgnoreCase("Thunderstorm with Light Rain") || IconString.equalsIgnoreCase("Thunderstorm with Rain")
			|| IconString.equalsIgnoreCase("Thunderstorm with Heavy Rain") || IconString.equalsIgnoreCase("Thunderstorm with Light Drizzle")
			|| IconString.equalsIgnoreCase("Thunderstorm with Drizzle") || IconString.equalsIgnoreCase("Thunderstorm with Heavy Drizzle")
			|| IconString.equalsIgnoreCase("Light Thunderstorm") || IconString.equalsIgnoreCase("Thunderstorm")
			|| IconString.equalsIgnoreCase("Heavy Thunderstorm") ||  IconString.equalsIgnoreCase("Ragged Thunderstorm"))
			 i= R.drawable.thunderstorm_widget;
		else if (IconString.equalsIgnoreCase("Light Intensity Drizzle") || IconString.equalsIgnoreCase("Drizzle")
			|| IconString.equalsIgnoreCase("Heavy Intensity Drizzle") || IconString.equalsIgnoreCase("Light Intensity Drizzle Rain")
			|| IconString.equalsIgnoreCase("Drizzle Rain") || IconString.equalsIgnoreCase("Heavy Intensity Drizzle Rain")
			|| IconString.equalsIgnoreCase("Shower Drizzle"))
			 i = R.drawable.drizzle_widget;
		else if (IconString.equalsIgnoreCase("Light Rain")|| IconString.equalsIgnoreCase("Moderate Rain")
			|| IconString.equalsIgnoreCase("Heavy Intensity Rain") || IconString.equalsIgnoreCase("Very Heavy Rain")
			|| IconString.equalsIgnoreCase("Extreme Rain") || IconString.equalsIgnoreCase("Freezing Rain")
			|| IconString.equalsIgnoreCase("Light Intensity Shower Rain") || IconString.equalsIgnoreCase("Shower Rain")
			|| IconString.equalsIgnoreCase("Heavy Intensity Shower Rain"))
				i= R.drawable.rain_widget;
		else if (IconString.equalsIgnoreCase("Light Snow") || IconString.equalsIgnoreCase("Snow")
			|| IconString.equalsIgnoreCase("Heavy Snow") || IconString.equalsIgnoreCase("Shower Snow"))
				i= R.drawable.snow_widget;
		else if (IconString.equalsIgnoreCase("Sleet"))
				i = R.drawable.sleet_widget;
		else if (IconString.equalsIgnoreCase("Mist") || IconString.equalsIgnoreCase("Smoke")
			|| IconString.equalsIgnoreCase("Haze") || IconString.equalsIgnoreCase("Sand/Dust Whirls"))
				i = R.drawable.mist;
		else if (IconString.equalsIgnoreCase("Fog"))
				i = R.drawable.fog_widget;
		else if (IconString.equalsIgnoreCase("Sky is Clear") || IconString.equalsIgnoreCase("Cold")
			|| IconString.equalsIgnoreCase("Hot") || IconString.equalsIgnoreCase("Windy"))
			if (dayTime.trim().equalsIgnoreCase("Evening"))
				i =  R.drawable.clear_evening;
			else if (dayTime.trim().equalsIgnoreCase("Night"))
				i =  R.drawable.night_widget;
			else
				i = R.drawable.sun_widget;
        else if (IconString.equalsIgnoreCase("Few Clouds") || IconString.equalsIgnoreCase("Scattered Clouds") 
        	|| IconString.equalsIgnoreCase("Broken Clouds"))
        	if (dayTime.trim().equalsIgnoreCase("Evening"))
				i = R.drawable.partly_cloudy_evening ;
        	else if (dayTime.trim().equalsIgnoreCase("Night"))
        		i =  R.drawable.partly_cloudy_night_widget;
        	else
        		i = R.drawable.partly_cloudy_widget;
        else if (IconString.equalsIgnoreCase("Overcast Clouds"))
        	if (dayTime.trim().equalsIgnoreCase("Evening"))
        		i = R.drawable.cloudy_evening;
        	else
				i =  R.drawable.cloudy_widget;
        else if (IconString.equalsIgnoreCase("Tornado") || IconString.equalsIgnoreCase("Tropical Storm")
        	|| IconString.equalsIgnoreCase("Hurricane"))
				i = R.drawable.tornado_widget;
        else if (IconString.equalsIgnoreCase("Hail"))
    	  	i = R.drawable.hail_widget;
        // 0 means no phrase matched, so callers must treat it as "no icon" and not as a resource
        // id.
        return i;
	}
	
	/**
	 * Coarser icon set for the three-day view. Drizzle and rain share one icon, sleet and hail
	 * fall under snow, and "Sand/Dust Whirls" has its own icon instead of mist. Only "Night"
	 * changes the clear and cloud icons; "Evening" gets the day icon. "Windy" has its own icon
	 * here instead of the clear-sky one, and "Tropical Storm" is split from tornado and hurricane.
	 */
	public static int setWeatherImageForThreeDays(String IconString, String dayTime)
	{
	
		int i = 0;
		if (IconString.equalsIgnoreCase("Thunderstorm with Light Rain") || IconString.equalsIgnoreCase("Thunderstorm with Rain")
			|| IconString.equalsIgnoreCase("Thunderstorm with Heavy Rain") || IconString.equalsIgnoreCase("Thunderstorm with Light Drizzle")
			|| IconString.equalsIgnoreCase("Thunderstorm with Drizzle") || IconString.equalsIgnoreCase("Thunderstorm with Heavy Drizzle")
			|| IconString.equalsIgnoreCase("Light Thunderstorm") || IconString.equalsIgnoreCase("Thunderstorm")
			|| IconString.equalsIgnoreCase("Heavy Thunderstorm") ||  IconString.equalsIgnoreCase("Ragged Thunderstorm"))
			 i= R.drawable.thunderstorm_3days;
		else if (IconString.equalsIgnoreCase("Light Intensity Drizzle") || IconString.equalsIgnoreCase("Drizzle")
			|| IconString.equalsIgnoreCase("Heavy Intensity Drizzle") || IconString.equalsIgnoreCase("Light Intensity Drizzle Rain")
			|| IconString.equalsIgnoreCase("Drizzle Rain") || IconString.equalsIgnoreCase("Heavy Intensity Drizzle Rain")
			|| IconString.equalsIgnoreCase("Shower Drizzle") ||IconString.equalsIgnoreCase("Light Rain")|| IconString.equalsIgnoreCase("Moderate Rain")
			|| IconString.equalsIgnoreCase("Heavy Intensity Rain") || IconString.equalsIgnoreCase("Very Heavy Rain")
			|| IconString.equalsIgnoreCase("Extreme Rain") || IconString.equalsIgnoreCase("Freezing Rain")
			|| IconString.equalsIgnoreCase("Light Intensity Shower Rain") || IconString.equalsIgnoreCase("Shower Rain")
			|| IconString.equalsIgnoreCase("Heavy Intensity Shower Rain"))
			 i= R.drawable.rain_3days;
		else if (IconString.equalsIgnoreCase("Light Snow") || IconString.equalsIgnoreCase("Snow")
				|| IconString.equalsIgnoreCase("Heavy Snow") || IconString.equalsIgnoreCase("Sleet")
				|| IconString.equalsIgnoreCase("Shower Snow") || IconString.equalsIgnoreCase("Hail"))
				i= R.drawable.snow_3days;
		else if (IconString.equalsIgnoreCase("Mist") || IconString.equalsIgnoreCase("Smoke")
			|| IconString.equalsIgnoreCase("Haze"))
				i = R.drawable.mist_3days;
		else if (IconString.equalsIgnoreCase("Sand/Dust Whirls"))
			i = R.drawable.sand_3days;
		else if (IconString.equalsIgnoreCase("Fog"))
				i = R.drawable.fog_3days;
		else if (IconString.equalsIgnoreCase("Sky is Clear") || IconString.equalsIgnoreCase("Cold")
			|| IconString.equalsIgnoreCase("Hot"))
			if (dayTime.trim().equalsIgnoreCase("Night"))
					i = R.drawable.night_3days;
			else
					i = R.drawable.sun_3days;
		else if (IconString.equalsIgnoreCase("Few Clouds") || IconString.equalsIgnoreCase("Scattered Clouds") 
			|| IconString.equalsIgnoreCase("Broken Clouds") || IconString.equalsIgnoreCase("Overcast Clouds"))
			if (dayTime.trim().equalsIgnoreCase("Night"))
					i =  R.drawable.night_cloud_3days;
			else
					i =  R.drawable.day_cloud_3days;
		else if (IconString.equalsIgnoreCase("Tornado") || IconString.equalsIgnoreCase("Hurricane"))
			i = R.drawable.tornado_3days;
		
		else if (IconString.equalsIgnoreCase("Tropical Storm"))
			i = R.drawable.storm_3days;
		else if (IconString.equalsIgnoreCase("Windy"))
    		i = R.drawable.windy_3days;
			// Returns 0 when no phrase matched, as in setWeatherImage.
			return i;
	}
	
}
