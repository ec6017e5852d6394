package com.talbeza.util.epub;

import java.net.URI;
import java.util.Date;

/**
 * An <code>EPUBPublication</code> represents the information from one rootfile in an OCF container. 
 */
public interface EPUBPublication {
	/**
	 * A <code>NavigationList</code> encapsulates a <code>&lt;nav&gt;</code> element and the chain of
	 * XHTML files linked to it.
	 */
	interface NavigationList {
		/**
		 * getNavigationList matches a requested item against these paths.
		 */
		String[] getContentPaths();
		NavigationItem[] getItems();
	}
	/**
	 * A <code>NavigationItem</code> represents a node in the tree dominated by a
	 * <code>NavigationList</code>.
	 */
	interface NavigationItem {
		String getLabel();
		/**
		 * Returns a URI for this item.
		 */
		URI getUri();
		/**
		 * Returns this item's depth in the item hierarchy.  A top-level entry has depth 0, and the
		 * depth otherwise increases along the branches of the tree.
		 */
		int getDepth();
		boolean isHidden();
	}
	/**
	 * getNavPoints returns these sorted by play order.
	 */
	interface NavPoint extends NavigationItem {
	}
	/**
	 * <code>SpineItemRef</code> objects represent the contents of the OPF <code>&lt;spine&gt;</code>
	 * element.
	 */
	interface SpineItemRef {
		String getId();
		String getHref();
		SpreadLayoutSpec getSpreadLayout();
	}
	
	// Getter methods for main package document items
	NavigationList getNavigationList(String requestedItem);
	String getIdentifier();
	PageProgressionDirection getPageProgressionDirection();
	NavPoint[] getNavPoints();
	String[] getItemIds();
	Date getModifiedDate();
	SpineItemRef[] getSpineItemRefs();
}
