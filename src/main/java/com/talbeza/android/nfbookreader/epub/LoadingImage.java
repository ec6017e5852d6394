/*
 * Draws a placeholder for a page whose content is not yet available: a background colour over the
 * whole current clip and, if given, a drawable placed by the same page layout rules as the page
 * content. EPUBPage's builder sets the chapter layout and side on this Builder before build, and
 * the drawable's canvas rect is computed once at construction.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

final class LoadingImage {

    // Fields
    private final int backgroundColor;

    private final Drawable drawable;

    // drawableの固有サイズをページのレイアウトで変換した描画範囲
    private final Rect bounds;

    // Constructors

    private LoadingImage(LoadingImage.Builder builder) {
        this.backgroundColor = builder.backgroundColor;
        this.drawable = builder.drawable;

        // Null when there is no drawable, matching draw, which then skips it.
        Rect rect;
        if (builder.drawable == null) {
            rect = null;
        } else {
            rect = new Rect(0, 0, builder.drawable.getIntrinsicWidth(), builder.drawable.getIntrinsicHeight());

            // The drawable's intrinsic rect is laid out as if it were page content, and the
            // layout's matrix maps that rect onto the canvas.
            PageLayout pageLayout = new PageLayout(builder.chapterLayout, rect, builder.physicalSide, true);

            RectF layoutRect = new RectF(rect);
            pageLayout.getMatrix().mapRect(layoutRect);
            // Each edge is rounded separately; e.g. a mapped left of 10.4 and right of 90.6 give
            // 10 and 91.
            rect.left = Math.round(layoutRect.left);
            rect.right = Math.round(layoutRect.right);
            rect.top = Math.round(layoutRect.top);
            rect.bottom = Math.round(layoutRect.bottom);
        }
        this.bounds = rect;
    }

    // Methods

    public final void draw(Canvas canvas) {
        // drawColor covers the whole current clip, so callers clip to the page first.
        canvas.drawColor(this.backgroundColor);
        if (this.drawable != null) {
            // The bounds are reapplied from the precomputed rect on every draw.
            this.drawable.setBounds(this.bounds);
            this.drawable.draw(canvas);
        }
    }

    public static final class Builder {
        /**
         * Transparent by default, so without a colour only the drawable shows over the existing
         * background.
         */
        public int backgroundColor = Color.TRANSPARENT;
        public Drawable drawable = null;
        public ChapterLayout chapterLayout = null;
        public PhysicalPageSide physicalSide = null;

        public final LoadingImage build() {
            return new LoadingImage(this);
        }
    }
}
