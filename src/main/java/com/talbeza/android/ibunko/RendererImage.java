/*
 * Shows the image files of a zip archive as book pages. openArchive reads the entries into a
 * name-sorted list, and initPages takes the page count from that list, so it must run after
 * openArchive. drawPage holds the shared lock while it decodes entry page-1 and draws it into the
 * caller's bitmap. A page is either fitted whole into the screen area or, when hasPage reports it
 * as a scrolled page, scaled to fill the screen along the scroll direction, which is horizontal in
 * two-page mode and vertical otherwise.
 */
package com.talbeza.android.ibunko;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.Renderer.Align;
import com.talbeza.android.nfbookreader.Renderer.PageSideType;
import com.talbeza.android.nfbookreader.Renderer.PageType;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.ibunko.PreanalyzingRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.openintents.filemanager.util.FileUtils;

public final class RendererImage extends PreanalyzingRenderer {
    /**
     * Holds the accepted ZipEntry objects in display order, so page n is at index n-1; it is
     * cleared and refilled by openArchive.
     */
    protected ArrayList entries = new ArrayList();
    private ZipFile zipFile = null;

    /**
     * The screen width and height start at zero here, and the layout code reads them as the page
     * area.
     */
    public RendererImage() {
        super();
        this.width = 0;
        this.height = 0;
    }

    /**
     * Returns the start offset of content inside a container: for a container of 800 and content
     * of 600, CENTER gives 100 and RIGHT gives 200. A null or unlisted align gives 0.
     */
    private static int alignOffset(final Align align, final int contentSize, final int containerSize) {
        int offset = 0;
        if (align == Align.LEFT) {
            offset = 0;
        } else if (align == Align.CENTER) {
            offset = (containerSize - contentSize) / 2;
        } else if (align == Align.RIGHT) {
            offset = containerSize - contentSize;
        }
        return offset;
    }

    /**
     * Returns false if there is no bitmap to draw on, the page is out of range, or decoding fails;
     * otherwise it returns true, even when nothing visible was drawn.
     */
    private boolean drawPage2(final PageBitmap pageBitmap, final int page, final PageSideType pageSideType, final float zoom, final RectF clipRect, final Align align) {
        if (null == pageBitmap || pageBitmap.getBitmap().isRecycled()) {
            return false;
        }

        if (page <= 0 || page > this.pageCount) {
            Log.error(String.format("Image:requested page is out of range: page no : %d", page));
            return false;
        }

        Bitmap bitmap;
        try {
            final ZipEntry entry = (ZipEntry) this.entries.get(page - 1);
            // Two streams of the same entry are opened for the decode, and the size target is the
            // larger of the double screen width and the screen height.
            bitmap = BitmapUtils.decodeSampled(this.zipFile.getInputStream(entry), this.zipFile.getInputStream(entry), Math.max(this.width * 2, this.height));
            if (bitmap == null)
                return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // The area is one screen width in two-page mode and double it otherwise; any side other
        // than BOTH narrows it back to one width, e.g. 540 becomes 1080 only for BOTH in single
        // mode.
        int areaWidth;
        if (this.twoPage) {
            areaWidth = this.width;
        } else {
            areaWidth = this.width * 2;
        }
        Rect fullSrcRect;
        Rect fullDstRect;
        if (pageSideType != PageSideType.BOTH) {
            areaWidth = this.width;
        }
        int left;
        int top;
        float scale = 0;
        int drawWidth = 0;
        int drawHeight = 0;
        final boolean hasPage = this.hasPage(page);
        final Canvas canvas = new Canvas(pageBitmap.getBitmap());
        // The canvas shift for the page side is applied before any drawing, so every later
        // coordinate is relative to that side.
        canvas.translate(this.getSideOffset(pageSideType, clipRect), 0.0f);
        layout:
        {
            // Images larger than the area, and scrolled pages, are scaled; smaller fitted images
            // are drawn at their own size.
            if (width > areaWidth ||
                    height > this.height ||
                    hasPage) {
                float ratio;
                if (hasPage) {
                    final ImageScrollDirectionType scrollDirection = !this.hasPage(page)
                            ? ImageScrollDirectionType.NOT_SCROLL : this.getScrollDirection();
                    if (scrollDirection == ImageScrollDirectionType.HORIZONTAL) {
                        // A horizontally scrolled page fills the screen height; a vertical one
                        // fills the area width, so the other dimension may overflow.
                        ratio = this.height / (float) height;
                    } else {
                        ratio = areaWidth / (float) width;
                    }
                } else {
                    // Fitting keeps the aspect ratio: a 2000x3000 image in a 1080x1920 area takes
                    // min(0.54, 0.64) = 0.54, giving 1080x1620 and top = (1920-1620)/2 = 150.
                    ratio = Math.min(areaWidth / (float) width, this.height / (float) height);
                }
                drawWidth = (int) (width * ratio);
                drawHeight = (int) (height * ratio);
                // Scrolled pages are pinned to the top-left corner because their overflow is
                // reached by scrolling, not by alignment.
                if (hasPage) {
                    left = 0;
                } else {
                    left = alignOffset(align, drawWidth, areaWidth);
                }
                if (hasPage) {
                    top = 0;
                } else {
                    top = (this.height - drawHeight) / 2;
                }
                scale = ratio;
                // At zoom 1 the whole image is drawn directly and no clip math is needed.
                if (zoom == 1.0f) {
                    fullSrcRect = new Rect(0, 0, width, height);
                    fullDstRect = new Rect(left, top, left + drawWidth, top + drawHeight);
                    final Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(bitmap, fullSrcRect, fullDstRect, paint);
                    bitmap.recycle();
                    return true;
                }
                // For other zooms the scaled layout leaves the block and goes to the shared zoom
                // path below.
                break layout;
            }
            // An image that already fits is aligned horizontally and centred vertically at its own
            // size.
            left = alignOffset(align, width, areaWidth);
            top = (this.height - height) / 2;
            if (zoom == 1.0f) {
                canvas.drawBitmap(bitmap, left, top, null);
                bitmap.recycle();
                return true;
            }
            drawWidth = width;
            scale = 1.0f;
            drawHeight = height;
        }
        final float scaledWidth = drawWidth * zoom;
        final float scaledHeight = drawHeight * zoom;
        final float scaledLeft = left * zoom;
        final float scaledTop = top * zoom;
        // Layout coordinates are multiplied by the zoom to get where the page would lie on the
        // zoomed surface.
        final RectF destRect = new RectF(scaledLeft, scaledTop, scaledLeft + scaledWidth, scaledTop + scaledHeight);
        final RectF visibleRect = new RectF(destRect);
        // RectF.intersect changes visibleRect to the overlap only when the two overlap; otherwise,
        // or with no clip, it stays the whole zoomed page.
        final boolean intersects = clipRect != null && visibleRect.intersect(clipRect);
        // A fitted page outside the clip needs no drawing, so the bitmap is freed and the call
        // still reports success.
        if (!hasPage && !intersects) {
            bitmap.recycle();
            return true;
        }
        // Map the visible part back into source bitmap coordinates.
        final float srcLeft = (visibleRect.left - scaledLeft) / zoom / scale;
        final float srcTop = (visibleRect.top - scaledTop) / zoom / scale;
        final float srcWidth = width * visibleRect.width() / scaledWidth;
        final float srcHeight = height * visibleRect.height() / scaledHeight;

        // Floor and ceil widen the source area to whole pixels so no partly visible edge row or
        // column is dropped.
        Rect srcRect =
                new Rect((int) Math.floor(srcLeft), (int) Math.floor(srcTop),
                        (int) Math.ceil(srcLeft + srcWidth), (int) Math.ceil(srcTop + srcHeight));

        final float visibleLeft = visibleRect.left;
        float clipLeft;
        if (clipRect == null) {
            clipLeft = 0.0f;
        } else {
            clipLeft = clipRect.left;
        }
        final float visibleTop = visibleRect.top;
        float clipTop;
        if (clipRect == null) {
            clipTop = 0.0f;
        } else {
            clipTop = clipRect.top;
        }
        // The destination is moved by the clip origin, so the visible part lands relative to the
        // clip's top-left corner.
        final Rect dstRect = new Rect((int) Math.floor(visibleLeft - clipLeft), (int) Math.floor(visibleTop - clipTop), (int) Math.ceil(visibleLeft - clipLeft + visibleRect.width()), (int) Math.ceil(visibleTop - clipTop + visibleRect.height()));
        final Paint filterPaint = new Paint();
        filterPaint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, srcRect, dstRect, filterPaint);
        // The decoded bitmap is freed on every path that drew, since it is decoded again for each
        // call.
        bitmap.recycle();
        return true;
    }

    private ImageScrollDirectionType getScrollDirection() {
        ImageScrollDirectionType imageScrollDirectionType;
        if (this.twoPage) {
            imageScrollDirectionType = ImageScrollDirectionType.HORIZONTAL;
        } else {
            imageScrollDirectionType = ImageScrollDirectionType.VERTICAL;
        }
        return imageScrollDirectionType;
    }

    /**
     * Reads only the image header, so no pixels are allocated; returns null if the entry cannot be
     * opened or the header cannot be read.
     */
    private Size2D readPageSize(final int index) {
        InputStream stream;
        try {
            stream = this.zipFile.getInputStream((ZipEntry) this.entries.get(index));
        } catch (IOException ex) {
            Log.error("Error:IO Exception");
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        return (options.mCancel || options.outWidth == -1 || options.outHeight == -1) ? null : new Size2D(options.outWidth, options.outHeight);
    }

    /**
     * Scales the page to fill the screen along the scroll direction with integer math: a 1200x1600
     * page with screen height 1920 gives width 1200*1920/1600 = 1440 horizontally, and with area
     * width 1080 gives height 1600*1080/1200 = 1440 vertically. A zero page dimension would throw
     * ArithmeticException from the integer division.
     */
    private Size2D computeScaledSize(int index) {
        Size2D size2D = null;
        final ImageScrollDirectionType scrollDirection = this.getScrollDirection();
        final Size2D pageSize = this.readPageSize(index);
        if (pageSize != null) {
            int scaledWidth;
            int scaledHeight;
            if (scrollDirection == ImageScrollDirectionType.HORIZONTAL) {
                scaledWidth = pageSize.getWidth() * this.height / pageSize.getHeight();
                scaledHeight = this.height;
            } else {
                if (scrollDirection != ImageScrollDirectionType.VERTICAL) {
                    return size2D;
                }
                if (this.twoPage) {
                    scaledWidth = this.width;
                } else {
                    scaledWidth = this.width * 2;
                }
                scaledHeight = pageSize.getHeight() * scaledWidth / pageSize.getWidth();
            }
            size2D = new Size2D(scaledWidth, scaledHeight);
        }
        return size2D;
    }

    @Override
    public final PageType resolvePageType(final int page, final PageType pageType) {
        // The base class result is kept unless one of the cases below replaces it.
        PageType result = super.resolvePageType(page, pageType);
        if (this.hasPage(page + 1)) {
            result = PageType.SPREAD;
        } else {
            final Size2D pageSize = this.readPageSize(page);
            if (pageSize == null) {
                result = PageType.UNKNOWN;
            } else {
                final float ratio = pageSize.getWidth() / (float)pageSize.getHeight();
                // Images from as wide as tall up to three times wider, such as 1600x1000 (ratio
                // 1.6), are treated as spreads; a header that cannot be read gives UNKNOWN.
                if (ratio >= 1.0f && ratio <= 3.0f) {
                    result = PageType.SPREAD;
                }
            }
        }
        return result;
    }

    /**
     * Reads the page count from the entries under the lock, so it must follow openArchive, then
     * works out the page types from it.
     */
    public final boolean initPages() {
        synchronized (this.lock) {
            this.pageCount = this.entries.size();
            this.calculatePageTypes(PageType.FORWARD);
            return true;
        }
    }

    // True when fit-to-screen is on and the scaled page exceeds the screen in the scroll direction.
    @Override
    public final boolean hasPage(final int page) {
        boolean result;
        if (!Config.getInstance().getBoolean("disp_fit_screen", false)) {
            result = false;
        } else if (page <= 0 || page > this.pageCount) {
            Log.warn("IMAGE:requested page is out of range : page no %d", page);
            result = false;
        } else {
            final Size2D scaledSize = this.computeScaledSize(page - 1);
            if (scaledSize == null) {
                result = false;
            } else {
                final ImageScrollDirectionType scrollDirection = this.getScrollDirection();
                // Horizontal scrolling compares the scaled width with the area width: with a width
                // of 540 in two-page mode, a scaled width of 1440 makes the page scrolled.
                // Vertical scrolling compares the scaled height with the screen height.
                if (scrollDirection == ImageScrollDirectionType.HORIZONTAL) {
                    int areaWidth;
                    if (this.twoPage) {
                        areaWidth = this.width;
                    } else {
                        areaWidth = this.width * 2;
                    }
                    result = (areaWidth < scaledSize.getWidth());
                } else {
                    result = false;
                    if (scrollDirection == ImageScrollDirectionType.VERTICAL) {
                        result = (this.height < scaledSize.getHeight());
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final boolean drawPage(final PageBitmap pageBitmap, final int page, final PageSideType pageSideType, final float zoom, final RectF clipRect, final Align align) {
        // The lock keeps drawing from overlapping initPages, which changes pageCount.
        synchronized (this.lock) {
            return this.drawPage2(pageBitmap, page, pageSideType, zoom, clipRect, align);
        }
    }

    public final boolean openArchive(final String path) throws IOException {
        // Entry names are decoded as Shift_JIS, and any archive opened before is replaced.
        this.zipFile = new ZipFile(path, "shift_jis");
        this.entries.clear();
        final Enumeration enumeration = this.zipFile.getEntries();
        final ArrayList<ZipEntry> list = new ArrayList<ZipEntry>();
        while (enumeration.hasMoreElements()) {
            final ZipEntry entry = (ZipEntry) enumeration.nextElement();
            if (!entry.isDirectory()) {
                final String name = entry.getName();
                // Only .jpg, .jpeg and .png names are kept, compared without case; names starting
                // with __MACOSX are logged and skipped, and so are directories.
                if (!FileUtils.g(name)) {
                    if (!name.toLowerCase().endsWith(".jpg") && !name.toLowerCase().endsWith(".png") && !name.toLowerCase().endsWith(".jpeg") || (8 <= name.length() && name.substring(0, 8).equals("__MACOSX"))) {
                        Log.warn("found unsupported image format: " + name);
                    } else {
                        list.add(entry);
                    }
                }
            }
        }
        final Object[] array = list.toArray();
        // Sorting uses String.compareTo, so order is by character code and case-sensitive:
        // "p10.jpg" comes before "p2.jpg".
        Arrays.sort(array, new Comparator() {
            @Override
            public int compare(final Object first, final Object second) {
                final String name = ((ZipEntry)first).getName();
                final String otherName = ((ZipEntry)second).getName();
                int result;
                if (name.compareTo(otherName) > 0) {
                    result = 1;
                } else if (name.compareTo(otherName) < 0) {
                    result = -1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
        for (final Object o : array) {
            this.entries.add((ZipEntry)o);
        }
        // The page count is not set here; initPages has to be called afterwards.
        return true;
    }

    @Override
    public final Size2D getPageSize(final int page) {
        Size2D scaledSize = null;
        if (this.hasPage(page)) {
            scaledSize = this.computeScaledSize(page - 1);
        }
        return scaledSize;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final Object getPage(final int i) {
        // The page is identified only by its number, which is returned boxed.
        return i;
    }
}
