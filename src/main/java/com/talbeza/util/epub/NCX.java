package com.talbeza.util.epub;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the navigation points read from an NCX file and returns them ordered by playOrder.
 */
final class NCX {
	public static class NavPoint extends EPUBPublicationImpl.NavigationItemImpl implements EPUBPublication.NavPoint {
		public NavPoint(int depth, int playOrder, List navLabels, URI uri) {
			// Only the first label's text is kept, and no labels gives "". The point has no
			// children and is not hidden.
			super(navLabels.isEmpty() ? "" : ((NavLabel) navLabels.get(0)).text, uri, depth, null,
					false);
			this.playOrder = playOrder;
		}
		
		final int playOrder;
	}

	public static class NavLabel {
		public NavLabel(String lang, String text) {
			this.lang = lang;
			this.text = text;
		}

		public final String lang;
		public final String text;
	}
	
	/**
	 * NCXParser builds every playOrder as at least 1, so for its points the difference cannot
	 * overflow.
	 */
	public static final Comparator playOrderComparator = new Comparator() {
		@Override
		public final int compare(Object arg0, Object arg1) {
			NavPoint np0 = (NavPoint) arg0;
			NavPoint np1 = (NavPoint) arg1;
			return (np0.playOrder - np1.playOrder);
		}
	};
	
	public NCX(List navPoints) {
		this.navPoints = navPoints;
	}
	
	public final NavPoint[] getSortedNavPoints() {
		final NavPoint[] array = new NavPoint[navPoints.size()];
		final NavPoint[] npArray = (NavPoint[]) navPoints.toArray(array);
		// Arrays.sort on objects is stable, so points with equal playOrder keep document order:
		// playOrders 2, 1, 1 come back as the two 1s in original order, then the 2.
		Arrays.sort(npArray, playOrderComparator);
		return npArray;
	}
	
	public final List navPoints;
}
