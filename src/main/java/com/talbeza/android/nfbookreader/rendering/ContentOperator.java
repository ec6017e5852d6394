/*
 * Drives a book and its paginated content from Handler messages. Setters store page size, layout,
 * title, overlay, display mode, listener and analysis thread; a page-size change or a new book
 * drops the loaded content. Message 12 loads the book and paginates it, then reports the result
 * through a TaskBroker and the analysis listener. Render messages fill the shared sheet slots
 * around currentIndex and post the filled slot number. Query messages hit-test the current sheet
 * and answer through the broker. PaginatedContent change callbacks mirror its page numbering into
 * pageNoManager and post sheet notices.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageNoManager.MirroringPageNoManager;
import com.talbeza.android.nfbookreader.PageView$AnalysisListener;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TaskBroker;

import java.io.Serializable;

final class ContentOperator
    implements Handler.Callback, PaginatedContent.ChangeListener
{
    private final ContentOperator$SharedData shared;
    private final Handler handler;
    private final int maxBitmapSize;
    private Book book;
    private Size2D pageSize;
    private boolean horizontalLayout;
    private String title;
    private Drawable overlay;
    private int displayMode;
    private PageView$AnalysisListener analysisListener;
    private CancellableThread analysisThread;
    private PaginatedContent content;
    private final PageNoManager.MirroringPageNoManager pageNoManager;

    public ContentOperator(Handler handler, int maxBitmapSize) {
        this.shared = new ContentOperator$SharedData();
        this.handler = handler;
        this.maxBitmapSize = maxBitmapSize;
        this.book = null;
        this.pageSize = new Size2D(0, 0);
        this.horizontalLayout = true;
        this.title = null;
        this.overlay = null;
        this.displayMode = 0;
        this.analysisListener = null;
        this.analysisThread = null;
        this.content = null;
        this.pageNoManager = new PageNoManager.MirroringPageNoManager();
    }

    /**
     * Maps any index, negatives included, onto ring slots 0 to 2 so the cycle continues across
     * zero. Since ~index equals -index-1, -1 gives 2, -2 gives 1, -3 gives 0 and -4 gives 2 again,
     * while 4 gives 1.
     */
    public static int wrapToSlot(int index) {
        return index >= 0 ? index % 3 : 2 - ~index % 3;
    }

    /**
     * When no sheet exists at the current index, the answer is an Index carrying only that number.
     */
    private Index indexAt(PointF posNorm) {
        int currentIndex;
        synchronized (shared) {
            currentIndex = shared.currentIndex;
        }
        Sheet sheet = sheetAt(currentIndex);
        return sheet == null ?
            new Index(currentIndex, null, null):
            sheet.getIndexAt(posNorm);
    }

    private RenderedSheet renderSheet(int index, int slot) {
        return renderSheetWithScale(index, slot, 1.0f, null);
    }

    /**
     * A slot that is already filled is returned unchanged, so a slot re-renders only after
     * something clears its entry in shared.sheets. The spare bitmap is taken out of the shared
     * array under the lock, which gives it to this builder alone. A successful render stores the
     * sheet and posts message 3 with the slot in arg1.
     */
    private RenderedSheet renderSheetWithScale(int index, int slot, float scale, RectF scaleRegion) {
        final boolean isCurrentSlot = slot == 3;
        if (content == null)
            return null;
        // Slot 3 is the zoom slot, and without a region there is nothing to crop, so no render
        // happens.
        if (isCurrentSlot && scaleRegion == null)
            return null;

        RenderedSheet result;
        Bitmap bitmap;
        synchronized (shared) {
            result = shared.sheets[slot];
            if (result != null)
                return result;
            bitmap = shared.spareBitmaps[slot];
            shared.spareBitmaps[slot] = null;
        }
        Sheet contentSheet = content.getSheet(index);
        // An index with no loaded sheet still gets a blank image sized to the page, so
        // neighbouring slots are never left without a bitmap.
        if (contentSheet == null)
            contentSheet = new DummySheet(index, pageSize);

        SheetImageBuilder builder = new SheetImageBuilder(contentSheet);
        builder.setZoom(scale);
        builder.setCropRect(scaleRegion);
        builder.setFlags(maxBitmapSize);
        builder.setBitmap(bitmap);
        builder.setDrawFlag(horizontalLayout);

        result = buildRenderedSheet(builder);
        if (result == null)
            return null;
        synchronized (shared) {
            shared.sheets[slot] = result;
            // Scale and region are recorded only for slot 3, so readers of shared can tell what
            // the zoomed image shows.
            if (isCurrentSlot) {
                shared.scale = scale;
                shared.scaleRegion = scaleRegion;
            }
        }
        // notify: sheet rendered
        handler.obtainMessage(3, slot, 0).sendToTarget();
        return result;
    }

    /**
     * Memory exhaustion is posted as message 2 with the error and yields null, which leaves the
     * slot empty. A builder scale below 1 is posted as message 1 with that scale.
     */
    private RenderedSheet buildRenderedSheet(SheetImageBuilder builder) {
        SheetImage bitmap;
        try {
            bitmap = builder.build();
        } catch (OutOfMemoryError e) {
            // notify: out of memory
            handler.obtainMessage(2, e).sendToTarget();
            return null;
        }

        float scale = builder.getScale();
        if (scale < 1.0f) {
            // notify: bitmap downscaled
            handler.obtainMessage(1, Float.valueOf(scale)).sendToTarget();
        }

        RenderedSheet.Builder rendered = new RenderedSheet.Builder();
        Sheet sheet = builder.getSheet();
        rendered.image      = bitmap;
        rendered.firstPageNo = sheet.getFirstPageNo();
        rendered.lastPageNo = sheet.getLastPageNo();
        rendered.rects = sheet.getRects();
        rendered.index = sheet.getHeight();
        rendered.tag = sheet.getTag();
        rendered.scaleSetting = sheet.getScaleSetting();
        return rendered.build();
    }

    private Sheet sheetAt(int index) {
        return content == null ? null : content.getSheet(index);
    }

    /**
     * Closes the current book, detaches the content's change listener so it no longer calls back,
     * and clears the mirrored page numbering.
     */
    private void releaseContent() {
        if (book != null)
            book.onClose();
        if (content != null) {
            content.setChangeListener(null);
            content = null;
        }
        pageNoManager.reset();
    }

    /**
     * The end of analysis is announced only once the page numbering allows navigation.
     */
    private void notifyAnalysisListener() {
        if (pageNoManager.canNavigate() && analysisListener != null) {
            analysisListener.onAnalysisEnd();
        }
    }

    /**
     * The listener is told only on the change from not navigable to navigable, not on every later
     * update.
     */
    private void updatePageNo() {
        final boolean oldCanNavigate = pageNoManager.canNavigate();
        pageNoManager.copyFrom(content.getPageNoManager());
        if (!oldCanNavigate)
            notifyAnalysisListener();
    }

    private Sheet currentSheet() {
        int currentIndex;
        synchronized (shared) {
            currentIndex = shared.currentIndex;
        }
        return sheetAt(currentIndex);
    }

    public ContentOperator$SharedData getSharedData() {
        return shared;
    }

    @Override
    public void onContentChanged(PaginatedContent sender) {
        // Events from a content that has since been replaced or released are ignored.
        if (sender == content) {
            updatePageNo();
        }
    }

    @Override
    public void onSheetAdded(PaginatedContent sender, Sheet sheet) {
        if (sender == content) {
            updatePageNo();
            int firstPageNo = sheet.getFirstPageNo();
            int lastPageNo = sheet.getLastPageNo();
            // notify: sheet loaded
            handler.obtainMessage(8, firstPageNo, lastPageNo).sendToTarget();
        }
    }

    public PageNoManager getPageNoManager() {
        return pageNoManager;
    }

    @Override
    public void onSheetUpdated(PaginatedContent sender, Sheet sheet) {
        if (sender == content) {
            int firstPageNo = sheet.getFirstPageNo();
            int lastPageNo = sheet.getLastPageNo();
            // notify: sheet unloaded
            handler.obtainMessage(9, firstPageNo, lastPageNo).sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Codes not handled below are ignored.
        switch (message.what) {
        // set page size
        case 5: {
            final Size2D size = (Size2D) message.obj;
            // Pagination depends on page size, so a different size discards the loaded content. An
            // equal size keeps it.
            if (!size.isSameSize(pageSize)) {
                releaseContent();
                pageSize = size;
            }
            break;
        }
        // set layout flag
        case 6:
            horizontalLayout = (Boolean) message.obj;
            break;
        // set title
        case 7:
            title = (String) message.obj;
            break;
        // set overlay
        case 8:
            overlay = (Drawable) message.obj;
            break;
        // set display mode
        case 9:
            displayMode = message.arg1;
            break;
        // set book
        case 4: {
            final Book newBook = (Book) message.obj;
            releaseContent();
            book = newBook;
            break;
        }
        // set analysis listener
        case 10:
            analysisListener = (PageView$AnalysisListener) message.obj;
            break;
        // set analysis thread
        case 11:
            analysisThread = (CancellableThread) message.obj;
            break;

        // load the book and paginate it
        case 12: {
            TaskBroker broker = (TaskBroker) message.obj;
            // The previous analysis is cancelled and joined before a new one starts, so two loads
            // never overlap. An interrupt during the join is treated as impossible.
            if (analysisThread != null) {
                analysisThread.cancel();
                try {
                    analysisThread.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                analysisThread = null;
            }

            if (analysisListener != null)
                analysisListener.onAnalysisStart();
            releaseContent();
            boolean loaded = false;
            // Title, cover and display mode are pushed into the book before it is checked. A book
            // that is not open posts 4, a page size the book rejects posts 5, and a null content
            // posts 6. In each of these cases content stays null and the broker receives null.
            if (book != null) {
                book.setDisplayName(title);
                book.setCoverImage(overlay);
                book.onPageChanged(displayMode);
                if (!book.isOpen()) {
                    handler.sendEmptyMessage(4);
                } else if (!book.isPageValid(pageSize.getWidth(), pageSize.getHeight())) {
                    handler.sendEmptyMessage(5);
                } else {
                    content = book.createContent(broker);
                    if (content == null) {
                        handler.sendEmptyMessage(6);
                    } else {
                        content.setChangeListener(this);
                        // Page numbering is copied directly here rather than through updatePageNo,
                        // so the end-of-analysis notice comes only from the block below.
                        pageNoManager.copyFrom(content.getPageNoManager());
                    }
                }
                loaded = content != null;
            }
            broker.setResult(loaded ? content.getPageProgressionDirection() : null);
            // A cancelled broker gets its result but triggers no listener callbacks.
            if (!broker.isCancelled()) {
                if (analysisListener != null)
                    analysisListener.onAnalysisResult(loaded);
                notifyAnalysisListener();
            }
            break;
        }
        // Codes 13 to 17 forward lifecycle events to the book and do nothing when no book is set.
        case 13:
            if (book != null) {
                book.onDestroy();
            }
            break;
        case 14:
            if (book != null) {
                book.onPause();
            }
            break;
        case 15:
            if (book != null) {
                book.onClose();
            }
            break;
        case 16:
            if (book != null) {
                book.onResume();
            }
            break;
        case 17:
            if (book != null) {
                book.onOpen();
            }
            break;
        // render a scaled region of the current sheet
        case 3: {
            // The zoom factor travels in the message Bundle under "scale", and the crop region
            // travels in obj.
            float scale = message.getData().getFloat("scale");
            RectF region = (RectF) message.obj;
            int currentIndex;
            synchronized (shared) {
                currentIndex = shared.currentIndex;
            }
            renderSheetWithScale(currentIndex, 3, scale, region);
            break;
        }

        // queries answered through a TaskBroker
        case 20: {
            // Codes 20 to 23 read a point from the broker tag, hit-test the current sheet and
            // reply null when there is no sheet.
            TaskBroker broker = (TaskBroker) message.obj;
            PointF position = (PointF) broker.getTag();
            Sheet sheet = currentSheet();
            broker.setResult(sheet == null ? null : sheet.getPathAt(position));
            break;
        }
        case 21: {
            TaskBroker broker = (TaskBroker) message.obj;
            PointF position = (PointF) broker.getTag();
            Sheet sheet = currentSheet();
            broker.setResult(sheet == null ? null : sheet.getLinkTargetAt(position));
            break;
        }
        case 22: {
            TaskBroker broker = (TaskBroker) message.obj;
            PointF position = (PointF) broker.getTag();
            Sheet sheet = currentSheet();
            broker.setResult(sheet == null ? null : sheet.getTextAt(position));
            break;
        }
        case 23: {
            TaskBroker broker = (TaskBroker) message.obj;
            PointF position = (PointF) broker.getTag();
            Sheet sheet = currentSheet();
            broker.setResult(sheet == null ? null : sheet.getIndexesAt(position));
            break;
        }
        case 24: {
            TaskBroker broker = (TaskBroker) message.obj;
            broker.setResult(content == null ? null: content.getSheets());
            break;
        }
        case 19: {
            TaskBroker broker = (TaskBroker) message.obj;
            Serializable tag = (Serializable) broker.getTag();
            // Integer.MIN_VALUE is the reply when there is no content or the tag names no sheet.
            int sheetId = Integer.MIN_VALUE;
            if (content != null) {
                Sheet sheet = content.getSheetById(tag);
                if (sheet != null)
                    sheetId = sheet.getFirstPageNo();
            }
            broker.setResult(Integer.valueOf(sheetId));
            break;
        }
        case 18: {
            TaskBroker broker = (TaskBroker) message.obj;
            broker.setResult(indexAt((PointF) broker.getTag()));
            break;
        }
        case 25: {
            TaskBroker broker = (TaskBroker) message.obj;
            int index = (Integer) broker.getTag();
            Sheet sheet = sheetAt(index);
            // An index with no sheet is answered with an empty label.
            broker.setResult(sheet == null ? "" : sheet.getPageLabel(index));
            break;
        }

        // recycle the current sheet
        case 1:
            if (content != null) {
                int currentIndex;
                synchronized (shared) {
                    currentIndex = shared.currentIndex;
                }
                Sheet sheet = content.getSheet(currentIndex);
                if (sheet != null) {
                    sheet.recycle();
                }
            }
            break;

        // render the current sheet and its neighbours
        case 2: {
            int currentIndex;
            int currentSlot;
            synchronized (shared) {
                currentIndex = shared.currentIndex;
                currentSlot = shared.currentSlot;
            }
            RenderedSheet current = renderSheet(currentIndex, currentSlot);
            if (current != null) {
                renderSheet(current.firstPageNo - 1, wrapToSlot(currentSlot - 1));
                renderSheet(current.lastPageNo + 1, wrapToSlot(currentSlot + 1));
            }
            break;
        }
        default:
            break;
        }
        // Returning false lets the Handler also run its own handleMessage for every message.
        return false;
    }
}
