package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;

/**
 * A {@code Sheet} has some {@code Page} objects drawn on it, which are rendered
 * on the screen at once.
 */
public abstract class Sheet {
    public abstract int getFirstPageNo();
    public abstract int getLastPageNo();
    /**
     * Returns a page's background colour. SheetImageBuilder records getPageColor(true) and
     * getPageColor(false) in the image, for SheetImage.getPageColor.
     */
    public abstract int getPageColor(boolean isNext);
    public abstract String getPageLabel(int pageNo);
    public abstract RectF getBounds();
    public abstract int getHeight();
    public abstract LinkTarget getLinkTargetAt(PointF pointInSheet);
    /**
     * This method returns Path for selecting the text appears on the given point.
     */
    public abstract Path getPathAt(PointF pointInSheet);
    public abstract TextAndIndex getTextAt(PointF pointInSheet);
    /**
     * This method returns the index that appears under the given point.
     */
    public abstract Index getIndexAt(PointF pointInSheet);
    /**
     * This method returns the indexes that appear below the given point.
     */
    public abstract int[] getIndexesAt(PointF pointInSheet);
    public abstract Size2D getSize();
    /**
     * SheetImageBuilder passes its drawFlag as requestLayout, and the canvas it passes is already
     * clipped, scaled and translated.
     */
    public abstract void draw(Canvas canvas, boolean requestLayout, RenderingParameter parameter);
    public abstract void recycle();
    public abstract Rect[] getRects();
    public abstract ScaleSetting getScaleSetting();
    public abstract Object getTag();

}
