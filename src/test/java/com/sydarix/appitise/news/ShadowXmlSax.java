package com.sydarix.appitise.news;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import android.util.Xml;

/**
 * Robolectric stand-in for android.util.Xml.parse(InputStream, Encoding, ContentHandler), whose
 * Expat parser is native code Robolectric does not load: the JDK's namespace-aware SAX parser
 * feeds the same handler.
 */
@Implements(Xml.class)
public class ShadowXmlSax {
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			InputSource source = new InputSource(in);
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
