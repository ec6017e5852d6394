/*
 * Declares what every page supplies: its index, number, label and tag, its size, bounds and
 * height, drawing onto a canvas with rendering parameters, and lookups of selection paths, links,
 * indexes and text at a point.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;

/**
 * All members are abstract, so a subclass must supply each query and the drawing step; no state is
 * kept here.
 */
public abstract class Page {
    public abstract Index getPageIndex();
    public abstract int getPageNo();
    public abstract int getBackgroundColor();
    public abstract Size2D getSize();
    public abstract RectF getBounds();
    public abstract void draw(Canvas canvas, RenderingParameter parameter);
    public abstract Path getSelectionPath(PointF pointInSheet);
    public abstract LinkTarget getLinkTargetAt(PointF pointInSheet);
    public abstract void release();
    public abstract String getLabel();
    public abstract Object getTag();
    public abstract int getHeight();
    public abstract int[] getIndexesAt(PointF pointInSheet);
    public abstract TextAndIndex getTextAt(PointF pointInSheet);
    public abstract ScaleSetting getScaleSetting();
}
