/*
 * Immutable integer width and height that compare by value and convert to a float SizeF, or to a
 * Rect or RectF anchored at the origin. The constructor accepts any values, including zero and
 * negatives.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Rect;
import android.graphics.RectF;

public final class Size2D {

    private final int width;
    private final int height;

    public Size2D(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final boolean isSameSize(Size2D other) {
        return other != null && width == other.width && height == other.height;
    }

    public final int getHeight() {
        return height;
    }

    public final SizeF toSizeF() {
        return new SizeF(width, height);
    }

    public final Rect toRect() {
        return new Rect(0, 0, width, height);
    }

    public final RectF toRectF() {
        return new RectF(0, 0, width, height);
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof Size2D) && isSameSize((Size2D) o);
    }

    /**
     * Width is shifted into the upper 16 bits and OR-ed with height, so width 3 and height 5 give
     * 196608 | 5 = 196613.
     */
    @Override
    public final int hashCode() {
        // 上位側に width、下位側に height を置く。
        return (width << 16) | height;
    }

}
