package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;

/**
 * Specifies a page side in a book.
 *
 * Regardless of page progression direction,
 * LEFT is always assigned to a page at left and RIGHT is always assigned to a page at right.
 */
enum PhysicalPageSide {
    LEFT,
    RIGHT,
    /**
     * Represents the whole spread area.
     */
    SPREAD;

    /**
     * Returns the opposite side.
     *
     * SPREAD is self-opposite.
     */
    public final PhysicalPageSide opposite() {
        // SPREAD maps to itself. The default branch is reachable only if a constant is added
        // without a case here.
        switch (this) {
            case LEFT:
                return RIGHT;
            case RIGHT:
                return LEFT;
            case SPREAD:
                return SPREAD;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Converts the specified LogicalPageSide to PhysicalPageSide according to page progression
     * direction.
     */
    public static PhysicalPageSide fromLogicalSide(final LogicalPageSide pageSide,
                                                   final PageProgressionDirection
                                                         pageProgressionDirection) {
        final LogicalDirection logicalDirection;
        // VERSO is treated as the backward page and RECTO as the forward page. The progression
        // direction then decides which of them is on the left.
        switch (pageSide) {
            case VERSO:
                logicalDirection = LogicalDirection.BACKWARD;
                break;
            case RECTO:
                logicalDirection = LogicalDirection.FORWARD;
                break;
            case SPREAD:
                // SPREAD has no direction, so it returns before any progression lookup.
                return SPREAD;

            default:
                logicalDirection = null;
        }
        final PhysicalDirection physicalDirection =
                pageProgressionDirection.toPhysical(logicalDirection);
        final PhysicalPageSide result;
        switch (physicalDirection) {
            case LEFT:
                result = LEFT;
                break;
            case RIGHT:
                result = RIGHT;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Converts to LogicalPageSide from PhysicalPageSide according to page progression direction.
     */
    public final LogicalPageSide toLogicalSide(final PageProgressionDirection
                                                     pageProgressionDirection) {
        final PhysicalDirection physicalDirection;
        // This reverses fromLogicalSide: physical side to physical direction to logical direction.
        // SPREAD short-circuits in both methods, so it round-trips unchanged.
        switch (this) {
            case LEFT:
                physicalDirection = PhysicalDirection.LEFT;
                break;
            case RIGHT:
                physicalDirection = PhysicalDirection.RIGHT;
                break;
            case SPREAD:
                return LogicalPageSide.SPREAD;
            default:
                physicalDirection = null;
        }
        return LogicalPageSide.fromDirection(
                pageProgressionDirection.toLogical(physicalDirection));
    }
}
