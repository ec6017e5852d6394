/*
 * Names the side of a page within a spread and gives its counterpart.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.LogicalDirection;

public enum LogicalPageSide {
    VERSO,
    RECTO,
    SPREAD;

    /**
     * Only VERSO and RECTO can come out of this method. Any direction other than BACKWARD or
     * FORWARD throws AssertionError, as does a null direction.
     */
    public static LogicalPageSide fromDirection(LogicalDirection direction) {
        switch (direction) {
        case BACKWARD:
            return VERSO;
        case FORWARD:
            return RECTO;
        default:
            break;
        }
        throw new AssertionError();
    }

    /**
     * SPREAD is its own opposite.
     */
    public final LogicalPageSide opposite() {
        switch (this) {
        case VERSO:
            return RECTO;
        case RECTO:
            return VERSO;
        case SPREAD:
            return SPREAD;
        default:
            break;
        }
        throw new AssertionError();
    }
}
