/*
 * Holds the values gathered while parsing a weather response. Description and next-day
 * temperatures accumulate across calls, while the time and current temperature are simply
 * overwritten.
 */
package com.android.settings;

public class XMLData 
{
	 String city;
	 String tmp;
	 String desc;
	 String curTime;
	 int temp=0;
	 String ndate=null;
	 StringBuilder weatherdata=new StringBuilder();
	 StringBuilder data=new StringBuilder();
	public void setDate(String date)
	{
		curTime=date;	
	}
	public void setTemp(int newTemp)
	{
		temp=newTemp;
		tmp=String.valueOf(temp);
	}
	public void setDesc(String description)
	{
		// Each call appends a trailing comma, so "Sunny" then "Rain" gives "Sunny,Rain,".
		weatherdata.append(description+",");
		desc=weatherdata.toString();
	}
	public void setNextDaysTemp(String temperature)
	{     
	    data.append(temperature+" ");
		ndate=data.toString();
	}
	public String dataOfTemp()
	{
		return tmp;
	}
	public String dataOfDesc()
	{
		return desc; 
	}
	public String dataOfDate()
	{
		return curTime; 
	}
	public String dataOfOtherDay()
	{
		return ndate;
		
	}
}
