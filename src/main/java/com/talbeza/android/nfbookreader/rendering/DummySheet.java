/*
 * Placeholder sheet for a single index, where both first and last page number are that index. It
 * has one rectangle covering the page, draws only a fill colour, and answers hit tests with null.
 * ContentOperator renders it when the content has no sheet at an index.
 */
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

final class DummySheet extends Sheet {
    private final int index;
    private final int backgroundColor;
    private final Size2D pageSize;
    private final RectF bounds;
    private final Rect[] rects;

    public DummySheet(int index, Size2D pageSize) {
        if (pageSize == null)
            throw new NullPointerException();
        this.index = index;
        // As an ARGB int, 0x000000 has alpha 0, which is transparent black.
        this.backgroundColor = 0x000000;
        this.pageSize = pageSize;
        this.bounds = pageSize.toRectF();
        // The single page rectangle is built once and returned on every call.
        this.rects = new Rect[] { pageSize.toRect() };
    }

    @Override
    public int getFirstPageNo() {
        return index;
    }

    @Override
    public int getPageColor(boolean isRight) {
        return backgroundColor;
    }

    @Override
    public Index getIndexAt(PointF posNorm) {
        return null;
    }

    @Override
    public String getPageLabel(int pageNo) {
        return "";
    }

    @Override
    public void draw(Canvas canvas, boolean isRight, RenderingParameter parameter) {
        canvas.drawColor(backgroundColor);
    }

    @Override
    public int getLastPageNo() {
        return index;
    }

    @Override
    public Path getPathAt(PointF posNorm) {
        return null;
    }

    @Override
    public LinkTarget getLinkTargetAt(PointF posNorm) {
        return null;
    }

    @Override
    public Size2D getSize() {
        return pageSize;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public TextAndIndex getTextAt(PointF posNorm) {
        return null;
    }

    /**
     * Unlike the other hit tests in this class, this one throws instead of returning null.
     */
    @Override
    public int[] getIndexesAt(PointF posNorm) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHeight() {
        // The height is -1, and ContentOperator copies this value into RenderedSheet.index.
        return -1;
    }

    @Override
    public Rect[] getRects() {
        return rects;
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public ScaleSetting getScaleSetting() {
        return null;
    }

    /**
     * There is no bitmap or page to free.
     */
    @Override
    public void recycle() {
    }
}
