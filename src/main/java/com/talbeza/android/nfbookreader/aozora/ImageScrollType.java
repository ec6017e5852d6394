/*
 * Four policies; unlike ImageScrollDirectionType, this enum chooses when scrolling is allowed, not
 * which way it goes.
 */
package com.talbeza.android.nfbookreader.aozora;

/**
 * When a figure larger than the page may scroll: never, always, or only in one orientation.
 */
public enum ImageScrollType {
    NOT_SCROLL,
    BOTH,
    PORTRAIT,
    LANDSCAPE
}
