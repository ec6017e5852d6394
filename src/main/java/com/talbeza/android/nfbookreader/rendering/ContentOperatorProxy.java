/*
 * Keeps the view's side of a ring of rendered sheets in step with a ContentOperator running on its
 * own HandlerThread. Every request is a message to the worker handler, and the operator handles
 * these messages in the order they were sent. The operator's notices, and the replies carried by
 * TaskBroker listeners, come back to the notices handler and onNotice, which updates the load
 * state and the shared ring before calling the Callback. The ring's slots, the current slot and
 * the current page all live in the operator's shared data, and every read or change of them holds
 * its lock. Page moves are refused until a load's reply sets ready.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView$AnalysisListener;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TaskBroker;

import java.io.Serializable;

/**
 * The view-side half of the page pipeline. It runs a {@link ContentOperator} on a worker thread,
 * sends it requests as messages, keeps which sheet is current in the operator's shared ring of
 * rendered sheets (slots 0..2, slot 3 for the zoomed view), and turns the operator's notices into
 * {@link Callback} calls on the thread that built it.
 */
public final class ContentOperatorProxy {
    /**
     * Events of the page pipeline, called on the thread that built the proxy.
     */
    public interface Callback {
        /**
         * The sheet is read from the shared slot named by the notice, after sheets that no longer
         * fit the current page have been dropped.
         */
        void onSheetLoaded(RenderedSheet sheet);
        void onLowResolution();
        void onOutOfMemory();
        void onReady();
        void onContentFailure();
        void onNothing();
        void onContentError();
        void onDraw();
        void onRedraw();
        void onPageJump(int pageNum);
        void onAnimationEnd(boolean completed);
    }

    // replies of this proxy's own requests, beside the operator's notices 1..9
    private static final int LOADED = 100, PAGE_FOUND = 101, POSITION_KEPT = 102;

    private final Callback callback;
    /**
     * Started in the constructor and ended by release; the operator handles its messages on this
     * thread.
     */
    private final HandlerThread thread = new HandlerThread("ContentOperator");
    private final ContentOperator operator;
    /**
     * Written by the operator on the worker thread and by this proxy on the callback thread, so
     * every access to its arrays and indexes holds its lock.
     */
    private final ContentOperator$SharedData shared;
    private final Handler worker;
    /**
     * Receives the operator's notices 1..9 and this proxy's LOADED, PAGE_FOUND and POSITION_KEPT
     * replies, all on the constructing thread's looper.
     */
    private final Handler notices;

    private Book book;
    private Size2D size;
    /**
     * Only the latest load's reply is acted on, because onNotice compares each reply's broker with
     * this field.
     */
    private TaskBroker loadBroker;
    /**
     * A position to restore after the next successful load; it is set by setContents or saved by
     * keepPosition.
     */
    private Serializable pendingPosition;
    private CancellableThread foreignThread;
    private PageProgressionDirection pageOrder = PageProgressionDirection.LEFT_TO_RIGHT;
    /**
     * Volatile so that threads other than the callback thread read current values.
     */
    private volatile boolean loading;
    private volatile boolean ready;

    public ContentOperatorProxy(Context context, Callback callback) {
        this.callback = callback;
        Looper looper = Looper.myLooper();
        // A thread without a looper falls back to the main looper, and the callbacks then run on
        // the main thread.
        notices = new Handler(looper != null ? looper : Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onNotice(msg);
            }
        };
        operator = new ContentOperator(notices, BitmapAllocator.getDisplayMaxDimension(context));
        shared = operator.getSharedData();
        // The thread must be running before getLooper is called, since getLooper gives null for a
        // thread that has not started.
        thread.start();
        // The operator is this handler's callback, so every message sent to worker is handled by
        // the operator on the worker thread.
        worker = new Handler(thread.getLooper(), operator);
    }

    private void send(int what, Object obj) {
        worker.obtainMessage(what, obj).sendToTarget();
    }

    private void onNotice(Message msg) {
        switch (msg.what) {
        case 1: callback.onLowResolution(); break;
        case 2: callback.onOutOfMemory(); break;
        // The slot number arrives in arg1. An image finished after the current page moved is
        // dropped, and message 2 follows, as it does after the other drops.
        case 3: {
            RenderedSheet sheet;
            synchronized (shared) {
                sheet = shared.sheets[msg.arg1];
            }
            if (dropStale())
                send(2, null);
            if (sheet != null)
                callback.onSheetLoaded(sheet);
            break;
        }
        case 4: callback.onContentFailure(); break;
        case 5: callback.onNothing(); break;
        case 6: callback.onContentError(); break;
        case 8:
        case 9:
            // a sheet came or changed: images of its pages (or the stand-ins drawn before it came)
            // are made again
            dropPages(msg.arg1, msg.arg2);
            // jumpToPage refuses a page outside the operator's range, so while no pages exist this
            // leaves the current page unset.
            if (ready && getCurrentPageNum() == Integer.MIN_VALUE)
                jumpToPage(operator.getPageNoManager().getFirstPageNo());
            send(2, null);
            break;
        case LOADED: {
            TaskBroker broker = (TaskBroker) msg.obj;
            // A reply from a load that was cancelled or replaced by a newer one is ignored, which
            // leaves loading and ready to the newer load.
            if (broker != loadBroker || broker.isCancelled())
                break;
            loading = false;
            Object order = null;
            try {
                // The load answers with the page order; a null answer or a failure leaves ready
                // false, which onAnimationEnd(false) then reports.
                order = broker.getUninterruptibly();
            } catch (Exception ignored) {
            }
            ready = order != null;
            if (ready) {
                pageOrder = (PageProgressionDirection) order;
                callback.onReady();
                // The pending position is taken before moveTo, so a later keepPosition can store a
                // new one; with none pending, the book opens at its first page.
                Serializable position = pendingPosition;
                pendingPosition = null;
                if (position != null)
                    moveTo(position);
                else
                    jumpToPage(operator.getPageNoManager().getFirstPageNo());
            }
            callback.onAnimationEnd(ready);
            break;
        }
        case PAGE_FOUND: {
            Object page = result((TaskBroker) msg.obj);
            // Integer.MIN_VALUE means no page was found, and then no jump is made.
            if (page instanceof Integer && (Integer) page != Integer.MIN_VALUE)
                callback.onPageJump((Integer) page);
            break;
        }
        case POSITION_KEPT: {
            Object index = result((TaskBroker) msg.obj);
            // A position already pending, whether from setContents or from an earlier keep, wins
            // over this one.
            if (index instanceof Index && pendingPosition == null)
                pendingPosition = ((Index) index).value;
            break;
        }
        default:
            break;
        }
    }

    /**
     * Any exception the broker throws becomes null.
     */
    private static Object result(TaskBroker broker) {
        try {
            return broker.getUninterruptibly();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks the operator for the shown position, to go back to it after the next load.
     */
    private void keepPosition() {
        // Only a ready book has a position, and a position kept earlier is not overwritten. The
        // query is sent ahead of the new size or load message, and the worker handles messages in
        // order, so it is answered from the old layout.
        if (ready && pendingPosition == null) {
            TaskBroker kept = new TaskBroker(null);
            kept.addListener(notices.obtainMessage(POSITION_KEPT, kept));
            send(18, kept);
        }
    }

    /**
     * Asks the operator to load the book at the current size.
     */
    private void startLoad() {
        // Loading waits until both a book and a size are known; a setContents call before the
        // first setSize only stores the book.
        if (book == null || size == null)
            return;
        if (loadBroker != null)
            loadBroker.cancel(false);
        loadBroker = new TaskBroker(null);
        loadBroker.addListener(notices.obtainMessage(LOADED, loadBroker));
        loading = true;
        ready = false;
        // Images from the old layout are emptied from every slot, and onDraw is called, all before
        // the load request is queued.
        dropAll();
        callback.onDraw();
        send(12, loadBroker);
    }

    /**
     * Callers hold the shared lock. The sheet's bitmap goes back to the slot's spare when that
     * spare is empty and is recycled otherwise, so each slot keeps at most one spare.
     */
    private void drop(int slot) {
        RenderedSheet sheet = shared.sheets[slot];
        if (sheet == null)
            return;
        shared.sheets[slot] = null;
        Bitmap bitmap = sheet.image.takeBitmap();
        if (bitmap != null) {
            if (shared.spareBitmaps[slot] == null)
                shared.spareBitmaps[slot] = bitmap;
            else
                bitmap.recycle();
        }
    }

    private void dropAll() {
        synchronized (shared) {
            for (int slot = 0; slot < 4; slot++)
                drop(slot);
        }
    }

    private void dropPages(int first, int last) {
        synchronized (shared) {
            for (int slot = 0; slot < 4; slot++) {
                RenderedSheet s = shared.sheets[slot];
                // Drops every sheet whose pages overlap first..last: for pages 4..5, a sheet of
                // pages 3..4 goes and one of pages 6..7 stays.
                if (s != null && s.firstPageNo <= last && first <= s.lastPageNo)
                    drop(slot);
            }
        }
    }

    /**
     * Drops ring images that do not fit the current page (the worker may finish a render after a
     * move). Returns true when one was dropped.
     */
    private boolean dropStale() {
        boolean dropped = false;
        synchronized (shared) {
            int slot = shared.currentSlot;
            RenderedSheet cur = shared.sheets[slot];
            // Example: current slot 1 holds pages 4..5. If currentIndex is now 6, that sheet goes;
            // if it stays, a forward neighbour that does not start at 6 and a backward one that
            // does not end at 3 are both dropped.
            if (cur != null && !cur.containsPageNo(shared.currentIndex)) {
                drop(slot);
                cur = null;
                dropped = true;
            }
            if (cur == null)
                return dropped;
            RenderedSheet next = shared.sheets[ContentOperator.wrapToSlot(slot + 1)];
            if (next != null && next.firstPageNo != cur.lastPageNo + 1) {
                drop(ContentOperator.wrapToSlot(slot + 1));
                dropped = true;
            }
            RenderedSheet prev = shared.sheets[ContentOperator.wrapToSlot(slot - 1)];
            if (prev != null && prev.lastPageNo != cur.firstPageNo - 1) {
                drop(ContentOperator.wrapToSlot(slot - 1));
                dropped = true;
            }
        }
        return dropped;
    }

    private RenderedSheet sheetAt(int offset) {
        synchronized (shared) {
            // Integer.MIN_VALUE marks that no page is current, as is the case before a load or a
            // jump.
            if (shared.currentIndex == Integer.MIN_VALUE)
                return null;
            return shared.sheets[ContentOperator.wrapToSlot(shared.currentSlot + offset)];
        }
    }

    public void setContents(Book book, Serializable position) {
        this.book = book;
        pendingPosition = position;
        ready = false;
        // For a book, loading counts from here even while startLoad waits for a size.
        loading = book != null;
        synchronized (shared) {
            shared.currentIndex = Integer.MIN_VALUE;
        }
        dropAll();
        // The book message is queued ahead of the load message that startLoad sends, so the
        // operator already has the new book when it loads.
        send(4, book);
        if (loadBroker != null)
            loadBroker.cancel(false);
        // Nulling the old broker keeps startLoad from cancelling it again and makes any late reply
        // from it fail the identity check.
        loadBroker = null;
        startLoad();
    }

    public void setSize(Size2D size) {
        if (size.isSameSize(this.size))
            return;
        keepPosition();
        this.size = size;
        send(5, size);
        startLoad();
    }

    public void reload() {
        keepPosition();
        startLoad();
    }

    public void clear(boolean redraw) {
        dropAll();
        if (redraw)
            send(2, null);
    }

    public void reset() {
        dropAll();
    }

    public void interrupt() {
        // loading is cleared only when cancel reports success.
        if (loadBroker != null && loadBroker.cancel(false))
            loading = false;
    }

    public boolean jumpToPage(int page) {
        if (!ready || !hasPage(page))
            return false;
        // The current slot stays where it is, and because no image fits the new page, all of them
        // are dropped.
        synchronized (shared) {
            shared.currentIndex = page;
        }
        dropAll();
        send(2, null);
        callback.onRedraw();
        return true;
    }

    public void moveTo(Serializable position) {
        TaskBroker broker = new TaskBroker(position);
        broker.addListener(notices.obtainMessage(PAGE_FOUND, broker));
        // The reply arrives as PAGE_FOUND and becomes onPageJump; requestPageNum sends the same
        // message code.
        send(19, broker);
    }

    /**
     * Makes the neighbouring sheet current. Its image is already in the ring, and the image on the
     * far side is made anew.
     */
    public boolean moveSheet(LogicalDirection direction) {
        RenderedSheet cur = getCurrentSheet();
        if (!ready || cur == null)
            return false;
        int step = direction == LogicalDirection.FORWARD ? 1 : -1;
        // Going forward from a sheet of pages 4..5 targets page 6, and going backward targets page
        // 3; a target outside the book refuses the move.
        int target = step > 0 ? cur.lastPageNo + 1 : cur.firstPageNo - 1;
        if (!hasPage(target))
            return false;
        synchronized (shared) {
            shared.currentIndex = target;
            // Going forward from slot 0, slot 1 (already holding pages 6..7) becomes current, and
            // slot 2, now on the far side, is emptied along with the zoom overlay.
            shared.currentSlot = ContentOperator.wrapToSlot(shared.currentSlot + step);
            drop(ContentOperator.wrapToSlot(shared.currentSlot + step));
            drop(3);
        }
        // Drops the new current sheet too if it does not contain the target page, and drops any
        // neighbour that does not adjoin it.
        dropStale();
        send(2, null);
        callback.onRedraw();
        return true;
    }

    public RenderedSheet getCurrentSheet() {
        return sheetAt(0);
    }

    public RenderedSheet getForwardSheet() {
        return sheetAt(1);
    }

    public RenderedSheet getBackwardSheet() {
        return sheetAt(-1);
    }

    public RenderedSheet getOverlaySheet() {
        synchronized (shared) {
            return shared.sheets[3];
        }
    }

    public int getCurrentPageNum() {
        synchronized (shared) {
            return shared.currentIndex;
        }
    }

    /**
     * The pages of the current sheet, or none before it is drawn.
     */
    public int[] getCurrentPageNums() {
        RenderedSheet cur = getCurrentSheet();
        if (cur == null)
            return new int[0];
        // A sheet of pages 4..5 gives {4, 5}.
        int[] pages = new int[cur.lastPageNo - cur.firstPageNo + 1];
        for (int i = 0; i < pages.length; i++)
            pages[i] = cur.firstPageNo + i;
        return pages;
    }

    public PageNoManager getPageNoManager() {
        return operator.getPageNoManager();
    }

    public boolean hasPage(int page) {
        PageNoManager pages = operator.getPageNoManager();
        // A first page of Integer.MIN_VALUE means the operator has no pages, so every page is
        // refused.
        return pages.getFirstPageNo() != Integer.MIN_VALUE
                && pages.getFirstPageNo() <= page && page <= pages.getLastPageNo();
    }

    /**
     * Null while no sheet is shown.
     */
    public Boolean canFlip(LogicalDirection direction) {
        RenderedSheet cur = getCurrentSheet();
        if (cur == null)
            return null;
        // Answers whether the page just past the current sheet's edge in that direction exists.
        return hasPage(direction == LogicalDirection.FORWARD ? cur.lastPageNo + 1 : cur.firstPageNo - 1);
    }

    public Rect getPageRect(LogicalDirection side, int x, int y) {
        RenderedSheet cur = getCurrentSheet();
        // Uses the page order from the last successful load.
        return cur == null ? null : cur.findRect(side, x, y, pageOrder);
    }

    public PageProgressionDirection getPageOrder() {
        return pageOrder;
    }

    public Book getBook() {
        return book;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Renders the zoomed region of the current sheet into slot 3, or drops it at scale 1.
     */
    public void updateZoom(float scale, RectF region) {
        synchronized (shared) {
            // The old overlay is dropped on every call, so a scale of 1 or a null region simply
            // clears it.
            drop(3);
        }
        if (scale > 1.0f && region != null) {
            // The region goes in obj and the scale in the message's Bundle.
            Message m = worker.obtainMessage(3, region);
            m.getData().putFloat("scale", scale);
            m.sendToTarget();
        }
    }

    public Bitmap createBackBitmap() {
        // RGB_565 uses two bytes per pixel and has no alpha; the result is null until a size is
        // known.
        return size == null ? null : Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.RGB_565);
    }

    public void recycleBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }

    public void requestHighlightPath(TaskBroker broker) {
        send(20, broker);
    }

    public void requestLinkTarget(TaskBroker broker) {
        send(21, broker);
    }

    public void requestPositionAt(TaskBroker broker) {
        send(23, broker);
    }

    public void requestPageNum(TaskBroker broker) {
        send(19, broker);
    }

    public void requestPageText(TaskBroker broker) {
        send(25, broker);
    }

    /**
     * Answers the Index at the broker's point (null: the current position).
     */
    public void runTask(TaskBroker broker) {
        send(18, broker);
    }

    /**
     * Answers the content's list of indexes (its table of contents).
     */
    public void submitTask(TaskBroker broker) {
        send(24, broker);
    }

    public void setAnalysisListener(PageView$AnalysisListener listener) {
        send(10, listener);
    }

    public void setForeignThread(CancellableThread thread) {
        foreignThread = thread;
        send(11, thread);
    }

    public CancellableThread getForeignThread() {
        return foreignThread;
    }

    /**
     * Handed to the book as its display name when it is next loaded: the part of the book a
     * preview may show.
     */
    public void setContentsPreviewID(String id) {
        send(7, id);
    }

    public void setGutterIsDrawn(boolean drawn) {
        send(6, Boolean.valueOf(drawn));
    }

    public void setLoadingImage(Drawable drawable) {
        send(8, drawable);
    }

    public void setLoadingImageBackgroundColor(int color) {
        worker.obtainMessage(9, color, 0).sendToTarget();
    }

    public void surfaceCreated() {
        send(17, null);
    }

    public void resume() {
        send(16, null);
    }

    public void pause() {
        send(14, null);
    }

    public void suspend() {
        send(15, null);
    }

    /**
     * Tells the book it is destroyed and ends the worker thread once its queue is done.
     */
    public void release() {
        // Message 13 is queued before quitSafely, so the worker still handles it along with every
        // message ahead of it; dropAll then frees the images on this thread.
        send(13, null);
        thread.quitSafely();
        dropAll();
    }
}
