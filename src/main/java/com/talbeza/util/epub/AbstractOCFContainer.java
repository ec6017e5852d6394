/*
 * Finds the package documents listed in an OCF container and opens them as publications. The first
 * call to getPublication or openPublication reads META-INF/container.xml through the subclass's
 * openEntry. It records, in document order, a RootFile for each rootfile element whose media type
 * is the OPF package type. Each RootFile creates its EPUBPublicationImpl on first request and
 * keeps it.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <code>AbstractOCFContainer</code>s support two main operations: retrieving contained data
 * entries, and creating an <code>EPUBPublication</code> instance from a root file path. 
 */
public abstract class AbstractOCFContainer implements OCFContainer {
	/**
	 * Assigned before parsing and never reset, so container.xml is read at most once, even when it
	 * is missing or its parse fails partway.
	 */
	List rootFiles = null;
	
	private void loadRootFiles() {
		if (rootFiles != null) {
			return;
		}
		rootFiles = new ArrayList();
		final DefaultHandler handler = new DefaultHandler() {
			/** Keeps external entities and DTDs from being loaded. */
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException
			{
				super.startElement(uri, localName, qName, attributes);
				if (uri.equals("urn:oasis:names:tc:opendocument:xmlns:container") && localName.equals("rootfile")) {
					String fullPath = attributes.getValue("full-path");
					String mediaType = attributes.getValue("media-type");
					// A rootfile lacking either attribute is skipped.
					if (fullPath == null || mediaType == null) return;
					if (mediaType.equals("application/oebps-package+xml")) {
						// xml:id is looked up by namespace and is null when absent; such a root
						// file can never match in openPublication.
						String id = attributes.getValue("http://www.w3.org/XML/1998/namespace", "id");
						rootFiles.add(new RootFile(AbstractOCFContainer.this, id, fullPath));
					}
				}
			}
		};
		try {
			final InputStream in = openEntry("META-INF/container.xml");
			if (in == null) return;
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			final SAXParser parser = factory.newSAXParser();
			parser.parse(in, handler);
			in.close();
		}
		catch(SAXException e) {
		}
		catch (ParserConfigurationException e) {
			throw new Error(e);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @see OCFContainer#getPublication()
	 */
	@Override
	public final EPUBPublication getPublication() {
		loadRootFiles();
		// Only the first rootfile counts as the default publication; a full-path that is not a
		// plain relative URI gives null here.
		if (rootFiles.isEmpty())
			return null;
		try {
			return ((RootFile) rootFiles.get(0)).getPublication();
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * @see OCFContainer#openPublication(String)
	 */
	@Override
	public final EPUBPublication openPublication(String id) {
		loadRootFiles();
		for (Iterator iter = rootFiles.iterator(); iter.hasNext();) {
			RootFile rootFile = (RootFile) iter.next();
			// A null id throws here; with duplicate ids the first match wins.
			if (id.equals(rootFile.id))
				try {
					return rootFile.getPublication();
				}
				catch (IOException e) {
					return null;
				}
		}
		return null;
	}
	
	static final class RootFile {
		public RootFile(AbstractOCFContainer container, String id, String fullPath) {
			this.container = container;
			this.id = id;
			this.fullPath = fullPath;
		}
		
		final AbstractOCFContainer container;
		public final String id;
		public final String fullPath;

		private EPUBPublication publication;
		/** The publication's constructor may throw an IOException for an invalid root file path. */
		public final EPUBPublication getPublication() throws IOException {
			// Filled only on success, so a failed construction is retried on the next call.
			if (publication == null)
				publication = container.createPublication(fullPath);
			return publication;
		}
	}
	
	/**
	 * EPUBPublicationImpl throws an undeclared FileNotFoundException for a bad path, and
	 * RootFile.getPublication declares it so callers can catch it.
	 */
	protected final EPUBPublication createPublication(String rootFile) {
		return new EPUBPublicationImpl(this, rootFile);
	}
}
