/*
 * Besides forwarding, draw fills the whole canvas with the wrapped page's background colour unless
 * suppressDraw is set, in which case it leaves the canvas untouched. release passes through, so
 * releasing the wrapper releases the wrapped page.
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
 * Stands in for a page. It forwards the size, background colour, index and height to the wrapped
 * page, and returns nothing for hit tests, tag, scale setting and label.
 */
public final class DummyPage extends Page {
    private final Page page;
    private final boolean suppressDraw;

    public DummyPage(Page page, boolean suppressDraw) {
        // Rejecting null here means every forwarding method can use page directly.
        if (page == null)
            throw new NullPointerException();
        this.page = page;
        this.suppressDraw = suppressDraw;
    }

    @Override
    public int getPageNo() {
        return page.getPageNo();
    }

    @Override
    public Path getSelectionPath(PointF position) {
        return null;
    }

    @Override
    public void draw(Canvas canvas, RenderingParameter parameter) {
        if (!suppressDraw)
            GraphicsUtils.fillCanvas(canvas, page.getBackgroundColor());
    }

    @Override
    public LinkTarget getLinkTargetAt(PointF posNorm) {
        return null;
    }

    @Override
    public Size2D getSize() {
        return page.getSize();
    }

    @Override
    public TextAndIndex getTextAt(PointF posNorm) {
        return null;
    }

    @Override
    public RectF getBounds() {
        // Bounds are rebuilt from the wrapped page's size on each call instead of being taken from
        // its getBounds.
        return page.getSize().toRectF();
    }

    @Override
    public int[] getIndexesAt(PointF posNorm) {
        return null;
    }

    @Override
    public void release() {
        page.release();
    }

    @Override
    public int getBackgroundColor() {
        return page.getBackgroundColor();
    }

    @Override
    public Index getPageIndex() {
        return page.getPageIndex();
    }

    @Override
    public int getHeight() {
        return page.getHeight();
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public ScaleSetting getScaleSetting() {
        return null;
    }

    @Override
    public String getLabel() {
        return "";
    }
}
