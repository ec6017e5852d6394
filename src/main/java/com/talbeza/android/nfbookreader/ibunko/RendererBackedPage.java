/*
 * One page of an IBunkoBook, drawn and measured by the book's renderer using its 1-based page
 * number. Placement is derived in one chain, starting from the renderer's precomputed page type,
 * which is forced to SPREAD when the callback says so. That type becomes a logical side for the
 * sheet list and, through the Config reading direction, a physical side and alignment for drawing
 * and link lookup. Index lookups, labels and index text depend on the renderer being a
 * RendererAozora.
 */
package com.talbeza.android.nfbookreader.ibunko;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.android.nfbookreader.Renderer;
import com.talbeza.android.nfbookreader.Renderer.Align;
import com.talbeza.android.nfbookreader.Renderer.PageSideType;
import com.talbeza.android.nfbookreader.Renderer.PageType;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.aozora.RendererAozora;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.RenderingParameter;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;

import java.io.Serializable;

public final class RendererBackedPage extends Page {
    private final int pageIndex;
    private final IBunkoBook book;
    private final RendererBackedPage$Callback callback;

    public RendererBackedPage(int pageIndex, IBunkoBook book, RendererBackedPage$Callback callback) {
        // Both book and callback are required up front, because every placement query dereferences
        // them.
        if (book == null)
            throw new NullPointerException();
        if (callback == null)
            throw new NullPointerException();

        this.pageIndex = pageIndex;
        this.book = book;
        this.callback = callback;
    }

    @Override
    public final void draw(Canvas canvas, RenderingParameter params) {
        PageBitmap bitmap = params.bitmap;
        int pageIndex = this.pageIndex;
        Renderer.PageSideType pageSideType = getPageSideType();
        float scale = params.scale;
        RectF viewport = params.viewport;
        Renderer.Align align = getAlign();
        // Side and alignment are recomputed on every draw, so a changed reading direction or page
        // type shows on the next draw.
        book.renderer.drawPage(bitmap, pageIndex, pageSideType, scale, viewport, align);
    }

    @Override
    public final void release() {
    }

    @Override
    public final LinkTarget getLinkTargetAt(PointF p) {
        return book.renderer.
                getLinkTarget(pageIndex, p.x, p.y, getPageSideType(), getAlign());
    }

    @Override
    public final Path getSelectionPath(PointF p) {
        PreanalyzingRenderer.getSelectionPath();
        return null;
    }

    @Override
    public final TextAndIndex getTextAt(PointF p) {
        TextAndIndex result = PreanalyzingRenderer.getTextAndIndex();
        return result;
    }

    @Override
    public final int[] getIndexesAt(PointF point) {
        // Only a RendererAozora is asked, with the point truncated to int; any other renderer
        // makes this throw UnsupportedOperationException.
        if (!(book.renderer instanceof RendererAozora))
            throw new UnsupportedOperationException();
        return ((RendererAozora) book.renderer).getIndexesAt(pageIndex, (int) point.x, (int) point.y);
    }

    @Override
    public final String getLabel() {
        // Renderers other than RendererAozora give an empty label.
        return book.renderer instanceof RendererAozora ? ((RendererAozora) book.renderer).getPageText(pageIndex) : "";
    }

    @Override
    public final int getBackgroundColor() {
        return (book.renderer.getCurrentIndex());
    }

    @Override
    public final int getPageNo() {
        return pageIndex;
    }

    @Override
    public final Index getPageIndex() {
        Serializable id = book.fromPageNumber(pageIndex);
        String text;
        // Without a RendererAozora the index carries no text.
        if (!(book.renderer instanceof RendererAozora))
            text = null;
        else {
            int[] indexes = (int[]) id;
            RendererAozora ar = (RendererAozora) book.renderer;
            text = ar.getText(indexes[0]);
            if (text != null && text.length() >= indexes[1])
                text = text.substring(indexes[1]);
            else
                text = null;
        }
        return new Index(pageIndex, id, text);
    }

    @Override
    public final Size2D getSize() {
        Size2D pageSize;

        // A page the renderer already has reports its own size. Otherwise the renderer's size is
        // used, doubled in width for a spread when the renderer is not in two-page mode, e.g.
        // 600x800 becomes 1200x800.
        if (book.renderer.hasPage(pageIndex)) {
            pageSize = book.renderer.getPageSize(pageIndex);
        } else {
            int width = book.renderer.getWidth();
            int height = book.renderer.getHeight();
            if (!book.renderer.isTwoPage() && getPageType() == Renderer.PageType.SPREAD)
                pageSize = new Size2D(width * 2, height);
            else
                pageSize = new Size2D(width, height);
        }

        return pageSize;
    }

    @Override
    public final RectF getBounds() {
        return getSize().toRectF();
    }

    private Renderer.PageType getPageType() {
        int pageNo = pageIndex;
        // The callback's answer is passed as twoPage, so true forces SPREAD for any in-range page.
        boolean ftp = callback.isFirstPageAlone(pageNo);
        return book.renderer.getPageTypeAt(pageNo, ftp);
    }

    private static LogicalDirection toLogicalDirection(Renderer.PageType t) {
        // Null, and any type other than FORWARD or BACKWARD, maps to null.
        if (t == null)
            return null;
        switch (t) {
            case BACKWARD:
                return LogicalDirection.BACKWARD;
            case FORWARD:
                return LogicalDirection.FORWARD;
        }
        return null;
    }

    private Renderer.PageSideType getPageSideType() {
        // Two-page mode always draws as LEFT, before any page type is looked up.
        if (book.renderer.isTwoPage())
            return Renderer.PageSideType.LEFT;

        Renderer.PageType pt = getPageType();
        if (pt == Renderer.PageType.SPREAD)
            return Renderer.PageSideType.BOTH;

        // Forward and backward pages become LEFT or RIGHT through the Config reading direction; if
        // the mapping yields neither side, the result is null.
        PageProgressionDirection ppd = IBunkoBook.getPageProgressionDirection();
        LogicalDirection ld = toLogicalDirection(pt);
        PhysicalDirection pd = ppd.toPhysical(ld);
        switch (pd) {
            case LEFT:
                return Renderer.PageSideType.LEFT;
            case RIGHT:
                return Renderer.PageSideType.RIGHT;
        }
        return null;
    }

    /**
     * pageTypeをAlign型に変換します。
     *
     * @return pageTypeをAlign型に変換したもの。
     *         ただしrenderer.isTwoPageがtrueの場合と見開きの場合はCENTERを返すので注意が必要です。
     */
    private Renderer.Align getAlign() {
        if (book.renderer.isTwoPage())
            return Renderer.Align.CENTER;

        Renderer.PageType pt = getPageType();
        if (pt == Renderer.PageType.SPREAD)
            return Renderer.Align.CENTER;

        PageProgressionDirection ppd = IBunkoBook.getPageProgressionDirection();
        LogicalDirection ld = toLogicalDirection(pt);
        PhysicalDirection pd = ppd.toPhysical(ld);
        // Alignment mirrors the physical side: a page on the left aligns RIGHT, and a page on the
        // right aligns LEFT.
        switch (pd) {
            case LEFT:
                return Renderer.Align.RIGHT;
            case RIGHT:
                return Renderer.Align.LEFT;
        }
        return null;
    }

    public final LogicalPageSide getLogicalPageSide() {
        // Two-page mode counts as SPREAD, as do SPREAD and UNKNOWN page types.
        if (book.renderer.isTwoPage())
            return LogicalPageSide.SPREAD;
        Renderer.PageType pt = getPageType();
        switch (pt) {
            case FORWARD:
                return LogicalPageSide.RECTO;
            case BACKWARD:
                return LogicalPageSide.VERSO;
            case SPREAD:
            case UNKNOWN:
                return LogicalPageSide.SPREAD;
        }
        // Reached only for a PageType value not listed above.
        throw new AssertionError();
    }

    @Override
    public final Object getTag() {
        // Returns null until the renderer reports ready.
        return book.renderer.isReady() ? book.renderer.getPage(pageIndex) : null;
    }

    @Override
    public final int getHeight() {
        return IBunkoBook.getNoPageIndex();
    }

    @Override
    public final ScaleSetting getScaleSetting() {
        return PreanalyzingRenderer.getScaleSetting();
    }
}
