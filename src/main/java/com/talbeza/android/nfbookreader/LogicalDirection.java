/*
 * Two reading-order directions. reverse swaps them, so applying it twice gives back the original.
 */
package com.talbeza.android.nfbookreader;

/**
 * A direction in reading order.
 */
public enum LogicalDirection {
    FORWARD,
    BACKWARD;

    public LogicalDirection reverse() {
        return this == FORWARD ? BACKWARD : FORWARD;
    }
}
