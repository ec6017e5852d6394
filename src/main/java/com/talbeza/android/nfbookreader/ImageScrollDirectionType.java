/*
 * Three values, and the only ones: no scrolling, sideways scrolling, or up-and-down scrolling.
 */
package com.talbeza.android.nfbookreader;

/**
 * The way a figure larger than the page scrolls.
 */
public enum ImageScrollDirectionType {
    NOT_SCROLL,
    HORIZONTAL,
    VERTICAL
}
