/*
 * Immutable value made only inside this package, by ShelfConfig.getCoverParams; spacing stays a
 * float while the other sizes are whole pixels.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * Cover cell size in pixels, from ShelfConfig.getCoverParams.
 */
public final class ShelfConfig$CoverParams {
    public final int width;
    public final int height;
    public final float spacing;
    public final int titleHeight;

    ShelfConfig$CoverParams(int width, int height, float spacing, int titleHeight) {
        this.width = width;
        this.height = height;
        this.spacing = spacing;
        this.titleHeight = titleHeight;
    }
}
