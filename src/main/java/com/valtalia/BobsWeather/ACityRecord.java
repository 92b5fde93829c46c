package com.valtalia.BobsWeather;

/**
 * One line of res/raw/cities_final: the city, its time zone id and its country.
 */
public class ACityRecord {
	private String cityName;
	private String timeZoneId;
	private String countryName;

	public void setcityName(String cityName) {
		this.cityName = cityName;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public String getCountryName() {
		return countryName;
	}
}
