/*
 * Renders PDF pages through the AndrJFPDFEMB library and resolves taps to link targets. The
 * library calls take no document handle, so they act on whatever document and page were last
 * opened and loaded. open opens the file and reads the page count. loadPage selects and parses a
 * 1-based page, caching the last loaded and parsed index. getDocumentSize, findLinkAt and
 * renderPage then work on that page. drawPage and getLinkTarget both place the page with
 * computePageRect from the current width, height, two-page mode and synthetic-spread setting, and
 * measurePage, createPageBitmap, getLinkTarget and drawPage hold the inherited lock while they
 * load and use a page.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;
import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB.Bookmark;
import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.Renderer;
import com.talbeza.android.nfbookreader.Renderer.Align;
import com.talbeza.android.nfbookreader.Renderer.PageSideType;
import com.talbeza.android.nfbookreader.Renderer.PageType;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.ibunko.PreanalyzingRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Rendering class for PDF(.pdf)
 * 
 * 
 */
public final class RendererPdf extends PreanalyzingRenderer {
    private final BookPdf book;
    private String fileName = "(unknown)";
    private String docAuthor = "(unknown)";
    private String filePath;
    /**
     * Read by resolvePageType: when true, page 0 is typed SPREAD rather than BACKWARD.
     */
    private boolean firstPageSpread = true;
    /**
     * Multiplier in renderPage's buffer size; set to 1 here and otherwise only halved there after
     * an allocation failure, never below 1.
     */
    private int sampleRate;
    static int counter = 0;
    /**
     * 0-based indexes of the page last loaded and last parsed, -1 meaning none; reloadAndRender
     * resets both so loadPage cannot skip the library calls for a reopened document.
     */
    private int loadedPage = -1;
    private int parsedPage = -1;
    /**
     * Value of twoPage when loadedPage was loaded; if twoPage changes, loadPage reloads even the
     * same index.
     */
    private boolean loadedHorizontal = true;
    /**
     * Grown on demand in renderPage and kept for later calls, so it is reallocated only when a
     * wider area is drawn.
     */
    private int[] pixelBuffer;
    /**
     * Chosen once from the screen area and passed to the library both here and on every reload.
     */
    private final int memoryLimit;

    /**
     * This method initialize a renderer.
     * 
     * @param context an application context
     * @param book a book to read
     */
    public RendererPdf(Context context, BookPdf book) {
        this.book = book;
        // Width and height stay 0 until setSize; drawPage refuses to draw while either is not
        // positive.
        this.width = 0;
        this.height = 0;
        this.sampleRate = 1;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // screens of full HD size and above get the larger memory limit.
        if (metrics.heightPixels * metrics.widthPixels < 2073600) {
            memoryLimit = 0x2000000;
        }
        else {
            memoryLimit = 0xa000000;
        }
        AndrJFPDFEMB.a(context
                .getApplicationInfo().dataDir, memoryLimit);
    }

    private int reloadAndRender(String path, int page, Rect boundsRect,
            RectF rectF) {
        // Recovery path for code 1 from CreatDIB or StartRenderPage in renderPage: the whole
        // document is closed and reopened from path, then the page is loaded and parsed again.
        closeDocument();
        // The caches must be cleared because the reopened document has no page loaded; otherwise
        // loadPage would see the same index and skip LoadPage and StartParsePage.
        this.loadedPage = -1;
        this.parsedPage = -1;
        System.gc();
        AndrJFPDFEMB.a(null, memoryLimit);
        openDocument(path);
        int result = loadPage(page, true);
        if (result != 0) {
            Log.error(
                    "[PDF-ERROR] LoadPDFPage is failded (InRecreateDIB) : page = %d code = %d",
                    new Object[] {
                            page, result
                    });
        } else {
            // Repeats the two steps renderPage took before failing, now on the reopened page, and
            // returns the CreatDIB code.
            AndrJFPDFEMB.a(rectF);
            result = AndrJFPDFEMB.CreatDIB(boundsRect.width(),
                    boundsRect.height());
            if (result != 0) {
                Log.error(
                        "[PDF-ERROR] CreateDIB is failed (InRecreateDIB) : page = %d code = %d",
                        new Object[] {
                                page, result
                        });
            }
        }
        return result;
    }

    /**
     * 描画を行う。.
     * 
     * @param bitmap Bitmap
     * @param page page number(1 origin)
     * @param boundsRect draw area
     * @param rectF Rect
     * @return 処理結果を返す。
     */
    private int renderPage(Bitmap bitmap, int page, Rect boundsRect, RectF rectF) {
        // Code 1 from CreatDIB triggers one reload; any other non-zero code is logged and returned
        // with the bitmap left unwritten.
        AndrJFPDFEMB.a(rectF);
        int result = AndrJFPDFEMB.CreatDIB(boundsRect.width(),
                boundsRect.height());
        if (result == 1) {
            result = reloadAndRender(this.filePath, page, boundsRect, rectF);
            if (result != 0) {
                return result;
            }
        } else if (result != 0) {
            Log.error(
                    "[PDF-ERROR] CreateDIB is failed: page = %d code = %d",
                    new Object[] {
                            page, result
                    });
            return result;
        }
        String path = this.filePath;
        AndrJFPDFEMB.SetHalftoneLimit(0);
        // StartRenderPage gets the same single retry: on code 1 the document is reloaded and,
        // unless that reload itself returns 1, the halftone limit is set and rendering is started
        // again.
        result = AndrJFPDFEMB.StartRenderPage();
        startRender: {
            if (result == 1) {
                result = reloadAndRender(path, page, boundsRect, rectF);
                if (result == 1) {
                    // the reload failed again; give up without logging
                    break startRender;
                }
                AndrJFPDFEMB.SetHalftoneLimit(0);
                result = AndrJFPDFEMB.StartRenderPage();
            }
            // A non-zero code here, from the first attempt or the retry, is logged; the pixel copy
            // below runs only on 0.
            if (result != 0) {
                Log.error(
                        "[PDF-ERROR] StartRenderPage is failed: page = %d code = %d",
                        new Object[] {
                                page, result
                        });
            }
        }
        if (result == 0) {
            // Size in ints is the bounds width times sampleRate; a 1080-wide area at sampleRate 1
            // needs 1080 ints, reported as 4320 bytes if allocation fails.
            int boffset = boundsRect.width() * sampleRate;
            if (this.pixelBuffer == null
                    || this.pixelBuffer.length < boffset) {
                // The old buffer is released and collected before the larger one is allocated, so
                // both need not be held at once.
                if (this.pixelBuffer != null) {
                    pixelBuffer = null;
                    System.gc();
                }
                while (true) {
                    try {
                        this.pixelBuffer = new int[boffset];
                        break;
                    } catch (OutOfMemoryError e) {
                        String format = String
                                .format("update buffer is failed require buffer = %d byte",
                                        new Object[] {
                                                boffset * 4
                                        });
                        // At sampleRate 1 nothing is left to reduce, so the error is logged and
                        // rethrown; otherwise the rate is halved, floored at 1, and the allocation
                        // retried with the smaller size.
                        if (sampleRate == 1) {
                            Log.error(format);
                            throw e;
                        } else {
                            sampleRate /= 2;
                            if (sampleRate <= 0) {
                                sampleRate = 1;
                            }
                            boffset = boundsRect.width() * sampleRate;
                        }
                    }
                }
            }
            // pixelBuffer is passed at its current length, which can exceed boffset after an
            // earlier, wider draw.
            AndrJFPDFEMB.a(bitmap,
                    this.pixelBuffer,
                    this.sampleRate, boundsRect);
        }
        return result;
    }

    /**
     * this method lays out a page on the view.
     * 
     * @param original This is original size.
     * @param page Alignment of pages displayed on the screen.
     * @param align left or center or right
     * @param inverse whether perform reverse draw or not
     * @param scale scaling value
     * @return RectF
     */
    private RectF computePageRect(SizeF original, Renderer.PageSideType page,
            Renderer.Align align, boolean inverse, float scale) {
        // BOTH, or inverse without twoPage, lays the page out in a box twice the view width;
        // otherwise the box is one view width.
        float viewWidthUnit;
        if ((inverse && !this.twoPage) || (page == Renderer.PageSideType.BOTH)) {
            viewWidthUnit = (float) (this.width * 2);
        } else {
            viewWidthUnit = this.width;
        }
        SizeF viewSizeUnit = new SizeF(viewWidthUnit, this.height);
        // Without inverse the smaller of fit-height and fit-width is used, so the whole page fits
        // the box; with inverse, twoPage picks fit-height and otherwise fit-width, which can leave
        // the other dimension larger than the box.
        float scaleFitHeight = (viewSizeUnit.getHeight() / original
                .getHeight());
        SizeF pageSize = original.scale((inverse ? this.twoPage
                : !(viewSizeUnit.getWidth() / original.getWidth() < scaleFitHeight))
                ? scaleFitHeight
                : viewSizeUnit.getWidth() / original.getWidth());
        // Inverse pins the page to the top-left corner; LEFT and RIGHT pin it to one side and
        // centre it vertically; any other align centres it both ways.
        PointF offset;
        if (inverse) {
            offset = new PointF(0.0F, 0.0F);
        } else if (align == Renderer.Align.LEFT) {
            offset = new PointF(0.0F, (viewSizeUnit.getHeight() - pageSize
                    .getHeight()) / 2);
        } else if (align == Renderer.Align.RIGHT) {
            offset = new PointF(viewSizeUnit.getWidth() - pageSize.getWidth(),
                    (viewSizeUnit.getHeight() - pageSize.getHeight()) / 2);
        } else {
            offset = new PointF((viewSizeUnit.getWidth() - pageSize.getWidth()) / 2,
                    (viewSizeUnit.getHeight() - pageSize.getHeight()) / 2);
        }
        // Example: view 540x960, page 600x800, align CENTER, no inverse: fit-height 1.2 and
        // fit-width 0.9, so 0.9 gives 540x720 at (0,120), returning (0,120,540,840) at scale 1 and
        // (0,240,1080,1680) at scale 2.
        return new RectF(offset.x * scale, offset.y * scale, (offset.x + pageSize
                .getWidth()) * scale,
                (offset.y + pageSize.getHeight()) * scale);
    }

    /**
     * this method searches a link target
     * 
     * @param x X offset
     * @param y Y offset
     * @param pageCount number of links on the page
     * @param rectF RectF
     * @return LinkTarget
     */
    private static LinkTarget findLinkAt(int x, int y, int pageCount, RectF rectF) {
        // A tap outside 0..rectF.width() by 0..rectF.height() returns null before any link is
        // queried.
        if (x < 0 || x > rectF.width()
                || y < 0 || y > rectF.height()) {
            return null;
        }
        // pageCount receives the page's link count from getLinkTarget; each link may have several
        // areas, each read as a quadrilateral of four corners.
        int linkCount = 0;
        for (linkCount = 0; linkCount < pageCount; linkCount++) {
            int linkAreaCount = AndrJFPDFEMB.GetLinkAreaCount(linkCount);
            for (int j = 0; j < linkAreaCount; j++) {
                // GetLinkArea's third argument picks corner 0 to 3 and the fourth picks the
                // coordinate, assigned here as 0 for x and 1 for y.
                double x1 = AndrJFPDFEMB.GetLinkArea(linkCount,
                        j, 0, 0);
                double y1 = AndrJFPDFEMB.GetLinkArea(linkCount,
                        j, 0, 1);
                double x2 = AndrJFPDFEMB.GetLinkArea(linkCount,
                        j, 1, 0);
                double y2 = AndrJFPDFEMB.GetLinkArea(linkCount,
                        j, 1, 1);
                double x3 = AndrJFPDFEMB.GetLinkArea(linkCount,
                        j, 2, 0);
                double y3 = AndrJFPDFEMB.GetLinkArea(linkCount,
                        j, 2, 1);
                double x4 = AndrJFPDFEMB.GetLinkArea(linkCount,
                        j, 3, 0);
                double y4 = AndrJFPDFEMB.GetLinkArea(linkCount,
                        j, 3, 1);
                // Even-odd test: the segment from (-10, -10) to the tap is checked against all
                // four edges, and an odd number of crossings means the tap is inside.
                int crossCount = 0;
                crossCount = crossesEdge(x, y, x1, y1, x2, y2) ? crossCount + 1
                        : crossCount;
                crossCount = crossesEdge(x, y, x2, y2, x3, y3) ? crossCount + 1
                        : crossCount;
                crossCount = crossesEdge(x, y, x3, y3, x4, y4) ? crossCount + 1
                        : crossCount;
                if (crossesEdge(x, y, x4, y4, x1, y1)) {
                    crossCount++;
                }
                // An even count, including 0, means outside, and the search moves to the next
                // area.
                crossCount %= 2;
                if (crossCount == 0) {
                    continue;
                }
                // The first area containing the tap ends the search: kind 1 gives a page target,
                // the destination page plus 1; kind 3 gives a URL target; any other kind returns
                // null without trying later links.
                int linkKind = AndrJFPDFEMB.GetLinkAction(linkCount);
                if (linkKind == 1) {
                    return new LinkTarget(
                            AndrJFPDFEMB.GetActionDestPage() + 1);
                }
                if (linkKind != 3) {
                    return null;
                }
                return new LinkTarget(AndrJFPDFEMB.GetActionDestURL());
            }
        }
        return null;
    }

    /**
     * this method computes a page size.
     * 
     * @param imageScrollDirectionType scroll direction
     * @param original original page size
     * @return page size
     */
    private Size2D computePageSize(ImageScrollDirectionType imageScrollDirectionType,
            SizeF original) {
        // Two sizes from the page's aspect ratio: the width that fits the view height, and the
        // height that fits twice the view width.
        int singlePageFitWidth = (int) Math.ceil((float) this.height
                * (original.getWidth() / original.getHeight()));
        int spreadPageFitHeight = (int) Math.ceil(((float) this.width * 2.0F)
                * (original.getHeight() / original.getWidth()));
        // Example: view 540x960 with a 600x800 page gives (720, 960) horizontally; vertically an
        // 800x600 page gives (1080, 810). Any other direction, including null, returns null.
        if (imageScrollDirectionType == ImageScrollDirectionType.HORIZONTAL) {
            return new Size2D(singlePageFitWidth, this.height);
        }
        if (imageScrollDirectionType == ImageScrollDirectionType.VERTICAL) {
            return new Size2D(this.width * 2,
                    spreadPageFitHeight);
        }
        return null;
    }

    /**
     * This method checks whether the segment from (-10, -10) to the point crosses the given edge.
     * 
     * @param px x offset
     * @param py y offset
     * @param x1 x of the edge start
     * @param y1 y of the edge start
     * @param x2 x of the edge end
     * @param y2 y of the edge end
     * @return true if they cross
     */
    private static boolean crossesEdge(double px, double py, double x1, double y1,
            double x2, double y2) {
        // Two orientation tests with strict < 0: the edge's ends lie on opposite sides of the line
        // through (-10, -10) and the tap, and those two points lie on opposite sides of the edge's
        // line; touching or collinear cases give 0 and do not count. Example: tap (8, 8) against
        // edge (0,12)-(12,0) gives 216 × -216 and -48 × 384, both negative, so true; tap (5, 5) is
        // on the same side as (-10, -10) and gives false.
        return ((px - -10.0) * (y1 - py) + (py - -10.0) * (px - x1)) * ((px - -10.0) * (y2 - py) +
                (py - -10.0) * (px - x2)) < 0.0
                && ((x1 - x2) * (py - y1) + (y1 - y2) * (x1 - px)) * ((x1 - x2) *
                        (-10.0 - y1) +
                        (y1 - y2) * (x1 - -10.0)) < 0.0;
    }

    /**
     * True when the measured page exceeds the window along the scroll axis: horizontally its width
     * against width, or twice width without twoPage; vertically its height against the view
     * height. A 1080x810 page in a 960-high vertical view gives false.
     */
    private boolean overflowsView(ImageScrollDirectionType scrollType, Size2D size) {
        boolean result = false;
        if (scrollType == ImageScrollDirectionType.HORIZONTAL) {
            // horizontal view
            int horizontalWindowWidth = this.twoPage ? this.width : this.width * 2;
            result = horizontalWindowWidth < size.getWidth();
        } else if (scrollType == ImageScrollDirectionType.VERTICAL) {
            // vertical view
            int verticalWindowWidth = this.height;
            result = verticalWindowWidth < size.getHeight();
        }
        return result;
    }

    /**
     * True only when the synthetic-spread setting is off, twoPage is false, page is within
     * 0..pageCount and the page overflows the view. drawPage and getLinkTarget pass the result to
     * computePageRect as inverse, sizing the original they read after loading the page.
     */
    private boolean isSinglePageFit(ImageScrollDirectionType scrollType,
            SizeF original, int page) {
        boolean result = false;
        if (!Config.getInstance().getBoolean("disp_synthetic_spread", Boolean.valueOf(true))
                && !this.twoPage
                && page >= 0
                && page <= this.pageCount) {
            Size2D size = computePageSize(scrollType, original);
            if (size != null) {
                result = overflowsView(scrollType, size);
            }
        }
        return result;
    }

    /**
     * This methods loads a rendering page
     * 
     * @param page index
     * @param parsePage parse or load
     * @return 処理結果を返す。
     */
    private int loadPage(int page, boolean parsePage) {
        // page is 1-based; 0 or below returns 2 without touching the library.
        int index = page - 1;
        if (index >= 0) {
            int result = 0;
            // LoadPage is skipped when this index is already loaded under the same twoPage value;
            // the cache fields change only after a successful load.
            if (this.loadedPage != index
                    || this.loadedHorizontal != this.twoPage) {
                result = AndrJFPDFEMB.LoadPage(index);
                if (result != 0) {
                    Log.error(
                            "[PDF-ERROR] LoadPage is failed: page = %d code = %d",
                            new Object[] {
                                    index, result
                            });
                    return result;
                }
                this.loadedPage = index;
                this.loadedHorizontal = this.twoPage;
            }
            // Parsing runs only when requested and not yet done for this index; measurePage loads
            // without it, while createPageBitmap, getLinkTarget and drawPage ask for it.
            if (parsePage && this.parsedPage != index) {
                result = AndrJFPDFEMB.StartParsePage();
                if (result != 0) {
                    Log.error(
                            "[PDF-ERROR] StartParsePage is failed: page = %d code = %d",
                            new Object[] {
                                    index, result
                            });
                } else {
                    this.parsedPage = index;
                }
            }
            // 0 on success, including when both steps were skipped, or the non-zero code from
            // LoadPage or StartParsePage.
            return result;
        }
        return 2;
    }

    @Override
    public Renderer.PageType resolvePageType(int page, Renderer.PageType prev) {
        BookInfo bookInfo = (BookInfo) Config.getInstance()
                .getValue("BookInfo", null);
        BookInfo.PageDirection direction = null;
        if (bookInfo != null) {
            direction = bookInfo.getPageDirection();
        }
        Renderer.PageType pageType;
        // Page 0 is SPREAD or BACKWARD per firstPageSpread. After FORWARD comes BACKWARD; after
        // BACKWARD or any type other than FORWARD and SPREAD comes FORWARD; after SPREAD only page
        // 1 gets FORWARD. With firstPageSpread true, pages 0 to 3 become SPREAD, FORWARD,
        // BACKWARD, FORWARD.
        if (page == 0) {
            pageType = this.firstPageSpread ? Renderer.PageType.SPREAD : Renderer.PageType.BACKWARD;
        } else if ((page == 1 && prev == Renderer.PageType.SPREAD)
                || (prev != Renderer.PageType.FORWARD
                && prev != Renderer.PageType.SPREAD)) {
            pageType = Renderer.PageType.FORWARD;
        } else {
            pageType = Renderer.PageType.BACKWARD;
        }
        // With the synthetic-spread setting off and one page per view, every page becomes SPREAD;
        // with it on, page 0 stays SPREAD when firstPageSpread is true.
        if (!Config.getInstance().getBoolean("disp_synthetic_spread", Boolean.valueOf(true))) {
            if (!this.twoPage) {
                pageType = Renderer.PageType.SPREAD;
            }
        } else if (page == 0 && this.firstPageSpread) {
            pageType = Renderer.PageType.SPREAD;
        }
        return pageType;
    }

    /**
     * このメソッドは、1頁目が見開き頁かどうかの設定を行います。 Sets if the 1st page is a spread page.
     * 
     * @param bSet trueなら見開き。falseなら単独頁。
     */
    public void setFirstPageSpread(boolean bSet) {
        this.firstPageSpread = bSet;
    }

    /**
     * このメソッドは1頁目が見開き頁かどうかの設定を取得します。 Checks if the 1st page is a spread page.
     * 
     * @return trueなら見開き。falseなら単独頁。
     * @see #setFirstPageSpread
     */
    public boolean isFirstPageSpread() {
        return this.firstPageSpread;
    }

    @Override
    public boolean hasPage(int page) {
        // Same conditions as isSinglePageFit, but the size comes from measurePage, which loads the
        // page; page 0 passes the range check, then fails loadPage and gives false.
        boolean result = false;
        if (Config.getInstance().getBoolean("disp_synthetic_spread", Boolean.valueOf(true))
                || this.twoPage
                || page < 0
                || page > this.pageCount) {
            return result;
        }
        Size2D viewSizeUnit = measurePage(page);
        if (viewSizeUnit != null) {
            result = overflowsView(getScrollDirection(), viewSizeUnit);
        }
        return result;
    }

    public boolean isValidPage(int page) {
        boolean result = false;
        // Accepts 0 through pageCount inclusive, so 0 counts as valid here although loadPage
        // rejects it.
        if (!(page < 0)) {
            result = page <= this.pageCount;
        }
        return result;
    }

    @Override
    public Object getPage(int page) {
        return null;
    }

    /** False shows a single page even where a spread would fit (the item's PDF setting). */
    boolean twinPageEnabled = true;

    @Override
    public boolean setSize(int width, int height, boolean twoPage) {
		boolean result = false;
		// Without twin pages a wide view shows one page over its whole width.
		if (!twinPageEnabled && !twoPage) {
			width *= 2;
			twoPage = true;
		}
		// Example: width 540 with twinPageEnabled false and twoPage false stores width 1080 and
		// twoPage true. A non-positive size leaves all three fields unchanged and returns false.
		if (width > 0 && height > 0) {
			this.width = width;
			this.height = height;
			this.twoPage = twoPage;
			result = true;
		}
		return result;
    }

    @Override
    public Size2D getPageSize(int page) {
        return (measurePage(page));
    }

    private Size2D measurePage(int page) {
        Size2D result;
        synchronized (this.lock) {
            // Loads without parsing, then reads the size; the order matters because
            // getDocumentSize reports the library's current page. A failed load returns null.
            if (loadPage(page, false) != 0) {
                return null;
            }
            SizeF documentSize = getDocumentSize();
            result = computePageSize(getScrollDirection(), documentSize);
        }
        return result;
    }

    private ImageScrollDirectionType getScrollDirection() {
        // Two pages per view scroll horizontally; one page per view scrolls vertically.
        return this.twoPage ? ImageScrollDirectionType.HORIZONTAL
                : ImageScrollDirectionType.VERTICAL;
    }

    public Bitmap createPageBitmap(int page, int width, int height) {
        Bitmap result;
        synchronized (this.lock) {
            // The page fills the whole requested size. renderPage's result is not checked, so only
            // a failed load returns null.
            if (loadPage(page, true) != 0) {
                return null;
            }
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);
            // RGB_565 takes 2 bytes per pixel, so a 1080x1440 bitmap needs 3110400 bytes.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            renderPage(result, page, rect, rectF);
        }
        return result;
    }

    /**
     * クリック位置に存在するリンク先の情報(ページ番号やURI)を取得する
     * 
     * @param page ページ番号
     * @param xOffset クリック位置のX座標
     * @param yOffset クリック位置のY座標
     * @param pageType 見開きまたは左右のページタイプ
     * @param align ページの左右位置の揃え方
     * @return クリック位置にリンクがあればリンク先の情報、無ければnull
     */
    @Override
    public LinkTarget getLinkTarget(int page, float xOffset, float yOffset,
            Renderer.PageSideType pageType, Renderer.Align align) {
        // Probe directions: the tap itself, then eight unit vectors starting upward and turning
        // through left, down and right; 0.707 approximates 1/√2.
        final PointF[] tapArea = new PointF[] {
                new PointF(0.0F, 0.0F), new PointF(0.0F, -1.0F),
                new PointF(-0.707F, -0.707F), new PointF(-1.0F, 0.0F),
                new PointF(-0.707F, 0.707F), new PointF(0.0F, 1.0F),
                new PointF(0.707F, 0.707F), new PointF(1.0F, 0.0F),
                new PointF(0.707F, -0.707F)
        };
        LinkTarget result;
        synchronized (this.lock) {
            // Pages are numbered from 1. A page with no links returns before any layout is
            // computed.
            if (page <= 0) {
                return null;
            }
            if (loadPage(page, true) != 0) {
                return null;
            }
            int linkCount = AndrJFPDFEMB.GetLinkCount();
            if (linkCount <= 0) {
                return null;
            }
            SizeF original = getDocumentSize();
            // The rect comes from computePageRect at scale 1 with the caller's align, and its size
            // bounds the probes in findLinkAt.
            RectF rectF = computePageRect(original,
                    pageType,
                    align,
                    isSinglePageFit(getScrollDirection(),
                            original, page), 1.0F);
            AndrJFPDFEMB.a(rectF);
            // Directions are scaled by 8, putting probes on a ring of radius 8; a tap at (100,
            // 200) probes (100, 200), (100, 192), then (94, 194) after truncation to int.
            int xinit = 8;
            // The first probe that hits a link wins, so the tap point itself takes priority over
            // the ring.
            for (PointF point : tapArea) {
                result = findLinkAt((int) (xOffset + point.x * xinit),
                        (int) (yOffset + point.y * xinit),
                        linkCount, rectF);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
    }

    @Override
    public boolean drawPage(PageBitmap bmDest, int page,
            Renderer.PageSideType pageType, float scale, RectF rectF,
            Renderer.Align align) {
        synchronized (this.lock) {
            // Guards return false for a missing or recycled bitmap, a page outside 1..pageCount,
            // or a size not yet set; past them the method returns true even if the load fails or
            // the draw area is empty.
            if (bmDest == null || bmDest.getBitmap() == null
                    || bmDest.getBitmap().isRecycled()) {
                return false;
            } else if (page <= 0 || page > this.pageCount) {
                Log.error(
                        "[PDF-ERROR] requested page is out of range : page = %d",
                        new Object[] {
                                page
                        });
                return false;
            } else if (this.width <= 0 || this.height <= 0) {
                Log.error(
                        "[PDF-ERROR] rendering size is invalid: page = %d",
                        new Object[] {
                                page
                        });
                return false;
            } else {
                // The caller's align is replaced: with synthetic spreads on, every page except
                // page 1 aligns LEFT on a RIGHT side and RIGHT on any other side; otherwise the
                // page is centred.
                if (Config.getInstance().getBoolean("disp_synthetic_spread", Boolean.valueOf(true)) && page != 1) {
                    align = pageType == Renderer.PageSideType.RIGHT ? Renderer.Align.LEFT
                            : Renderer.Align.RIGHT;
                } else {
                    align = Renderer.Align.CENTER;
                }
                Bitmap bitmap = bmDest.getBitmap();
                Rect rectNew = null;
                if (loadPage(page, true) == 0) {
                    SizeF documentSize = getDocumentSize();
                    // inverse is chosen per page by isSinglePageFit from the loaded page's size.
                    boolean bSplit = isSinglePageFit(
                            getScrollDirection(), documentSize,
                            page);
                    RectF pageRect = computePageRect(documentSize,
                            pageType, align,
                            bSplit, scale);
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    Size2D bitmapSize = new Size2D(bitmapWidth, bitmapHeight);

                    RectF drawArea;
                    // When zoomed, rectF is the visible window in page-rect coordinates: drawArea
                    // is the part of the page inside it, shifted to the window's origin, or null
                    // if they do not overlap. At scale 1 the whole page rect is used.
                    if (scale != 1.0F) {
                        if (pageRect.contains(rectF)) {
                            drawArea = new RectF(rectF);
                        } else if (RectF.intersects(pageRect, rectF)) {
                            drawArea = new RectF(pageRect);
                            drawArea.intersect(rectF);
                        } else {
                            drawArea = null;
                        }

                        // Example: at scale 2 pageRect (0,240,1080,1680) contains rectF
                        // (200,300,740,1260), so drawArea becomes (0,0,540,960).
                        if (drawArea != null) {
                            drawArea.offset(-rectF.left,
                                    -rectF.top);
                        }
                    } else {
                        drawArea = pageRect;
                    }
                    if (drawArea != null) {
                        // Edges are rounded up, then the width and height are clamped to the
                        // bitmap's width and height, keeping left and top.
                        int ceilLeft = (int) Math.ceil(drawArea.left);
                        int ceilTop = (int) Math.ceil(drawArea.top);
                        int ceilRight = (int) Math.ceil(drawArea.right);
                        int ceilBottom = (int) Math.ceil(drawArea.bottom);
                        Rect rect = new Rect(ceilLeft, ceilTop, ceilRight, ceilBottom);
                        int boundsWidth = rect.width();
                        if (bitmapSize.getWidth() < boundsWidth) {
                            boundsWidth = bitmapSize.getWidth();
                        }
                        int boundsHeight = rect.height();
                        if (bitmapSize.getHeight() < rect.height()) {
                            boundsHeight = bitmapSize.getHeight();
                        }
                        rect.set(rect.left, rect.top, boundsWidth + rect.left,
                                boundsHeight + rect.top);
                        // ceilLeft is reused to hold the horizontal shift from getSideOffset for
                        // this page side and window.
                        ceilLeft = (int) getSideOffset(
                                pageType, rectF);
                        rect.offset(ceilLeft, 0);
                        rectNew = rect;
                    }
                    if (rectNew == null) {
                        Log.error("draw area is empty");
                    } else {
                        float offsetX;
                        float offsetY;
                        if (scale != 1.0F) {
                            // Continuing the example, the page starts 200 left of and 60 above the
                            // window, so the source rect is (-200,-60,880,1380), the page's full
                            // size.
                            offsetX = pageRect.left < rectF.left ? pageRect.left - rectF.left : 0.0F;
                            offsetY = pageRect.top < rectF.top ? pageRect.top - rectF.top : 0.0F;
                        } else {
                            offsetX = 0.0F;
                            offsetY = 0.0F;
                        }
                        PointF pointF = new PointF(offsetX, offsetY);
                        RectF srcRect = new RectF(pointF.x, pointF.y,
                                pointF.x + pageRect.width(),
                                pointF.y + pageRect.height());
                        renderPage(bitmap, page, rectNew, srcRect);
                    }
                }
                return true;
            }
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public boolean open(String uri) throws IOException {
        boolean noError = false;
        // Stored before opening, even if opening fails; renderPage passes filePath to
        // reloadAndRender to reopen the file.
        this.filePath = uri;
        if (openDocument(uri) == 0) {
            String fileName2 = uri;
            if (fileName2.length() > 0) {
                // The name is the text after the last '/' and before the last '.'; a dot before
                // that slash belongs to a directory and is ignored. Example: /sdcard/book.pdf
                // gives book, and /a.b/c gives c.
                int nExtIndex = fileName2.lastIndexOf('.');
                if (nExtIndex == -1) { // 拡張子がないとき
                    nExtIndex = fileName2.length() - 1; // 文字列の最後尾
                }
                int nFileNameIndex = fileName2.lastIndexOf('/');
                if (nFileNameIndex == -1) {
                    nFileNameIndex = 0;
                } else {
                    nFileNameIndex++;
                }
                if (nExtIndex < nFileNameIndex) { // the dot belongs to a directory name
                    nExtIndex = fileName2.length();
                }
                fileName2 = fileName2.substring(nFileNameIndex, nExtIndex);
            } else {
                fileName2 = null;
                Log.error("not a valid filename");
            }
            this.fileName = fileName2;

            this.docAuthor = "";

            // A count of 0 or below makes open return false without closing the document.
            this.pageCount = AndrJFPDFEMB.GetPageCount();
            if (this.pageCount <= 0) {
                Log.error("failed to get a page count(%d)",
                        new Object[] {
                                this.pageCount
                        });
            } else {
                noError = true;
            }
        }
        return noError;
    }

    private static int openDocument(String path) {
        // Returns 0 on success, 9 for a missing file, 4 for an unreadable one, the library's code
        // 3 unchanged, and 2 for any other library error after logging it in hex.
        int result = 0;
        File file = new File(path);
        if (!file.exists()) {
            Log.error(String.format("can't open a PDF file[%s] !", path));
            result = 9;
        } else if (!file.canRead()) {
            Log.error(String.format(
                    "can't read a PDF file[%s] !", path));
            result = 4;
        } else {
            result = AndrJFPDFEMB.a(path);
            if (result != 0) {
                switch (result) {
                    case 3:
                        break;
                    default:
                        Log.error(String
                                .format("failed by error=0x%x !", result));
                        result = 2;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * this method get a document size
     * 
     * @return SizeF
     */
    public static SizeF getDocumentSize() {
        // Takes no page argument and reports the library's currently loaded page, argument 1
        // giving the width and 0 the height, so callers load the page first.
        double width = AndrJFPDFEMB.GetDocumentSize(1);
        double height = AndrJFPDFEMB.GetDocumentSize(0);
        return new SizeF((float) width, (float) height);
    }

    public static void closeDocument() {
        // Leaves loadedPage and parsedPage alone; reloadAndRender resets them right after calling
        // this.
        AndrJFPDFEMB.ClosePage();
        AndrJFPDFEMB.b();
        AndrJFPDFEMB.a();
    }

    @Override
    public int getCount() {
        // Indexes are built on the first call that finds them null; if the bookmark list is null
        // they stay null and the next call tries again.
        if (this.indexes == null) {
            AndrJFPDFEMB.LoadBookmarks();

            ArrayList<AndrJFPDFEMB.Bookmark> bookmarks = AndrJFPDFEMB.c();
            if (bookmarks != null) {
                initIndexes();
                // Each bookmark becomes a PdfIndex starting collapsed at depth 0.
                for (AndrJFPDFEMB.Bookmark mark : bookmarks) {
                    this.indexes.add(new RendererPdf$PdfIndex(mark.b,
                            mark.a));
                }
            }
        }
        return super.getCount();
    }

    public boolean resetPageType() {
        boolean isSuccess = true;
        synchronized (this.lock) {
            try {
                // Recalculates page types from BACKWARD under the lock; a RuntimeException is
                // printed and reported as false instead of propagating.
                calculatePageTypes(Renderer.PageType.BACKWARD);
            } catch (RuntimeException e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    public boolean isTwoPage() {
        return this.twoPage;
    }

}
