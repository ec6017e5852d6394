/*
 * Exposes one OPF package document as an EPUBPublication. The root file path given to the
 * constructor must be a plain relative URI, and item hrefs are resolved against it and turned back
 * into entry paths for the container's openEntry. ensurePackageLoaded loads the package document
 * lazily and keeps it, and the spine and metadata getters read from it. Navigation lists are
 * parsed from the nav item on every call, while the NCX is parsed once and kept in ncx. Load and
 * parse failures caught here yield null or empty results rather than exceptions.
 */
package com.talbeza.util.epub;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class EPUBPublicationImpl implements EPUBPublication {
	protected OPFPackageDocument packageDocument;
	protected NCX ncx;
	private URI ncxUri;
	private boolean initialized = false;
	protected OCFContainer container;
	private final URI rootFileUri;
	
	public static final class NavigationListImpl implements NavigationList {
		public NavigationListImpl(String id, List items, List contentPaths) {
			this.label = id;
			// Both lists are copied, so later changes to the caller's lists do not show through.
			this.items = unmodifiableCopy(items);
			this.contentPaths = unmodifiableCopy(contentPaths);
		}
		
		private final List items;
		@Override
		public final NavigationItem[] getItems() {
			// Each call returns a new array, so callers may change it without affecting this list.
			NavigationItem[] itemArray = new NavigationItem[items.size()];
			return (NavigationItem[]) items.toArray(itemArray);
		}

		private final List contentPaths;
		@Override
		public final String[] getContentPaths() {
			String[] contentPathsArray = new String[contentPaths.size()];
			return (String[]) contentPaths.toArray(contentPathsArray);
		}

		private final String label;
	}
	
	public static class NavigationItemImpl implements NavigationItem {
		public NavigationItemImpl(String label, URI uri, int depth, List children, boolean isHidden) {
			// A null label or negative depth is rejected here, but the uri may be null.
			if (label == null)
				throw new NullPointerException();
			if (depth < 0)
				throw new IllegalArgumentException();
			this.label = label;
			this.uri = uri;
			this.depth = depth;
			this.children = unmodifiableCopy(children);
			this.hidden = isHidden;
		}
		
		private final String label;
		@Override
		public final String getLabel() {
			return label;
		}

		private final URI uri;
		@Override
		public final URI getUri() {
			return uri;
		}

		private final int depth;
		@Override
		public final int getDepth() {
			return depth;
		}
		
		private final boolean hidden;
		@Override
		public final boolean isHidden() {
			return hidden;
		}

		private final List children;
	}
	
	public static class SpineItemRefImpl implements SpineItemRef {
		public SpineItemRefImpl(String id, String href, SpreadLayoutSpec spreadLayout) {
			this.id = id;
			this.href = href;
			this.spreadLayout = spreadLayout;
		}
		
		private final String id;
		@Override
		public final String getId() {
			return id;
		}

		private final String href;
		@Override
		public final String getHref() {
			return href;
		}

		private final SpreadLayoutSpec spreadLayout;
		@Override
		public final SpreadLayoutSpec getSpreadLayout() {
			return spreadLayout;
		}
	}
	
	public EPUBPublicationImpl(OCFContainer container, String rootFileUri) {
		this.container = container;
		try {
			URI uri = new URI(rootFileUri);
			if (!isValidRelativeUri(uri))
				throw new URISyntaxException(rootFileUri, "Root file path must be a relative path");
			this.rootFileUri = uri;
		}
		catch (URISyntaxException e) {
			// An invalid or non-relative path becomes a FileNotFoundException whose cause is the
			// URI error.
			IOException ex = new FileNotFoundException();
			ex.initCause(e);
			// The constructor declares no IOException, so the exception is thrown through
			// sneakyThrow; the leading throw tells the compiler this catch never completes
			// normally, which the final rootFileUri needs to be definitely assigned.
			throw sneakyThrow(ex);
		}
	}
	
	/** Returns the given URI's path component, or <code>null</code> if it is not a relative URI. */
	private static String getRelativePath(URI uri) {
		if (!isValidRelativeUri(uri))
			return null;
		return uri.getPath();
	}
	
	/**
	 * Resolves the item's href against the root file URI, or returns <code>null</code> if the href
	 * is not a valid URI.
	 */
	private URI resolveItemUri(OPFPackageDocument.OPFItem item) {
		final URI uri;
		try {
			uri = new URI(item.getHref());
		}
		catch (URISyntaxException e) {
			return null;
		}
		// Resolution is against the root file's directory: for a root file OEBPS/content.opf, an
		// href of nav.xhtml resolves to OEBPS/nav.xhtml.
		return rootFileUri.resolve(uri);
	}
	
	public static List unmodifiableCopy(List list) {
		// Null and empty inputs share the immutable empty list; anything else is copied and
		// wrapped read-only.
		if (list == null || list.isEmpty())
			return Collections.emptyList();
		else
			return Collections.unmodifiableList(new ArrayList(list));
	}
	
	/**
	 * Returns <code>true</code> if <code>uri</code> is non-null, is not an absolute URI, has no
	 * authority component, has a path that does not start with <code>"/"</code>, and has neither a
	 * query nor a fragment component.
	 * 
	 * @see URI#relativize(URI)
	 */
	private static boolean isValidRelativeUri(URI uri) {
		// For example, chapter1.xhtml passes, while /chapter1.xhtml, a URI with a scheme, or
		// c.xhtml#s fails; a null URI fails rather than throwing.
		return uri != null &&
				!uri.isAbsolute() &&
				uri.getRawAuthority() == null &&
				uri.getRawPath() != null && !uri.getRawPath().startsWith("/") &&
				uri.getRawQuery() == null &&
				uri.getRawFragment() == null;
	}
	
	/** Returns <code>true</code> unless the PackageDocument cannot be loaded. */
	private boolean ensurePackageLoaded() {
		if (initialized) {
			if (packageDocument == null)
				return false;
			else
				return true;
		}
		
		// Set before the load is attempted, so a missing or unreadable package document is never
		// retried and later calls return false at once.
		initialized = true;
			
		// Open the PackageDocument file at rootFileUri and build a new Package object. 
		InputStream in = null;
		try {
			in = container.openEntry(rootFileUri.getPath());
			if (in != null)
				packageDocument = new OPFPackageDocument(in);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		if (packageDocument == null) {
			return false;
		}
		return true;
	}
	
	private NavigationList[] loadNavigationLists() {
		final URI navItemAbsoluteUri;
		if (!ensurePackageLoaded()) {
			navItemAbsoluteUri = null;
		} else {
			OPFPackageDocument.OPFItem navItem = packageDocument.getNavItem();
			if (navItem == null) {
				navItemAbsoluteUri = null;
			} else {
				navItemAbsoluteUri = resolveItemUri(navItem);
			}
		}
		
		// Parse the XML nav document and generate a list of NavigationList objects.
		InputStream in = null;
		// Stays null unless the nav document was opened and parsed; a missing package, nav item or
		// entry, or a parse error, all end in null rather than an empty array.
		List navList = null;
		try {
			String navPath = getRelativePath(navItemAbsoluteUri);
			// navPath is null when navItemAbsoluteUri is null or not plain relative, and in then
			// stays null, so RelativeURIFilter below is never built with a null base.
			if (navPath != null) {
				in = container.openEntry(navPath);
			}
			if (in != null) {
				NavigationDocumentParser parser = new NavigationDocumentParser();
				navList = parser.parseNavigation(new RelativeURIFilter(navItemAbsoluteUri),
						new InputSource(in));
			}
		}
		catch (IOException e) {
		}
		catch (SAXException e) {
		}
		finally {
			if (in != null) {
			    try {
					in.close();
				}
				catch (IOException e) {
				}
			}
		}

		if (navList == null) {
			return null;
		} else {
			final NavigationList[] navigationListArray = new NavigationList[navList.size()];
			return (NavigationList[]) navList.toArray(navigationListArray);
		}
	}
	
	static final class RelativeURIFilter implements URIFilter {
		private final URI baseUri;
		public RelativeURIFilter(URI baseUri) {
			if (baseUri == null)
				throw new NullPointerException();
			this.baseUri = baseUri;
		}
		@Override
		public final URI resolve(String uri) {
			try {
				URI otherUri = new URI(uri);
				return baseUri.resolve(otherUri);
			}
			catch (URISyntaxException e) {
				return null;
			}
		}
	}
	
	@Override
	public final NavigationList getNavigationList(String requestedItem) {
		// The nav document is reparsed on every call; the first list whose content paths contain
		// requestedItem exactly is returned, or null if none does.
		NavigationList[] navLists = loadNavigationLists();
		if (navLists == null) return null;
		for (int n = 0; n < navLists.length; n++) {
			NavigationList list = navLists[n];
			String[] paths = list.getContentPaths();
			for (int p = 0; p < paths.length; p++) {
			    String fileName = paths[p];
			    if (fileName.contentEquals(requestedItem)) return list;
			}
		}
		return null;
	}
	
	@Override
	public final SpineItemRef[] getSpineItemRefs() {
		SpineItemRef[] refs;
		if (!ensurePackageLoaded()) {
			refs = new SpineItemRef[0];
		} else {
			// href is null when an item's href is not a URI or resolves to something that is not a
			// plain relative path, such as one carrying a fragment.
			List itemRefs = packageDocument.getResolvableItemRefs();
			refs = new SpineItemRef[itemRefs.size()];
			int i = 0;
			for (Iterator iter = itemRefs.iterator(); iter.hasNext();) {
				OPFPackageDocument.OPFItemRef itemRef = (OPFPackageDocument.OPFItemRef) iter.next();
				final OPFPackageDocument.OPFItem item = packageDocument.getItem(itemRef);
				String href = getRelativePath(resolveItemUri(item));
				String id = item.getId();
				SpreadLayoutSpec spreadLayout = itemRef.getSpreadLayout();
				refs[i] = new SpineItemRefImpl(id, href, spreadLayout);
				i++;
			}
		}
		return refs;
	}
	

	@Override
	public final PageProgressionDirection getPageProgressionDirection() {
		return !ensurePackageLoaded() ? null : packageDocument.getPageProgressionDirection();
	}
	
	@Override
	public final String getIdentifier() {
		return !ensurePackageLoaded() ? null : packageDocument.getTitle();
	}

	@Override
	public final String[] getItemIds() {
		return !ensurePackageLoaded() ? new String[0] : packageDocument.getCreators();
	}

	@Override
	public final Date getModifiedDate() {
		return !ensurePackageLoaded() ? null : packageDocument.getDate();
	}

	@Override
	public final NavPoint[] getNavPoints() {
		// Once parsed the NCX is kept and later calls skip parsing; while ncx is null every call
		// tries again, though the package document itself is loaded only once.
		if (ncx == null && ensurePackageLoaded()) {
			final OPFPackageDocument.OPFItemRef tocRef = packageDocument.getTocRef();
			if (tocRef != null) {
				OPFPackageDocument.OPFItem ncxItem = packageDocument.findItem(tocRef);
				if (ncxItem != null) {
					ncxUri = resolveItemUri(ncxItem);
					if (ncxUri != null) {
						// Read the ncx file's contents and store them in a new NCX object.
						InputStream in = null;
						try {
							in = container.openEntry(ncxUri.getPath());
							if (in != null) {
								final URIFilter filter = new RelativeURIFilter(ncxUri); 
								final NCXParser parser = new NCXParser(filter);
								ncx = parser.parse(new InputSource(in));
							}
						}
						catch (IOException e) {
						}
						catch (SAXException e) {
						}
						finally {
							if (in != null) {
								try {
									in.close();
								}
								catch (IOException e) {
								}
							}
						}
					}
				}
			}
		}
		if (ncx == null) {
			return new NavPoint[0];
		} else {
			// The points are already in playOrder order; they are copied into an array of the
			// interface type that this method returns.
			final NCX.NavPoint[] sortedNavPoints = ncx.getSortedNavPoints();
			final NavPoint[] navPointArray = new NavPoint[sortedNavPoints.length];
			System.arraycopy(sortedNavPoints, 0, navPointArray, 0, sortedNavPoints.length);
			return navPointArray;
		}
	}

	/** Throws a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
