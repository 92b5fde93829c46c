/*
 * Parses a small XML document with HandlingXML and checks that values split across several
 * characters calls come out whole.
 */
package com.android.settings;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HandlingXMLTest {

	@Test
	public void valuesThatTheParserHandsOverInPiecesAreReadWhole() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		HandlingXML handler = new HandlingXML();
		reader.setContentHandler(handler);
		// The character reference and &amp; split each value into pieces; the expected description
		// keeps a trailing comma.
		reader.parse(new InputSource(new StringReader(
				"<data><temp_C>1&#50;</temp_C><weatherDesc>Rain &amp; snow</weatherDesc></data>")));
		assertEquals("12", handler.tempInformation());
		assertEquals("Rain & snow,", handler.descInformation());
	}
}
