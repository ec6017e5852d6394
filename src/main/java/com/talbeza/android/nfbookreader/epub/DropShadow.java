package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.rendering.ResizableDrawable;

/**
 * Stores edge drawables which will draw 'drop shadows' outside the rectangle.
 * The left shadow and the right shadows extend over the entire height (including corner areas).
 * A missing edge drawable is replaced by a transparent one.
 */
final class DropShadow {
    /**
     * Collects the edge drawables of a {@link DropShadow}; a null edge draws nothing.
     */
    public static final class Builder {
        public ResizableDrawable leftDrawable;
        public ResizableDrawable topDrawable;
        public ResizableDrawable rightDrawable;
        public ResizableDrawable bottomDrawable;
        public DropShadow build() {
            return new DropShadow(this);
        }
    }

    private final ResizableDrawable leftShadow;
    private final ResizableDrawable topShadow;
    private final ResizableDrawable rightShadow;
    private final ResizableDrawable bottomShadow;

    /**
     * Zero insets and an empty draw mean a missing edge neither enlarges the outer rect nor paints
     * anything.
     */
    private static final ResizableDrawable transparentDrawable = new ResizableDrawable() { // just a dummy
        @Override public int getInsetHeight() { return 0; }
        @Override public int getInsetWidth() { return 0; }
        @Override public void draw(Canvas canvas, RectF dstRectF) {}
    };

    private static ResizableDrawable nonNullOrTransparent(ResizableDrawable d) {
        return (d == null ? transparentDrawable : d);
    }

    /**
     * Builder fields are read only at this point, so one Builder can be reused and modified after
     * build() without affecting earlier shadows.
     */
    private DropShadow(final Builder builder) {
        leftShadow = nonNullOrTransparent(builder.leftDrawable);
        topShadow = nonNullOrTransparent(builder.topDrawable);
        rightShadow = nonNullOrTransparent(builder.rightDrawable);
        bottomShadow = nonNullOrTransparent(builder.bottomDrawable);
    }

    /**
     * Draws shadows around the given rectangle on the specified canvas.
     * @param canvas the target surface on which shadows are drawn
     * @param dstRectF the target rectangle arround which shadows are painted
     */
    public void draw(final Canvas canvas, final RectF dstRectF) {
        // Enable bitmap filtering and dithering while the shadows are drawn
        DrawFilter originalFilter = canvas.getDrawFilter();
        // The caller's filter is saved above and put back at the end of this method.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

        // Calculate shadow areas' regions from the given rect and the sizes of the edge images
        RectF outerRectF = new RectF(dstRectF);
        // The outer rect is the input grown by each edge drawable's inset. The strips below fill
        // the band between it and dstRectF.
        expandByShadows(outerRectF);
        RectF rectF = new RectF();

        // top shadow
        rectF.set(outerRectF.left, outerRectF.top, outerRectF.right, dstRectF.top);
        // Strips overlap at the corners, and each one is drawn over the earlier ones. Reordering
        // these calls changes how the corners look.
        this.topShadow.draw(canvas, rectF);

        // left shadow
        rectF.set(outerRectF.left, outerRectF.top, dstRectF.left, outerRectF.bottom);
        this.leftShadow.draw(canvas, rectF);

        // bottom shadow
        rectF.set(outerRectF.left, dstRectF.bottom, outerRectF.right, outerRectF.bottom);
        this.bottomShadow.draw(canvas, rectF);

        // right shadow
        rectF.set(dstRectF.right, outerRectF.top, outerRectF.right, outerRectF.bottom);
        this.rightShadow.draw(canvas, rectF);

        canvas.setDrawFilter(originalFilter);
    }

    /**
     * Inflates the rect representing the shadow position.
     * @param inOutRect expanded in place by the insets of the shadows.
     */
    public void expandByShadows(RectF inOutRect) {
        // For example, a left inset of 8 moves a left edge of 100 to 92.
        inOutRect.left   -= this.leftShadow.getInsetWidth();
        inOutRect.top    -= this.topShadow.getInsetHeight();
        inOutRect.right  += this.rightShadow.getInsetWidth();
        inOutRect.bottom += this.bottomShadow.getInsetHeight();
    }
}
