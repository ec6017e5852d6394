/*
 * Combines two pages into one side-by-side sheet. The verso and recto are kept in page order, and
 * leftPage and rightPage refer to the same two objects arranged by reading direction. In sheet
 * coordinates the right page starts at the left page's width. toRightPagePoint sends each point
 * query to the page that contains it and converts the point into that page's own coordinates.
 * draw() instead translates the canvas and moves the viewport for each page, and getPathAt shifts
 * the right page's path back into sheet coordinates.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;

/** 見開きレイアウト */
final class TwoPageSheet extends Sheet {
    /**
     * verso and recto are always non-null, and the recto's page number equals the verso's or is
     * one higher. leftPage and rightPage are aliases of these two objects, chosen by leftToRight.
     */
    private final Page verso;
    private final Page recto;
    private final Page leftPage;
    private final Page rightPage;

    /**
     * 2枚のPageの描画をまとめるSheet を作成する。
     *@param v verso 側の Page
     *@param r recto 側の Page（v とのページ番号の差は 0 か 1）
     *@param leftToRight trueなら上記 v が左側になるように配置する
     */
    public TwoPageSheet(Page v, Page r, boolean leftToRight) {
        if (v == null) {
            throw new NullPointerException("verso");
        }
        if (r == null) {
            throw new NullPointerException("recto");
        }
        // For example, verso 4 with recto 5 gives a delta of 1 and is accepted. Verso 4 with recto
        // 4 is also accepted. Verso 5 with recto 4 gives -1 and is rejected.
        int pageNoDelta = r.getPageNo() - v.getPageNo();
        if (pageNoDelta < 0 || 1 < pageNoDelta) {
            throw new IllegalArgumentException("verso page # = " + v.getPageNo() + ", recto page # = " + r.getPageNo());
        }
        verso = v;
        recto = r;
        if (leftToRight) {
            leftPage = verso;
            rightPage = recto;
        } else {
            leftPage = recto;
            rightPage = verso;
        }
    }

    /**
     * Draws one page shifted right by xOffset. The save/restore pair keeps the translation and
     * clip from leaking into the next page's drawing. When clipRect reports an empty clip, the
     * page is not drawn at all.
     */
    private static void drawPage(Canvas canvas, RenderingParameter rp, Page page, int xOffset) {
        int saveCount = canvas.save();
        canvas.translate((float)xOffset, 0);
        if (canvas.clipRect(page.getBounds())) { // offset分を平行移動した後なので、page.getBounds()の座標系で指定可
            Size2D pageSize = page.getSize();
            RenderingParameter rp2 = rp;
            if (rp.viewport != null) { // 描画領域が rp で指定されているので、このページの座標系に合わせて改めて指定する
                RectF newClipRect = new RectF(rp.viewport);
                float scale = rp.scale;
                // rp.viewport is in scaled sheet coordinates, so the unscaled offset is multiplied
                // by scale. For example, xOffset 600 at scale 2 moves the clip 1200 to the left.
                newClipRect.offset(-(float)xOffset*scale, 0);
                // Limits the shifted clip to this page's scaled area, so a page is only asked to
                // draw the part of the viewport that falls inside it.
                newClipRect.intersect(0, 0, scale * pageSize.getWidth(), scale * pageSize.getHeight());
                rp2 = new RenderingParameter(rp.bitmap, scale, newClipRect);
            }
            page.draw(canvas, rp2);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Converts a sheet point to right-page coordinates, or returns null for the left page. With a
     * left width of 600, x=700 becomes 100, x=600 becomes 0 and belongs to the right page, and
     * x=599 gives -1 and returns null.
     */
    private PointF toRightPagePoint(PointF pt) {
        int leftPageWidth = leftPage.getSize().getWidth();
        float rightPageX = pt.x - leftPageWidth;
        if (rightPageX < 0) {
            return null; // pt is in the left page.
        }
        return new PointF(rightPageX, pt.y);
    }

    //
    // methods for Sheet
    //

    @Override
    public final int getFirstPageNo() {
        return verso.getPageNo();
    }

    @Override
    public final int getLastPageNo() {
        return recto.getPageNo();
    }
    @Override
    public final ScaleSetting getScaleSetting() {
        return verso.getScaleSetting();
    }

    @Override
    public final int getPageColor(boolean isVerso) {
        // Chooses by position, not page order: true returns the left page's colour.
        return (isVerso ? leftPage : rightPage).getBackgroundColor();
    }

    @Override
    public final Index getIndexAt(PointF p) {
        // A null point means no position was given, so the verso's index is used.
        if (p == null) {
            return verso.getPageIndex();
        }
        return toRightPagePoint(p) == null ? leftPage.getPageIndex() : rightPage.getPageIndex();
    }

    @Override
    public final String getPageLabel(int pageNo) {
        // Concatenates the label of every page whose number matches. When both pages have the same
        // number, both labels appear together. When neither matches, the result is an empty
        // string.
        return (verso.getPageNo() == pageNo ? verso.getLabel() : "") +
               (recto.getPageNo() == pageNo ? recto.getLabel() : "");
    }

    @Override
    public final void draw(Canvas canvas, boolean reduceImageMemory, RenderingParameter rp) {
        int leftPageWidth = leftPage.getSize().getWidth();
        // The page with the lower number is always drawn first, whichever side it sits on.
        if (leftPage.getPageNo() <= rightPage.getPageNo()) {
            drawPage(canvas, rp, leftPage, 0);
            drawPage(canvas, rp, rightPage, leftPageWidth);
        } else {
            drawPage(canvas, rp, rightPage, leftPageWidth);
            drawPage(canvas, rp, leftPage, 0);
        }

        // draw a shadow between two pages
        if (reduceImageMemory) {
            // The shadow is drawn only when reduceImageMemory is true. A 2-pixel black line is
            // centred on the seam, and a 5-pixel gradient on each side darkens toward it to
            // half-opaque black. The height 1 << 16 (65536) is large enough to cover the sheet.
            // With a left width of 600, the line spans 599 to 601 and the gradients span 594 to
            // 599 and 601 to 606.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF000000);
            paint.setStyle(Paint.Style.FILL);
            Rect rect = new Rect(leftPageWidth - 1, 0, leftPageWidth + 1, 1 << 16);
            canvas.drawRect(rect, paint);

            int semiTransparentBlack = Color.argb(0x7f, 0, 0, 0);
            int transparentBlack = Color.argb(0, 0, 0, 0);
            rect.set(leftPageWidth - 6, 0, leftPageWidth - 1, 1 << 16);
            paint.setShader(new LinearGradient(rect.left,  rect.top,  rect.right,  rect.top,  transparentBlack, semiTransparentBlack, Shader.TileMode.CLAMP));
            canvas.drawRect(rect, paint);
            rect.set(leftPageWidth + 1, 0, leftPageWidth + 6, 1 << 16);
            paint.setShader(new LinearGradient(rect.left,  rect.top,  rect.right,  rect.top,  semiTransparentBlack, transparentBlack, Shader.TileMode.CLAMP));
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public final Path getPathAt(PointF p) {
        Path path;
        PointF rightPagePoint = toRightPagePoint(p);
        if (rightPagePoint == null) {
            path = leftPage.getSelectionPath(p);
        } else {
            Path rightPagePath = rightPage.getSelectionPath(rightPagePoint);
            if (rightPagePath == null) {
                path = null;
            } else {
                path = new Path();
                // The right page's path is offset by the left page's width and written into a new
                // Path, leaving the page's own path unshifted.
                rightPagePath.offset(leftPage.getSize().getWidth(), 0, path);
            }
        }
        return path;
    }

    @Override
    public final LinkTarget getLinkTargetAt(PointF p) {
        PointF rightPagePoint = toRightPagePoint(p);
        return rightPagePoint == null ? leftPage.getLinkTargetAt(p) : rightPage.getLinkTargetAt(rightPagePoint);
    }

    @Override
    public final Size2D getSize() {
        Size2D left = leftPage.getSize();
        Size2D right = rightPage.getSize();
        // For example, pages of 600x800 and 580x820 give a sheet of 1180x820.
        int width = left.getWidth() + right.getWidth();
        int height = Math.max(left.getHeight(), right.getHeight());
        return new Size2D(width, height);
    }

    @Override
    public final RectF getBounds() {
        RectF left = leftPage.getBounds();
        RectF right = rightPage.getBounds();
        // The right page's bounds are shifted by the left page's width before the union, so that
        // both rectangles are in sheet coordinates.
        RectF bounds = new RectF(right);
        bounds.offset(leftPage.getSize().getWidth(), 0);
        bounds.union(left);
        return bounds;
    }

    @Override
    public final TextAndIndex getTextAt(PointF p) {
        PointF rightPagePoint = toRightPagePoint(p);
        return rightPagePoint == null ? leftPage.getTextAt(p) : rightPage.getTextAt(rightPagePoint);
    }

    @Override
    public final int[] getIndexesAt(PointF p) {
        PointF rightPagePoint = toRightPagePoint(p);
        return rightPagePoint == null ? leftPage.getIndexesAt(p) : rightPage.getIndexesAt(rightPagePoint);
    }

    @Override
    public final Rect[] getRects() {
        // Always returns verso first and recto second. Whichever page is on the right is moved to
        // start at the other page's right edge. For example, with a 600-wide verso on the left,
        // the recto's rect starts at x=600.
        Rect vRect = verso.getSize().toRect();
        Rect rRect = recto.getSize().toRect();
        if (rightPage == verso) {
            vRect.offsetTo(rRect.right, rRect.top);
        } else {
            assert(rightPage == recto);
            rRect.offsetTo(vRect.right, vRect.top);
        }
        return new Rect[] { vRect, rRect };
    }

    @Override
    public final void recycle() {
        verso.release();
        recto.release();
    }

    @Override
    public final int getHeight() {
        // Height, tag and scale setting all come from the verso alone.
        return verso.getHeight();
    }

    @Override
    public final Object getTag() {
        return verso.getTag();
    }

}
