/*
 * One serializable table-of-contents entry. Only position can change after construction, and the
 * three-argument constructor gives order 0.
 */
package com.talbeza.android.nfbookreader;

import java.io.Serializable;

/**
 * A place in a book: its position (page or level), the value that moveTo takes back, a label for
 * lists, and an order among entries.
 */
public class Index implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The only non-final field, so a holder can update the position while value and label stay
     * fixed.
     */
    public int position;
    public final Serializable value;
    public final String label;
    public final int order;

    public Index(int position, Serializable value, String label) {
        this(position, value, label, 0);
    }

    public Index(int position, Serializable value, String label, int order) {
        this.position = position;
        this.value = value;
        this.label = label;
        this.order = order;
    }
}
