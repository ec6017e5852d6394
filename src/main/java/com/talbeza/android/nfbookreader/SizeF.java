/*
 * Immutable float width and height. The constructor normalizes both values so that equality and
 * hashing can compare raw bit patterns. scale builds a new instance that is normalized the same
 * way, and the ceil getters round up to int.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

public final class SizeF {

    /**
     * 正規化された幅です。-0 は 0 に、NaN は標準の NaN に揃えられます。
     */
    private final float width;
    /**
     * 正規化された高さです。-0 は 0 に、NaN は標準の NaN に揃えられます。
     */
    private final float height;

    public SizeF(float width, float height) {
        super();
        this.width = normalize(width);
        this.height = normalize(height);
    }

    /**
     * value == 0 is also true for -0f, so -0f becomes +0, and every NaN bit pattern collapses to
     * Float.NaN.
     */
    private static float normalize(float value) {
        return Float.isNaN(value) ? Float.NaN : value == 0 ? 0 : value;
    }

    public final float getWidth() {
        return width;
    }

    public final SizeF scale(final float scale) {
        return new SizeF(width * scale, height * scale);
    }

    public final boolean isSameSize(SizeF other) {
        if (other == null) {
            return false;
        }
        // After normalization two NaNs have identical raw bits, so unlike float ==, a NaN size
        // equals itself.
        final int w1 = Float.floatToRawIntBits(width);
        final int h1 = Float.floatToRawIntBits(height);
        final int w2 = Float.floatToRawIntBits(other.width);
        final int h2 = Float.floatToRawIntBits(other.height);
        return (w1 == w2 && h1 == h2);
    }

    /**
     * Rounds up, so 2.1 gives 3; a NaN width casts to 0.
     */
    public final int getCeilWidth() {
        return (int) Math.ceil(width);
    }

    public final float getHeight() {
        return height;
    }

    public final int getCeilHeight() {
        return (int) Math.ceil(height);
    }

    public final RectF toRectF() {
        return new RectF(0, 0, width, height);
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof SizeF) && isSameSize((SizeF) o);
    }

    @Override
    public final int hashCode() {
        // 正規化されているので、+0 と -0、NaN の表現の違いは無い。
        final int i = Float.floatToRawIntBits(width);
        // The width bits are rotated by 16 before the XOR with the height bits, so swapping width
        // and height usually changes the hash.
        return (i << 16) ^ (i >>> 16) ^ Float.floatToRawIntBits(height);
    }

}
