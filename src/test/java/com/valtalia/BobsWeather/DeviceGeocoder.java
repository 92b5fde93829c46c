package com.valtalia.BobsWeather;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder: every Geocoder the app creates answers the addresses that the test gives it. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	/**
	 * Static, so it is shared by every Geocoder and every test. answer replaces it. Until then the
	 * list is empty and lookups find nothing.
	 */
	public static List<Address> addresses = new ArrayList<Address>();

	/** The device's geocoder finds one address, given by its lines. */
	public static void answer(String... lines) {
		// Each given line becomes an address line, in order.
		Address address = new Address(Locale.US);
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		addresses = Arrays.asList(address);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}
}
