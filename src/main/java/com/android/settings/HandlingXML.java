/*
 * A SAX handler that collects a few weather fields from an XML response into an XMLData instance,
 * which the accessor methods read back once parsing has finished. startElement clears the text
 * buffer and raises currentElement for the five tracked tags. characters appends text only while
 * that flag is up, and endElement lowers it and stores the buffered text according to the tag
 * name.
 */
package com.android.settings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlingXML extends DefaultHandler
{
	 XMLData info=new XMLData();
	 String flag2=null;	 
	 Boolean currentElement = false;
	 String currentValue;
	 String flag1;
	public String tempInformation()
	{
		return info.dataOfTemp();
	}
	public String descInformation()
	{
		return info.dataOfDesc();
		
	}
	public String dateInformation()
	{
		return info.dataOfDate();
		
	}
	public String otherDayInformation()
	{
		return info.dataOfOtherDay();
	}
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException 
	{
		// Reset on every element so that text from an earlier tag never carries into the next one.
		currentValue = "";
	 	if(localName.equalsIgnoreCase("temp_C"))
	 	{
	 		currentElement=true;
	 	}
	 	else if(localName.equalsIgnoreCase("weatherDesc"))
	 	{
	 		currentElement=true;
	 	}
	 	else if(localName.equalsIgnoreCase("tempMaxC"))
	 	{
	 		currentElement=true;
	 	}
	 	else if(localName.equalsIgnoreCase("tempMinC"))
	 	{
	 		currentElement=true;
	 	}
	 	else if(localName.equalsIgnoreCase("localtime"))
	 	{
	 		currentElement=true;
	 	}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
     {
		currentElement=false;
		if(localName.equalsIgnoreCase("temp_C"))
		{
			// temp_C must hold an integer string; "12.5" or an empty element makes parseInt throw
			// NumberFormatException, which escapes the parse.
			int temperature=Integer.parseInt(currentValue);
			info.setTemp(temperature);
		}
		else if(localName.equalsIgnoreCase("weatherDesc"))
		{
			info.setDesc(currentValue);
		}
		else if(localName.equalsIgnoreCase("tempMaxC"))
		{
			// Max and min both go through setNextDaysTemp, so they build one space-separated
			// string in document order: max 20 then min 11 gives "20 11 ".
			info.setNextDaysTemp(currentValue);
			
		}
		else if(localName.equalsIgnoreCase("tempMinC"))
		{
			info.setNextDaysTemp(currentValue);
		}
		else if(localName.equalsIgnoreCase("localtime"))
		{
			info.setDate(currentValue);
			
		}
	}
	
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
       if (currentElement)
       {
    	   // SAX may split one text node across several calls, so the chunks are concatenated.
    	   currentValue = currentValue + new String(ch, start, length);
       }
   }
}
