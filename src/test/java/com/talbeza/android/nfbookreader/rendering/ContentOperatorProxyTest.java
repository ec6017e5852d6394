package com.talbeza.android.nfbookreader.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TaskBroker;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The page pipeline: a book is loaded on the worker, its sheets drawn into the ring, and moved through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentOperatorProxyTest {
    /** A three-page book whose sheets are blank pages. */
    static final class BlankBook extends Book {
        @Override public boolean isOpen() { return true; }
        @Override public boolean isPageValid(int width, int height) { return width > 0; }
        @Override public void close() {}
        @Override public PaginatedContent createContent(TaskBroker broker) {
            return new PaginatedContent() {
                final PageNoManager pages = new PageNoManager() {
                    public boolean canNavigate() { return true; }
                    public boolean hasPrevious() { return true; }
                    public boolean hasNext() { return true; }
                    public int getPageCount() { return 3; }
                    public int getFirstPageNo() { return 1; }
                    public int getLastPageNo() { return 3; }
                };
                public PageProgressionDirection getPageProgressionDirection() { return PageProgressionDirection.RIGHT_TO_LEFT; }
                public List getSheets() { return Collections.emptyList(); }
                public Sheet getSheet(int index) { return index >= 1 && index <= 3 ? new DummySheet(index, new Size2D(30, 40)) : null; }
                public Sheet getSheetById(Serializable id) { return getSheet((Integer) id); }
                public PageNoManager getPageNoManager() { return pages; }
            };
        }
    }

    static final class Events implements ContentOperatorProxy.Callback {
        int ready, failures, loaded;
        public void onSheetLoaded(RenderedSheet sheet) { loaded++; }
        public void onLowResolution() {}
        public void onOutOfMemory() {}
        public void onReady() { ready++; }
        public void onContentFailure() { failures++; }
        public void onNothing() {}
        public void onContentError() { failures++; }
        public void onDraw() {}
        public void onRedraw() {}
        public void onPageJump(int pageNum) {}
        public void onAnimationEnd(boolean completed) {}
    }

    /** Lets the worker answer and the main looper take the answers, until the sheets are in. */
    private static void settle(ContentOperatorProxy proxy, int page) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RenderedSheet cur = proxy.getCurrentSheet();
            if (cur != null && cur.firstPageNo == page && (proxy.getForwardSheet() != null || page == 3))
                return;
            Thread.sleep(10);
        }
    }

    @Test
    public void loadsABookShowsItsFirstPageAndMovesToTheNext() throws Exception {
        Events events = new Events();
        ContentOperatorProxy proxy = new ContentOperatorProxy(RuntimeEnvironment.getApplication(), events);
        proxy.setContents(new BlankBook(), null);
        proxy.setSize(new Size2D(60, 40));
        settle(proxy, 1);
        assertEquals(1, events.ready);
        assertEquals(PageProgressionDirection.RIGHT_TO_LEFT, proxy.getPageOrder());
        assertEquals(1, proxy.getCurrentPageNum());
        assertEquals(Boolean.FALSE, proxy.canFlip(LogicalDirection.BACKWARD));
        assertNotNull(proxy.getForwardSheet());

        assertTrue(proxy.moveSheet(LogicalDirection.FORWARD));
        settle(proxy, 2);
        assertEquals(2, proxy.getCurrentSheet().firstPageNo);
        assertEquals(1, proxy.getBackwardSheet().lastPageNo);
        assertEquals(3, proxy.getForwardSheet().firstPageNo);
        proxy.release();
    }

    @Test
    public void refusesMovesPastTheEndsAndJumpsOutsideTheBook() throws Exception {
        ContentOperatorProxy proxy = new ContentOperatorProxy(RuntimeEnvironment.getApplication(), new Events());
        proxy.setContents(new BlankBook(), null);
        proxy.setSize(new Size2D(60, 40));
        settle(proxy, 1);
        assertFalse(proxy.moveSheet(LogicalDirection.BACKWARD));
        assertFalse(proxy.jumpToPage(4));
        assertTrue(proxy.jumpToPage(3));
        settle(proxy, 3);
        assertEquals(3, proxy.getCurrentSheet().firstPageNo);
        assertFalse(proxy.moveSheet(LogicalDirection.FORWARD));
        proxy.release();
    }
}
