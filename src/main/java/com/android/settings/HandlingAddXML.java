package com.android.settings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads Google's reverse geocoding XML (GeocodeResponse / result / formatted_address)
 * and keeps the formatted address of the first result.
 */
public class HandlingAddXML extends DefaultHandler
{
	Boolean currentElement = false;
	StringBuilder currentValue = new StringBuilder();
	String address;

	public String dataOfAdd()
	{
		return address;
	}

	// a parser that is not namespace aware gives the name as qName only
	private static String name(String localName, String qName)
	{
		return localName.length() > 0 ? localName : qName;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (address == null && name(localName, qName).equalsIgnoreCase("formatted_address"))
		{
			currentElement = true;
			currentValue.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (currentElement && name(localName, qName).equalsIgnoreCase("formatted_address"))
		{
			address = currentValue.toString().trim();
		}
		currentElement = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (currentElement)
		{
			currentValue.append(ch, start, length);
		}
	}
}
