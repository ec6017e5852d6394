package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionLayout;
import com.talbeza.util.epub.ViewportProperties;

/**
 * Contains the rendering parameter of an EPUB {@link Chapter}, a webpage corresponding to one EPUB chapter.
 * Instances should be immutable wherever practical.
 * They should be considered read-only from clients.
 */
final class ChapterLayout {
    /**
     * If the size of the viewing area (e.g., WebView) is larger than this in both directions, it is considered valid.
     */
    private static final int MINIMUM_VALID_VIEW_HEIGHT = 60;
    private static final int MINIMUM_VALID_VIEW_WIDTH = 20;

    /**
     * The horizontal and vertical padding of the content rect inside the view rect.
     * This is meaningful only if {@link #insetEnabled} is true.
     */
    private static final int INSET_HORIZONTAL = 10;
    private static final int INSET_VERTICAL = 30;

    private final PaginationParameter paginationParameter;
    private final Chapter chapter;
    private final SpreadLayoutSpec spreadLayoutSpec;
    private final SpreadLayoutSpec$PageSide requestedPageSide; // may be null
    private final boolean textReflowable;
    private final boolean spreadEnabled;
    private final boolean insetEnabled;
    private final boolean insetApplied;
    private final boolean hasSpreadSource;
    private final Size2D viewSize;
    private final Rect contentRect;
    private final Rect marginRect;
    private final RenderingParameter renderingParameter;
    private final PhysicalPageSide physicalPageSide;

    /**
     * Determines the rendering parameter based on the specified pagination and the chapter to be displayed.
     * @param paginationParameter the pagination parameter.
     * @param chapter the chapter to be displayed.
     * @param pageSide specifies {@link SpreadLayoutSpec$PageSide#LEFT} or {@link SpreadLayoutSpec$PageSide#RIGHT}
     *                 if this chapter is a portion of a spread,
     *                 or null if it isn't an element of a spread or its position in a spread is determined by
     *                 the chapter or {@code paginationParameter.pageSide}.
     */
    public ChapterLayout(PaginationParameter paginationParameter, Chapter chapter,
                         SpreadLayoutSpec$PageSide pageSide) {
        // Both arguments are checked before any field is set, so a null fails fast instead of
        // surfacing later in resolvePageSide() or the spread decision.
        if (paginationParameter == null) {
            throw new NullPointerException();
        }
        if (chapter == null) {
            throw new NullPointerException();
        }
        this.paginationParameter = paginationParameter;
        this.chapter = chapter;
        this.spreadLayoutSpec = chapter.getSpreadLayoutSpec();
        // Must be assigned before the spread decision below, because resolvePageSide() reads this
        // field and the chapter.
        this.requestedPageSide = pageSide;

        // If reflowable, the page is text-reflowable unless the HTML document is of an image
        this.textReflowable = (paginationParameter.layoutMode == BookEPUB$LayoutMode.REFLOWABLE
                && spreadLayoutSpec.getRenditionLayout() == SpreadLayoutSpec$RenditionLayout.REFLOWABLE
                && !chapter.getIdRef().startsWith("image/"));

        // Automatically determine whether to display multiple pages in the viewing area in parallel.
        boolean spreadEnabled;
        // A CENTER page always ends with spreadEnabled false. The physical-side switch below
        // relies on this and never sees CENTER.
        if (resolvePageSide() == SpreadLayoutSpec$PageSide.CENTER) {
            // A centered page never displays multiple pages in parallel
            spreadEnabled = false;
        } else if (this.paginationParameter.pageViewType != null) {
            // A spread specified by PageViewType is displayed without modification
            spreadEnabled = this.paginationParameter.pageViewType.doublePage;
        } else if (this.paginationParameter.singleSheet) {
            spreadEnabled = false;
        } else if (this.paginationParameter.keepSpacing) {
            spreadEnabled = false;
        } else {
            // Reached only when nothing forces a choice. Any rendition-spread value not listed
            // throws AssertionError rather than picking a default.
            switch (spreadLayoutSpec.getRenditionSpread()) {
                case NONE:
                case PORTRAIT:
                    spreadEnabled = false;
                    break;
                case AUTO:
                case BOTH:
                case LANDSCAPE:
                    spreadEnabled = true;
                    break;
                default:
                    throw new AssertionError();
            }
        }
        this.spreadEnabled = spreadEnabled;

        // Determine whether to shrink the viewing area so that the text touches none of the view's edges
        boolean insetEnabled;
        if (!this.paginationParameter.fitToWidth) {
            insetEnabled = false;
        } else {
            switch (spreadLayoutSpec.getRenditionLayout()) {
                case REFLOWABLE:
                    insetEnabled = true;
                    break;
                case PREPAGINATED:
                    insetEnabled = false;
                    break;
                default:
                    throw new AssertionError();
            }
        }
        // Must be set before insetRect() is called, because insetRect() reads this field.
        this.insetEnabled = insetEnabled;

        // insetApplied affects marginRect
        this.insetApplied = this.insetEnabled;

        this.hasSpreadSource = (this.paginationParameter.pageViewType != null);
        this.viewSize = computeViewSize(this.spreadEnabled);
        this.contentRect = insetRect(this.viewSize);
        // The margin strip spans the content rect's width and is INSET_VERTICAL tall from the top
        // edge. For a 400x600 view, contentRect is (10,30,390,570) and marginRect is
        // (10,0,390,30).
        this.marginRect = !insetApplied ? null
                : new Rect(contentRect.left, 0, contentRect.right, INSET_VERTICAL);

        // Compute 'ideal view size' which determines the viewport meta parameters
        String url = chapter.getConvertedUri().toString();
        String mimeType = chapter.getIdRef();
        // SVG is not counted as an image here, so it gets the view-sized defaults like an HTML
        // document.
        final boolean isImage = (mimeType.startsWith("image/") && !mimeType.contentEquals("image/svg+xml"));
        // -1 and -2 stand for the width and the height of the view rect (see resolveDimension())
        int sourceViewWidth = (!isImage ? -1 : 1);
        int sourceViewHeight = (!isImage ? -2 : 1);
        ViewportProperties viewport = spreadLayoutSpec.getViewport();
        if (viewport != null) {
            double d;
            if (!Double.isNaN(d = viewport.getWidth())) {
                // The cast truncates toward zero, so 359.9 becomes 359.
                sourceViewWidth = (int) d;
            }
            if (!Double.isNaN(d = viewport.getHeight())) {
                sourceViewHeight = (int) d;
            }
        }
        // If a page is displayed in the center of a spread, and the spread might be split,
        // the reference view rect (for resolving the view width and height) is 'contentRect' computed for spread.
        // Width based on a viewport ignores the spread-ness.
        final Rect sourceViewRect;
        // A spread-sized rect is used only for a non-spread CENTER page outside single-sheet mode.
        // Every other case uses this layout's own content rect.
        if (this.paginationParameter.singleSheet || spreadEnabled
                || this.resolvePageSide() != SpreadLayoutSpec$PageSide.CENTER) {
            sourceViewRect = this.contentRect;
        } else {
            Size2D viewSizeOnSpread = computeViewSize(true);
            Rect contentRectOnSpread = insetRect(viewSizeOnSpread);
            sourceViewRect = contentRectOnSpread;
        }
        sourceViewWidth = resolveDimension(sourceViewWidth, sourceViewRect);
        sourceViewHeight = resolveDimension(sourceViewHeight, sourceViewRect);
        Size2D sourceViewSize = new Size2D(sourceViewWidth, sourceViewHeight);

        this.renderingParameter = new RenderingParameter(
                url,
                sourceViewSize,
                this.textReflowable,
                this.paginationParameter.fontSizePercent,
                this.paginationParameter.fontFace);

        // Determine physical page side
        PhysicalPageSide physicalPageSide;
        if (!this.spreadEnabled) {
            physicalPageSide = PhysicalPageSide.SPREAD;
        } else {
            // Only DEFAULT, LEFT and RIGHT can occur here, since CENTER disabled the spread above.
            // DEFAULT leaves the side null, to be settled later, e.g. by adjustPhysicalSide().
            switch (this.resolvePageSide()) {
                case DEFAULT:
                    physicalPageSide = null;
                    break;
                case LEFT:
                    physicalPageSide = PhysicalPageSide.LEFT;
                    break;
                case RIGHT:
                    physicalPageSide = PhysicalPageSide.RIGHT;
                    break;
                default:
                    throw new AssertionError();
            }
        }
        this.physicalPageSide = physicalPageSide;
    }

    /**
     * Decodes the placeholders chosen in the constructor: -2 becomes the rect's height, -1 its
     * width. Any other value, including 0 or other negatives, is returned as is.
     */
    private static int resolveDimension(int length, Rect viewRect) {
        switch (length) {
            case -2:
                return viewRect.height();
            case -1:
                return viewRect.width();
            default:
                return length;
        }
    }

    private Rect insetRect(Size2D viewSize) {
        // Rect.inset shrinks each side, so an enabled inset makes a 400x600 view 380x540.
        Rect r = viewSize.toRect();
        if (insetEnabled) {
            r.inset(INSET_HORIZONTAL, INSET_VERTICAL);
        }
        return r;
    }

    private Size2D computeViewSize(boolean spread) {
        final PaginationParameter pp = paginationParameter;
        // Only the width depends on spread; the height is always sheetHeight.
        int width = (spread ? pp.sheetWidth : pp.getFullSheetWidth());
        return new Size2D(width, pp.sheetHeight);
    }

    /**
     * Both limits are strict, so a 20-pixel width or a 60-pixel height is already invalid.
     */
    public static boolean isSizeValid(int width, int height) {
        return (width > MINIMUM_VALID_VIEW_WIDTH && height > MINIMUM_VALID_VIEW_HEIGHT);
    }

    /**
     * Precedence is the explicit request, then the chapter's own side, then the pagination
     * parameter. The result can still be DEFAULT or null if the pagination parameter holds one.
     */
    private SpreadLayoutSpec$PageSide resolvePageSide() {
        if (requestedPageSide != null) {
            return requestedPageSide;
        } else {
            // The side stored in the chapter takes precedence over the pagination parameter
            SpreadLayoutSpec$PageSide pageSide = chapter.getSpreadLayoutSpec().getPageSide();
            if (pageSide == SpreadLayoutSpec$PageSide.DEFAULT) {
                // The chapter doesn't have a specific information
                pageSide = paginationParameter.pageSide;
            }
            return pageSide;
        }
    }

    /**
     * Returns the {@link PaginationParameter} from which this instance is created.
     */
    public final PaginationParameter getPaginationParameter() {
        return paginationParameter;
    }

    /**
     * @param followSide the side of adjacent chapters to be followed
     *                   for determining the side in which this chapter should be placed
     */
    public final PhysicalPageSide adjustPhysicalSide(PhysicalPageSide followSide,
                                                     PageProgressionDirection ppd) {
        // A spread follows the neighbour's side, and a non-spread page outside single-sheet mode
        // is always LEFT. Only the single-sheet case reads ppd; a null ppd there throws
        // NullPointerException from the switch.
        final PhysicalPageSide result;
        if (this.spreadEnabled) {
            result = followSide;
        } else if (!this.paginationParameter.singleSheet) {
            result = PhysicalPageSide.LEFT;
        } else {
            // A single-sheet page appearing in a non-spread must always be the right-hand side page
            // when the page progression is L->R.
            // The reverse must hold when the page progression is R->L.
            switch (ppd) {
                case LEFT_TO_RIGHT:
                case TOP_TO_BOTTOM:
                    result = PhysicalPageSide.RIGHT;
                    break;
                case RIGHT_TO_LEFT:
                    result = PhysicalPageSide.LEFT;
                    break;
                default:
                    throw new AssertionError();
            }
        }
        return result;
    }

    public final Rect[] splitRects(WebViewController.RenderingSummary summary) {
        RenderingParameter renderingParameter = this.renderingParameter;

        // the size and positions of spread portions
        Rect[] splitRects;
        switch (summary.paginationType) {
            case NONE: {
                // Without pagination, return the viewport size if it is known, or else the content rect itself
                WebView.ViewportData vp = summary.viewportData;
                Rect r = summary.contentRect;
                // The viewport replaces the content rect only when both of its dimensions are
                // positive.
                if (vp != null && vp.width > 0 && vp.height > 0) r = new Rect(0, 0, vp.width, vp.height);
                splitRects = new Rect[]{ r };
                break;
            }
            case TOP_TO_BOTTOM: {
                Rect r = summary.contentRect;
                int pageHeight = renderingParameter.height;
                // Ceiling division: 1000 px of content with 480-px pages gives 3 pages. A
                // zero-height content rect gives an empty array, and a zero page height throws
                // ArithmeticException.
                int pageCount = (r.height() + pageHeight-1) / pageHeight;
                splitRects = new Rect[pageCount];
                for (int i = 0; i < pageCount; i++) {
                    // Pages are stacked downward from the content top. The last rect may extend
                    // past the content bottom.
                    int top = r.top + pageHeight*i;
                    splitRects[i] = new Rect(0, top, renderingParameter.width, top + pageHeight);
                }
                break;
            }
            case RIGHT_TO_LEFT: {
                Rect r = summary.contentRect;
                int pageWidth = renderingParameter.width;
                int pageCount = (r.width() + pageWidth-1) / pageWidth;
                splitRects = new Rect[pageCount];
                for (int i = 0; i < pageCount; i++) {
                    // Pages run from the right edge leftward, so index 0 is the rightmost. With
                    // right=1000 and width 400, the rects are [600,1000], [200,600] and
                    // [-200,200].
                    int right = r.right - pageWidth*i;
                    splitRects[i] = new Rect(right - pageWidth, 0, right, renderingParameter.height);
                }
                break;
            }
            // Any other pagination type has no split rule and throws.
            default:
                throw new AssertionError();
        }
        return splitRects;
    }

    /**
     * Returns the associated EPUB chapter.
     */
    public final Chapter getChapter() {
        return chapter;
    }

    /**
     * Returns the layout specification of the associated EPUB chapter.
     */
    public final SpreadLayoutSpec getSpreadLayoutSpec() {
        return spreadLayoutSpec;
    }

    /**
     * Returns whether the associated EPUB chapter is text-reflowable.
     */
    public final boolean isTextReflowable() {
        return textReflowable;
    }

    /**
     * Returns true if this chapter wants to be displayed as a spread.
     */
    public final boolean isSpreadEnabled() {
        return spreadEnabled;
    }

    /**
     * Returns true if the viewing area is shrunk so that text touches neither the left nor the right end.
     */
    public final boolean isInsetApplied() {
        return insetApplied;
    }

    /**
     * Returns true if the pagination parameter explicitly specifies the page view type of this chapter.
     */
    public final boolean hasSpreadSource() {
        return hasSpreadSource;
    }

    /**
     * Returns the size of the viewing area.
     */
    public final Size2D getViewSize() {
        return viewSize;
    }

    /**
     * Returns a rectangle to which contents are fitted.
     * The returned (shared) object must not be modified.
     */
    public final Rect getContentRect() {
        return contentRect;
    }

    /**
     * Returns the top margin strip spanning the width of the content rect.
     * The returned (shared) object must not be modified.
     * Returns null if insetApplied is false.
     */
    public final Rect getMarginRect() {
        return marginRect;
    }

    /**
     * Returns the rendering parameter information of this chapter.
     */
    public final RenderingParameter getRenderingParameter() {
        return renderingParameter;
    }

    /**
     * If this chapter is an element of a spread, determines the side in which it should be placed.
     */
    public final PhysicalPageSide getPhysicalPageSide() {
        return physicalPageSide;
    }
}
