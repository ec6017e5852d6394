/*
 * Maps reading order onto the screen for the three page layouts. Each constant stores the screen
 * direction of the next page. toPhysical returns it for FORWARD and its opposite for BACKWARD, and
 * toLogical inverts that by trying both logical directions.
 */
package com.talbeza.android.nfbookreader;

/**
 * The way pages follow each other on the screen: the next page lies to the right, to the left or
 * below.
 */
public enum PageProgressionDirection {
    LEFT_TO_RIGHT(PhysicalDirection.RIGHT),
    RIGHT_TO_LEFT(PhysicalDirection.LEFT),
    TOP_TO_BOTTOM(PhysicalDirection.DOWN);

    private final PhysicalDirection forward;

    private PageProgressionDirection(PhysicalDirection forward) {
        this.forward = forward;
    }

    public boolean isHorizontal() {
        return this != TOP_TO_BOTTOM;
    }

    /**
     * True when a page turn jumps left or right, the only turns a curl can show.
     */
    public boolean isLeftJump() {
        return isHorizontal();
    }

    /**
     * Null for a null direction.
     */
    public PhysicalDirection toPhysical(LogicalDirection direction) {
        if (direction == null)
            return null;
        if (direction == LogicalDirection.FORWARD)
            return forward;
        // BACKWARD is the opposite of the stored direction; the default branch covers DOWN, the
        // only other stored value, and gives UP.
        switch (forward) {
        case RIGHT: return PhysicalDirection.LEFT;
        case LEFT: return PhysicalDirection.RIGHT;
        default: return PhysicalDirection.UP;
        }
    }

    /**
     * Null when the screen direction does not run along the pages.
     */
    public LogicalDirection toLogical(PhysicalDirection direction) {
        // Tries FORWARD, then BACKWARD. For RIGHT_TO_LEFT, LEFT matches FORWARD and RIGHT matches
        // BACKWARD, while UP and DOWN match neither and give null.
        for (LogicalDirection d : LogicalDirection.values()) {
            if (direction != null && toPhysical(d) == direction)
                return d;
        }
        return null;
    }
}
