/*
 * Parses a navigation document with a namespace-aware SAX parser and returns the lists found in
 * its nav elements. The constructor configures the parser once. parseNavigation gives a fresh
 * handler a new list, lets the handler append one list per nav, and returns a read-only view of
 * it. The static helpers are shared with the handler and its builders.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

class NavigationDocumentParser {
	static final URI emptyUri = URI.create("");
	static final Pattern whitespacePattern = Pattern.compile("\\s+");
	private final SAXParser saxParser;
	
	public NavigationDocumentParser() throws SAXException {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);
		try {
			// External entities and external DTD loading are turned off wherever the parser
			// recognizes these features; any it does not recognize are skipped without error.
			setFeatureIfSupported(saxParserFactory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(saxParserFactory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(saxParserFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = saxParserFactory.newSAXParser();
		} catch (ParserConfigurationException e) {
			// A configuration failure is treated as impossible and raised as an error rather than
			// a checked exception.
			throw new AssertionError(e);
		}
	}
	
	private static void setFeatureIfSupported(SAXParserFactory factory, String name, boolean value) throws ParserConfigurationException {
		try {
			factory.setFeature(name, value);
		} catch (SAXNotRecognizedException e) {
			// the parser does not know this feature
		} catch (SAXNotSupportedException e) {
			// the parser does not support this feature
		}
	}
	
	// true for the heading elements h1 to h6
	static boolean isHeading(String localName) {
		return localName.length() == 2 && localName.charAt(0) == 'h' && '1' <= localName.charAt(1) && localName.charAt(1) <= '6';
	}
	
	static String[] splitTypes(String typeAttributeValue) {
		// Null means the attribute was absent. For example, " toc  landmarks " is trimmed and
		// split into ["toc", "landmarks"], while an empty value yields a single empty string.
		return (typeAttributeValue == null ? null : whitespacePattern.split(typeAttributeValue.trim()));
	}
	
	public final List<EPUBPublication.NavigationList> parseNavigation(URIFilter filter, InputSource source) throws IOException, SAXException {
		List<EPUBPublication.NavigationList> navigationLists = new ArrayList<EPUBPublication.NavigationList>();
		NavigationDocumentParser$Handler handler = new NavigationDocumentParser$Handler(filter, navigationLists);
		saxParser.parse(source, handler);
		return Collections.unmodifiableList(navigationLists);
	}
}
