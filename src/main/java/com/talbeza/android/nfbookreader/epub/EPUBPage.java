/*
 * Wraps one EPUB page for the rendering layer. Drawing, hit-testing, labels and index lookups go
 * to a Callback, and a PageLayout matrix converts between screen coordinates and the layout's
 * coordinate space. A Builder checks its inputs and works out the logical side, the display side
 * and an optional loading image before the private constructor copies them. The layout stays null
 * until initLayout gets non-null bounds; until then drawing falls back to the loading image and
 * the size comes from the chapter's view size. EPUBSheetFactory sets hasPairedPage, which picks
 * the drop shadow together with the chapter's spread source and the physical side.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSpread;
import com.talbeza.util.epub.ViewportProperties;

/**
 * 電子書籍の1ページ分の内容をコールバックを介して描画し、その描画内容を提供するクラス
 */
final class EPUBPage extends Page {
    /**
     * このページの論理的な位置（右ページ／左ページ）
     */
    private final LogicalPageSide logicalSide;

    /**
     * このページが属する章のレイアウト情報
     */
    private final ChapterLayout chapterLayout;

    /** このページのページ番号 */
    private final int pageIndex;

    /**
     * このページの配置情報。レイアウトが決まるまではnull。
     * スレッド間で参照されるためvolatileとしてある。
     */
    private volatile PageLayout layout;

    /**
     * Handles every content operation; the page itself only maps coordinates and picks fallbacks
     * around these calls.
     */
    private final EPUBPage.Callback callback;

    /**
     * Side given to the builder; used for the layout, the loading image and the choice of drop
     * shadow.
     */
    private final PhysicalPageSide physicalSide;
    /**
     * Side adjusted by the chapter layout for the progression direction; only passed to
     * Callback.drawPage.
     */
    private final PhysicalPageSide displaySide;
    /**
     * Written by EPUBSheetFactory before a sheet is created and false until then, so a page with a
     * spread source gets the single-page shadow by default.
     */
    private boolean hasPairedPage;
    /**
     * Null when the builder had no loadingImageBuilder; draw then leaves only the background when
     * content cannot be drawn.
     */
    private final LoadingImage loadingImage;
    private final DropShadowSet dropShadows;

    /**
     * The compute and build methods read the builder's own fields, so chapterLayout and
     * physicalSide have already passed build's null checks when they run.
     */
    private EPUBPage(EPUBPage.Builder builder) {
        callback = builder.callback;
        pageIndex = builder.pageIndex;
        physicalSide = builder.physicalSide;
        logicalSide = builder.computeLogicalSide();
        chapterLayout = builder.chapterLayout;
        displaySide = builder.computePhysicalSide();
        loadingImage = builder.buildLoadingImage();
        dropShadows = builder.dropShadows;
    }

    @Override
    public final int getPageNo() {
        return pageIndex;
    }

    // 画面上の点をレイアウト内の座標に変換する。ページ外ならnull
    private PointF toLayoutPoint(PointF point) {
        // Without a layout there is no mapping, so every screen point counts as outside the page.
        if (!hasLayout()) {
            return null;
        }
        // The test uses the mapped bounds in screen space and floors the coordinates first; e.g.
        // (-0.5, 3.2) is tested as (-1, 3) and falls outside a rect that starts at 0.
        if (!layout.getMappedBounds().contains((int)Math.floor(point.x), (int)Math.floor(point.y))) {
            return null;
        }
        float[] pointArray = new float[2];
        pointArray[0] = point.x;
        pointArray[1] = point.y;
        // The inverse matrix takes the screen point into the layout space the callback works in.
        layout.getInverseMatrix().mapPoints(pointArray);
        return new PointF(pointArray[0], pointArray[1]);
    }

    /**
     * 指定された点の座標に対応する選択範囲を表現するPathを返す。
     * 該当するものがない場合はnull。
     */
    @Override
    public final Path getSelectionPath(PointF point) {
        PointF ptInCHDocSpace = toLayoutPoint(point);
        Path selectPath = null;
        if (ptInCHDocSpace != null) {
            // The callback returns the path in layout space; transforming it in place by the
            // forward matrix brings it back to screen coordinates.
            selectPath = callback.getHighlightPath(ptInCHDocSpace);
            if (selectPath != null) {
                selectPath.transform(layout.getMatrix());
            }
        }
        return selectPath;
    }

    private boolean hasLayout() {
        // Asking the callback loads the summary, which sets the layout of a page built without one.
        return layout != null || callback.isReady() && layout != null;
    }

    /**
     * Returns false when there is no layout or the callback could not draw, which lets draw fall
     * back to the loading image.
     */
    private boolean drawContent(Canvas canvas) {
        // Saving here and restoring in finally undoes the clips and the matrix on every exit,
        // including the early return.
        int state = canvas.save();
        try {
            if (!hasLayout()) {
                return false;
            }
            // The first clip is in screen space; after concat the second clip is in layout space,
            // so content is confined to both the page rect and the layout bounds.
            canvas.clipRect(layout.getRect());
            canvas.concat(layout.getMatrix());
            canvas.clipRect(layout.getBounds());
            return callback.drawLayout(canvas);
        } finally {
            canvas.restoreToCount(state);
        }
    }

    @Override
    public final void draw(Canvas canvas,
            com.talbeza.android.nfbookreader.rendering.RenderingParameter extraRenderingParameter) {
        // 背景を塗りつぶす
        GraphicsUtils.fillCanvas(canvas, getBackgroundColor());

        // The shadow and the dynamic elements are drawn only after the content is drawn, because
        // both use the layout.
        if (drawContent(canvas)) {
            selectDropShadow().draw(canvas, layout.getMappedBounds());

            // 本文の描画後、このページに乗る動的な要素を描画する
            callback.drawPage(canvas, pageIndex, displaySide);
            return;
        }

        // 本文を描画できなかった場合はloadingImageを描画する
        if (loadingImage != null) {
            // The clip keeps the loading image's full-clip background colour inside the page area;
            // an empty clip skips the image altogether.
            RectF size = getSize().toRectF();
            int oldLoadingCanvasState = canvas.save();
            if (canvas.clipRect(size)) {
                loadingImage.draw(canvas);
            }
            canvas.restoreToCount(oldLoadingCanvasState);
            // This shadow is still drawn when the clip was empty, and it surrounds the page size
            // rather than the mapped bounds.
            selectDropShadow().draw(canvas, size);
        }
    }

    public final boolean containsPoint(int x, int y) {
        // Reading the volatile field once keeps the null check and the call on the same layout
        // object.
        PageLayout layout = this.layout;
        return layout != null && layout.containsPoint(x, y);
    }

    /**
     * Only selectDropShadow reads this, so it must be set before draw or getBounds for the paired
     * shadows to apply.
     */
    public final void setHasPairedPage(boolean hasPairedPage) {
        this.hasPairedPage = hasPairedPage;
    }

    // 指定された点にあるリンク先を返す。該当するものがない場合はnull
    @Override
    public final LinkTarget getLinkTargetAt(PointF point) {
        // Points outside the mapped bounds, and any point before a layout exists, give null
        // without asking the callback.
        PointF ptInCHDocSpace = toLayoutPoint(point);
        return ptInCHDocSpace == null ? null : callback.getLinkTarget(ptInCHDocSpace);
    }

    public final LogicalPageSide getLogicalSide() {
        return logicalSide;
    }

    @Override
    public final TextAndIndex getTextAt(PointF indexPoint) {
        // No text lookup is done here; the result is always null.
        return null;
    }

    @Override
    public final int[] getIndexesAt(PointF start) {
        // Every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void release() {
        callback.onDetached();
    }

    // ページのサイズを返す。
    @Override
    public final Size2D getSize() {
        // Before a layout exists the chapter's view size is returned, so callers get a size while
        // the page is still loading.
        return hasLayout() ? layout.getSize() : chapterLayout.getViewSize();
    }

    // コールバックから得た値を返す。0の場合は-1を返す。
    @Override
    public final int getBackgroundColor() {
        // Only zero is remapped; e.g. 0 gives -1, while any other value such as 0xFF000000 is
        // returned unchanged.
        int oldValue = callback.getSpreadIndex();
        return (oldValue == 0) ? -1 : oldValue;
    }

    @Override
    public final Index getPageIndex() {
        // The bounds stay null when no layout is set, so the callback receives a null rect in that
        // case.
        PageLayout layout = this.layout;
        Rect bounds = null;

        if (layout != null) {
            bounds = layout.getBounds();
        }

        Index ret = callback.getIndex(bounds);

        // Overwrites the position of the Index returned by the callback with this page's number.
        ret.position = pageIndex;

        return ret;
    }

    // 横向きなら0、縦向きなら1、それ以外は見開き指定なら0、そうでなければ-1を返す。
    @Override
    public final int getHeight() {
        // ret starts at 0, so LANDSCAPE and a DOUBLE spread both return it unchanged.
        int ret = 0;

        SpreadLayoutSpec spec = chapterLayout.getSpreadLayoutSpec();

        switch (spec.getDeviceOrientation()) {
        case LANDSCAPE:
            break;
        case PORTRAIT:
            ret = 1;
            break;
        default:
            if (spec.getPageSpread() != SpreadLayoutSpec$PageSpread.DOUBLE) {
                ret = -1;
            }
            break;
        }

        return ret;
    }

    /**
     * @return このページが含まれる章から得たタグ。条件に合わない場合はnull
     */
    @Override
    public final Object getTag() {
        // The chapter is returned only when pageViewType is null and either singleSheet is true or
        // keepSpacing is false; e.g. singleSheet false with keepSpacing true gives null.
        PaginationParameter param = chapterLayout.getPaginationParameter();
        return ((param.pageViewType != null || !param.singleSheet && param.keepSpacing
                ) ? null : chapterLayout.getChapter());
    }

    @Override
    public final ScaleSetting getScaleSetting() {
        ScaleSetting setting = null;
        ViewportProperties viewport =
                chapterLayout.getSpreadLayoutSpec().getViewport();
        // A spread spec without a viewport yields no scale setting.
        if (viewport == null) {
            setting = null;
        } else {
            // The viewport's scale values are narrowed to float; userScalable stays a Boolean
            // object.
            float initialScale = (float) viewport.getInitialScale();
            float minimumScale = (float) viewport.getMinimumScale();
            float maximumScale = (float) viewport.getMaximumScale();
            Boolean userScalable = viewport.getUserScalable();
            setting = new ScaleSetting(initialScale, minimumScale, maximumScale, userScalable);
        }
        return setting;
    }

    @Override
    public final String getLabel() {
        PageLayout layout = this.layout;
        // レイアウト情報がない場合
        if (layout == null) {
            return "";
        }
        // These bounds are in layout space, the space drawContent clips to after applying the
        // matrix.
        Rect rect = layout.getBounds();
        String label = callback.getTextForRect(rect);
        // A null label from the callback becomes an empty string.
        label = (label != null) ? label : "";
        return label;
    }

    /**
     * 見開きの状態とページの位置に応じたドロップシャドウを返す。
     */
    private DropShadow selectDropShadow() {
        // Without a spread source there is never a shadow; with one, an unpaired page gets the
        // single-page shadow and a paired page chooses by its physical side, where SPREAD also
        // takes the single-page shadow.
        if (!chapterLayout.hasSpreadSource()) {
            return dropShadows.noShadow;
        } else if (!hasPairedPage) {
            return dropShadows.singlePageShadow;
        } else {
            switch (physicalSide) {
            case LEFT:
                return dropShadows.doubleLeftShadow;
            case RIGHT:
                return dropShadows.doubleRightShadow;
            case SPREAD:
                return dropShadows.singlePageShadow;
            default:
                throw new AssertionError();
            }
        }
    }

    @Override
    public final RectF getBounds() {
        // Uses the same shadow choice as draw, so the bounds cover the page size plus the area
        // that shadow paints.
        DropShadow shadow = selectDropShadow();
        RectF bounds = getSize().toRectF();
        shadow.expandByShadows(bounds);
        return bounds;
    }

    public final void initLayout(Rect bounds) {
        // Only the first non-null bounds take effect; later calls and null bounds leave the layout
        // as it is.
        if (bounds != null && layout == null) {
            layout = new PageLayout(chapterLayout, bounds, physicalSide, false);
        }
    }

    /**********************************************/
    public static final class Builder {
        public EPUBPage.Callback callback;
        public ChapterLayout chapterLayout;
        public int pageIndex;
        public PageProgressionDirection progressionDirection;
        public PhysicalPageSide physicalSide;
        public LoadingImage.Builder loadingImageBuilder;
        public DropShadowSet dropShadows;

        /**
         * physicalSide, chapterLayout and dropShadows are required; a missing one throws
         * NullPointerException before any page is constructed.
         */
        public final EPUBPage build() {
            if (physicalSide == null) {
                throw new NullPointerException();
            } else if (chapterLayout == null) {
                throw new NullPointerException();
            } else if (dropShadows == null) {
                throw new NullPointerException();
            }
            return new EPUBPage(this);
        }

        public final LogicalPageSide computeLogicalSide() {
            // The logical side depends on progressionDirection as well as on the physical side.
            return physicalSide.toLogicalSide(progressionDirection);
        }

        public final PhysicalPageSide computePhysicalSide() {
            return chapterLayout.adjustPhysicalSide(physicalSide, progressionDirection);
        }

        /**
         * Overwrites the chapter layout and side on the supplied builder so the placeholder is
         * laid out like this page; with no builder there is no loading image.
         */
        public final LoadingImage buildLoadingImage() {
            if (loadingImageBuilder == null) {
                return null;
            }
            loadingImageBuilder.chapterLayout = chapterLayout;
            loadingImageBuilder.physicalSide = physicalSide;
            return loadingImageBuilder.build();
        }

    }

    // ページの描画などでコールされるコールバック。
    public interface Callback {
        // レイアウト済みの本文を描画する。描画できた場合はtrueを返す。
        boolean drawLayout(Canvas canvas);

        /**
         * Called after the content and the shadow, with the display side rather than the builder's
         * side.
         */
        void drawPage(Canvas canvas, int pageIndex, PhysicalPageSide physicalSide);

        // ページが解放されたときにコールされる。
        void onDetached();

        /**
         * @return レイアウトの準備ができていればtrue
         */
        boolean isReady();

        /**
         * Its value becomes the page background colour, and 0 is read as -1.
         */
        int getSpreadIndex();

        /**
         * @return 指定位置に対応する選択範囲のPath
         */
        Path getHighlightPath(PointF ptInCHDocSpace);

        /**
         * Receives a point that has already been mapped into layout space.
         */
        LinkTarget getLinkTarget(PointF startPoint);

        /**
         * 指定範囲に対応するIndexを返す
         */
        Index getIndex(Rect rect);

        /**
         * Receives the layout bounds; a null result becomes an empty label.
         */
        String getTextForRect(Rect rect);
    }
}
