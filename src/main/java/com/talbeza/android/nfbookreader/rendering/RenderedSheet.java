package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageProgressionDirection;

/**
 * RenderedSheet holds a sheet image together with some metadata about the sheet image.
 */
public final class RenderedSheet {
    public final SheetImage image;
    // The page numbers of the first/last pages in this sheet. (May be equal.)
    public final int firstPageNo;
    public final int lastPageNo;

    // The "rects" array lists up rectangles that correspond to the areas occupied by the pages in this sheet.
    private final Rect[] rects;

    public final int index;
    public final Object tag;
    public final ScaleSetting scaleSetting;

    /**
     * Only image and rects are required, and missing either throws. Other fields are taken as
     * given, with no check that firstPageNo is at most lastPageNo. The rects array is kept as
     * passed.
     */
    private RenderedSheet(Builder builder) {
        if (builder.image == null) {
            throw new NullPointerException();
        }
        if (builder.rects == null) {
            throw new NullPointerException();
        }
        this.image = builder.image;
        this.firstPageNo = builder.firstPageNo;
        this.lastPageNo = builder.lastPageNo;
        this.rects = builder.rects;
        this.index = builder.index;
        this.tag = builder.tag;
        this.scaleSetting = builder.scaleSetting;
    }

    /**
     * Inclusive at both ends; a one-page sheet has firstPageNo equal to lastPageNo.
     */
    public boolean containsPageNo(int pageNo) {
        return firstPageNo <= pageNo && pageNo <= lastPageNo;
    }

    /**
     * From given parameters (x, y, direction, progression), it finds the page that user is probably expecting.
     * In other words, it returns the rectangle used for the target page.
     */
    public Rect findRect(final LogicalDirection direction, final int x, final int y, final PageProgressionDirection progression) {
        // A point that misses every rectangle needs at least one rectangle in rects, because the
        // fallback reads rects[0] and rects[len - 1].
        int index = 0;
        int len = rects.length;

        // Find the index of the page that contains the point
        while (index < len) {
            if (rects[index].contains(x, y)) {
                break;
            }
            ++index;
        }

        // index -1 means before the first rect and len means past the last. Example
        // (LEFT_TO_RIGHT, point right of the last rect): index = len, BACKWARD gives rects[len -
        // 1], FORWARD gives null.
        if (index == len) {
            // Point (x, y) is not inside any page rectangle: use the side it lies beyond
            // according to progression, or the first rectangle otherwise.
            index = 0;
            switch (progression) {
                case LEFT_TO_RIGHT:
                    if (x < rects[0].left) {
                        index = -1;
                    } else if (x >= rects[len - 1].right) {
                        index = len;
                    }
                    break;
                case RIGHT_TO_LEFT:
                    if (x >= rects[0].right) {
                        index = -1;
                    } else if (x < rects[len - 1].left) {
                        index = len;
                    }
                    break;
                case TOP_TO_BOTTOM:
                    if (y < rects[0].top) {
                        index = -1;
                    } else if (y >= rects[len - 1].bottom) {
                        index = len;
                    }
                    break;
                default:
                    break;
            }
        }

        // Step to the neighbouring rectangle in the given direction
        switch (direction) {
            // A direction other than FORWARD or BACKWARD leaves index as is, so the rect under the
            // point is returned.
            case FORWARD:
                ++index;
                break;
            case BACKWARD:
                --index;
                break;
        }

        // Stepping off either end gives null, e.g. FORWARD from the last rect.
        if (0 <= index && index < rects.length) {
            return rects[index];
        }
        return null;
    }

    /**
     * Builder class for {@link RenderedSheet}.
     */
    public static class Builder {
        // Required
        public SheetImage image;
        /**
         * build() throws a NullPointerException if image or rects is still null; the other fields
         * default to 0 or null.
         */
        public Rect[] rects;

        public int firstPageNo;
        public int lastPageNo;
        public int index;
        public ScaleSetting scaleSetting;
        public Object tag;

        public Builder() {
        }

        public RenderedSheet build() {
            return new RenderedSheet(this);
        }
    }
}
