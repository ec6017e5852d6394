/*
 * Holds one kind of destination: each public constructor fills one field and leaves the others
 * null, or Integer.MIN_VALUE for the page, so a caller tells the kind by which field is set.
 */
package com.talbeza.android.nfbookreader;

import java.io.Serializable;

/**
 * Where a link leads: a URL to open, a position to move to, or a page to jump to
 * (pageIndex is Integer.MIN_VALUE when there is none).
 */
public class LinkTarget {
    public final String url;
    public final Serializable data;
    public final int pageIndex;

    /**
     * A page target leaves url and data null and stores the page as given, so passing
     * Integer.MIN_VALUE makes a target with nothing set.
     */
    public LinkTarget(int page) {
        this(null, null, page);
    }

    public LinkTarget(String url) {
        this(url, null, Integer.MIN_VALUE);
    }

    public LinkTarget(Serializable data) {
        this(null, data, Integer.MIN_VALUE);
    }

    private LinkTarget(String url, Serializable data, int pageIndex) {
        this.url = url;
        this.data = data;
        this.pageIndex = pageIndex;
    }
}
