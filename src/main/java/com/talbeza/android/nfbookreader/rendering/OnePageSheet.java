/*
 * Adapts a single Page to the Sheet interface. The first and last page numbers are both that
 * page's number, and drawing ignores which side is requested. Hit tests, size, bounds, tag and
 * scale setting pass through to the page, and recycle releases the page.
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

final class OnePageSheet extends Sheet {
    private final Page page;

    /**
     * Rejecting null here means every method can call page directly.
     */
    public OnePageSheet(Page page) {
        if (page == null)
            throw new NullPointerException();
        this.page = page;
    }

    @Override
    public int getFirstPageNo() {
        return page.getPageNo();
    }

    @Override
    public int getPageColor(boolean isRight) {
        // Both sides of the sheet report the same background colour.
        return page.getBackgroundColor();
    }

    @Override
    public Index getIndexAt(PointF posNorm) {
        // The position is ignored, so every point maps to the page's own index.
        return page.getPageIndex();
    }

    @Override
    public String getPageLabel(int pageNo) {
        // Only this page's number has a label, so a sheet for page 7 answers null when asked for
        // page 8.
        return pageNo != page.getPageNo() ? null : page.getLabel();
    }

    @Override
    public void draw(Canvas canvas, boolean isRight, RenderingParameter parameter) {
        page.draw(canvas, parameter);
    }

    @Override
    public int getLastPageNo() {
        return page.getPageNo();
    }

    @Override
    public Path getPathAt(PointF posNorm) {
        return page.getSelectionPath(posNorm);
    }

    @Override
    public LinkTarget getLinkTargetAt(PointF posNorm) {
        return page.getLinkTargetAt(posNorm);
    }

    @Override
    public Size2D getSize() {
        return page.getSize();
    }

    @Override
    public RectF getBounds() {
        return page.getBounds();
    }

    @Override
    public TextAndIndex getTextAt(PointF posNorm) {
        return page.getTextAt(posNorm);
    }

    @Override
    public int[] getIndexesAt(PointF posNorm) {
        return page.getIndexesAt(posNorm);
    }

    @Override
    public int getHeight() {
        return page.getHeight();
    }

    @Override
    public Rect[] getRects() {
        // A new array holding one full-page rectangle is created on each call.
        return new Rect[] { page.getSize().toRect() };
    }

    @Override
    public Object getTag() {
        return page.getTag();
    }

    @Override
    public ScaleSetting getScaleSetting() {
        return page.getScaleSetting();
    }

    @Override
    public void recycle() {
        // Recycling the sheet releases the page it wraps.
        page.release();
    }
}
