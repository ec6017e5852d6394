/*
 * Turns an NCX document into an NCX object by streaming it through SAX. ParserHandler reuses one
 * NavPointBuilder and one NavLabelBuilder. A navPoint start resets the point builder, navLabel
 * text is gathered into the label builder and handed to the point when the label closes, and
 * content src is resolved through the URIFilter. Each parse uses a fresh handler on the shared
 * parser, so no state carries over between documents.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** An NCXParser parses an input source into an NCX object. */
final class NCXParser {
	static final URI EMPTY_URI = URI.create("");

	private final SAXParser parser;
	private final URIFilter filter;
	
	/**
	 * Declares SAXException because newSAXParser can throw it; a configuration failure for a plain
	 * namespace-aware parser is treated as impossible.
	 */
	public NCXParser(URIFilter filter) throws SAXException {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);
		try {
			this.parser = saxParserFactory.newSAXParser();
		}
		catch (ParserConfigurationException e) {
			throw new AssertionError(e);
		}
		this.filter = filter;
	}
	
	public final NCX parse(InputSource is) throws IOException, SAXException {
		final ParserHandler handler = new ParserHandler(filter);
		parser.parse(is, handler);
		return handler.getNcx();
	}
	
	static final class ParserHandler extends DefaultHandler {
		private final URIFilter uriFilter;
		/**
		 * Nesting level of the next navPoint to open, raised at each navPoint start and lowered at
		 * each end.
		 */
		private int depth = 0;
		private final NavPointBuilder navPointBuilder = new NavPointBuilder();
		private boolean navPointOpen = false;
		private final NavLabelBuilder navLabelBuilder = new NavLabelBuilder();
		private boolean inNavLabel = false;
		private final List navPoints = new ArrayList();
		
		public ParserHandler(URIFilter uriFilter) {
			this.uriFilter = uriFilter;
		}
		
		private static int parsePlayOrder(Attributes attrs) {
			// Missing, non-numeric, zero and negative values all become 1: "7" gives 7, while
			// "abc", "0" and "-5" give 1.
			int playOrder = 1;
			String playOrderAsString = attrs.getValue("playOrder");
			if (playOrderAsString != null) {
				try {
					playOrder = Integer.parseInt(playOrderAsString);
				} catch (NumberFormatException e) {
					playOrder = 1;
				}
			}
			// "1" is the minimum value; invalid values are treated as 1 rather than
			// allowing an exception to be thrown on use.
			return playOrder > 0 ? playOrder : 1;
		}
		
		/** If there is a NavPoint open in-process, complete it and add it to the set of parsed points. */
		private void flushNavPoint() {
			// A point is emitted when its first child navPoint starts or when it ends, whichever
			// comes first, so parents precede their children in navPoints.
			if (navPointOpen) {
				navPoints.add(navPointBuilder.build());
				navPointOpen = false;
			}
		}

		public final NCX getNcx() {
			return new NCX(Collections.unmodifiableList(navPoints));
		}

		/** Keeps external entities and DTDs from being loaded. */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
		
		/**
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public final void characters(char[] ch, int start, int length) {
			if (inNavLabel) {
				// SAX may split one run of text across several calls, so text is appended and only
				// trimmed when the label is built.
				navLabelBuilder.appendText(ch, start, length);
			}
		}
		/**
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public final void endElement(String namespaceURI, String localName, String qName) {
			if (namespaceURI.contentEquals("http://www.daisy.org/z3986/2005/ncx/")) {
				if (localName.contentEquals("navPoint")) {
					flushNavPoint();
					if (depth > 0) {
						--depth;
					}
				} else if (localName.contentEquals("navLabel") && inNavLabel) {
					navPointBuilder.addLabel(navLabelBuilder.build());
					inNavLabel = false;
				}
			}
		}
		/**
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public final void startElement(String namespaceURI, String localName, String qName,
									   Attributes attrs) {
			if (namespaceURI.contentEquals("http://www.daisy.org/z3986/2005/ncx/")) {
				        if (localName.contentEquals("navPoint")) {
					// Opening a child emits its parent first, with the depth recorded at the
					// parent's start. For A containing B: A starts at depth 0, B's start flushes A
					// and records 1, B's end flushes B and returns depth to 1, and A's end flushes
					// nothing and returns it to 0.
					flushNavPoint();
			        navPointOpen = true;
					navPointBuilder.reset();
					navPointBuilder.setDepth(depth);
					navPointBuilder.setPlayOrder(parsePlayOrder(attrs));
					++depth;
				} else if (localName.contentEquals("navLabel")) {
				   	inNavLabel = true;
				   	navLabelBuilder.reset();
				   	navLabelBuilder.setLang(attrs.getValue("xml:lang"));
				} else if (localName.contentEquals("content")) {
					// A missing or unresolvable src is stored as the empty URI, since setUri
					// rejects null.
					final String rel = attrs.getValue("src");
					final URI uri = rel == null ? null : uriFilter.resolve(rel);
					final URI uri2 = uri == null ? EMPTY_URI : uri;
					navPointBuilder.setUri(uri2);
				}
			}
		}
	}
		
	static final class NavPointBuilder {
		public NavPointBuilder() {
			reset();
		}

		public final void reset() {
			depth = 0;
			playOrder = 1;
			navLabels.clear();
			uri = EMPTY_URI;
		}
		
		private int depth;
		public final void setDepth(int depth) {
			if (depth < 0)
				throw new IllegalArgumentException();
			this.depth = depth;
		}
		
		private final List navLabels = new ArrayList(1);
		public final void addLabel(NCX.NavLabel navLabel) {
			if (navLabel == null)
				throw new NullPointerException();
			navLabels.add(navLabel);
		}
		
		private URI uri;
		public final void setUri(URI uri) {
			if (uri == null)
				throw new NullPointerException();
			this.uri = uri;
		}
		
		public final NCX.NavPoint build() {
			// The labels are copied because reset clears the builder's list for the next point.
			final List copy = Collections.unmodifiableList(new ArrayList(navLabels));
			return new NCX.NavPoint(depth, playOrder, copy, uri);
		}

		private int playOrder;
		public final void setPlayOrder(int playOrder) {
			if (playOrder <= 0)
				throw new IllegalArgumentException();
			this.playOrder = playOrder;
		}
	}
	
	static final class NavLabelBuilder {
		private String lang;
		private final StringBuilder text = new StringBuilder();

		public final void reset() {
			lang = null;
			text.setLength(0);
		}
		public final void setLang(String lang) {
			this.lang = lang;
		}
		public final void appendText(char[] chars, int start, int length) {
			text.append(chars, start, length);
		}
		public final NCX.NavLabel build() {
			final String string = text.toString().trim();
			return new NCX.NavLabel(lang, string);
		}
	}
}
