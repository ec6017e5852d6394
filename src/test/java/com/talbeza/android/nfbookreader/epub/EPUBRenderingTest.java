/*
 * Tests how the EPUB renderer drives WebViews from its render thread. It checks three things: that
 * views are built only on the main thread, that the on-load script sets the writing mode from the
 * pagination type, and that a fixed-layout page's saved position finds the same sheet after
 * reopening. Robolectric's WebView does nothing by itself, so the helpers do the work by hand.
 * They post work to the render looper and wait, idle the main looper, call onPageFinished on the
 * view's client, and feed a JSON layout answer to the last evaluated script's callback. CHAPTER is
 * a single 300x400 chapter request shared by the script tests.
 */
package com.talbeza.android.nfbookreader.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.util.epub.EPUBPublicationTest;
import com.talbeza.util.epub.OCFZipContainer;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The EPUB engine's use of the platform WebView. Under Robolectric the WebView loads and lays out
 * nothing, so a test plays its page load and its layout script's answer where one is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class EPUBRenderingTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A content URI and a 300x400 size; the tests do not check the remaining arguments.
     */
    static final RenderingParameter CHAPTER = new RenderingParameter("content://x/1/ch1.xhtml", 300, 400, true, 100, BookEPUB$FontFace.SERIF);

    /** Runs the work on the render thread, then waits until what it queued there has run too. */
    static void onRenderThread(Runnable work) throws InterruptedException {
        // Handler posts run in order, so the second, empty runnable runs only after anything the
        // work queued on the render looper. Each wait fails the test after 10 seconds.
        for (Runnable r : new Runnable[] { work, () -> { } }) {
            CountDownLatch done = new CountDownLatch(1);
            new Handler(RenderingController.getRenderLooper()).post(() -> { r.run(); done.countDown(); });
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        // Idling the main looper afterwards delivers anything the render thread posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The platform WebView behind the controller's latest WebView, made by the main thread, its page loaded. */
    static android.webkit.WebView loaded(RenderingController controller) {
        // The last controller in the list is the one made for the most recent request.
        WebViewController latest = (WebViewController) controller.controllers.get(controller.controllers.size() - 1);
        android.webkit.WebView[] view = new android.webkit.WebView[1];
        ((com.talbeza.android.nflifebrowser.webkit.WebView) ReflectionHelpers.getField(latest, "webView")).post(v -> view[0] = v);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow never finishes a load, so calling onPageFinished on the view's client makes
        // the controller run its on-load script.
        shadowOf(view[0]).getWebViewClient().onPageFinished(view[0], null);
        return view[0];
    }

    /** The script run when the page has loaded: the one that sets the writing mode and reads the layout. */
    static String scriptOnLoad(RenderingController controller, PaginationType type) throws InterruptedException {
        // getSummary is called on the render thread, as the paginator calls it. Its result
        // callback is empty because only the script is checked.
        onRenderThread(() -> controller.getSummary(CHAPTER, type, summary -> { }));
        // After the page-finished call, the last evaluated JavaScript is the on-load script.
        return shadowOf(loaded(controller)).getLastEvaluatedJavascript();
    }

    @Test
    public void readersWebViewIsMadeOnTheMainThread() throws Exception {
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        // This context records every thread that asks for resources. Building a View reads its
        // context's resources, so the set shows which threads built views.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                threads.add(Thread.currentThread());
                return super.getResources();
            }
        };
        // the paginator asks for a chapter's layout on the render thread
        scriptOnLoad(new RenderingController(context, new Cache()), PaginationType.RIGHT_TO_LEFT);
        // Only the main thread may appear, even though the request was made on the render thread.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void writingModeFollowsTheBooksDirection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the pagination types the paginator gives a left-to-right and a right-to-left book
        assertTrue(scriptOnLoad(new RenderingController(app, new Cache()), PaginationType.TOP_TO_BOTTOM)
                .startsWith("document.documentElement.style.writingMode='horizontal-tb';"));
        assertTrue(scriptOnLoad(new RenderingController(app, new Cache()), PaginationType.RIGHT_TO_LEFT)
                .startsWith("document.documentElement.style.writingMode='vertical-rl';"));
    }

    /**
     * A fixed-layout (pre-paginated) EPUB 3 package whose spine lists p1 and then p2, left to
     * right.
     */
    static final String OPF = "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\""
            + " prefix=\"rendition: http://www.idpf.org/vocab/rendition/#\"><metadata>"
            + "<meta property=\"rendition:layout\">pre-paginated</meta></metadata><manifest>"
            + "<item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
            + "<spine page-progression-direction=\"ltr\"><itemref idref=\"p1\"/><itemref idref=\"p2\"/></spine></package>";

    /** Opens the book as the reader does and waits until all its chapters are paginated. */
    static PaginatedContent open(BookEPUB book) throws InterruptedException {
        // The page size is given before content is created; the returned validity is not needed
        // here.
        book.isPageValid(300, 400);
        PaginatedContent content = book.createContent(new TaskBroker(null));
        // An empty round on the render thread waits until the pagination it queued has finished.
        onRenderThread(() -> { });
        return content;
    }

    @Test
    public void savedPositionLandsAfterReopen() throws Exception {
        // The zip holds only the container file and the package document.
        File file = EPUBPublicationTest.zip(folder.newFile("fixed.epub"),
                "META-INF/container.xml", EPUBPublicationTest.CONTAINER, "OEBPS/content.opf", OPF);
        Context app = RuntimeEnvironment.getApplication();
        // The book is opened twice with the same arguments, so the reopened book should name
        // sheets the same way.
        BookEPUB book = new BookEPUB(app, new OCFZipContainer(file, null, null, null, "fixed"));
        Sheet second = open(book).getSheet(1);
        // the reader saves the position of the page it shows; the page's caption needs its layout
        FutureTask<Index> saved = new FutureTask<>(() -> second.getIndexAt(null));
        new Thread(saved).start();
        RenderingController controller = ReflectionHelpers.getField(book, "renderingController");
        // Polls for up to 100 render-thread rounds until the controller has made a WebView
        // controller for the request.
        for (int i = 0; i < 100 && controller.controllers.isEmpty(); i++)
            onRenderThread(() -> { });
        // evaluateJavascript hands results over JSON-encoded, so the layout object is quoted once
        // more. It carries the 300x400 size, the string Two and empty arrays for the rest.
        shadowOf(loaded(controller)).getLastEvaluatedJavascriptCallback().onReceiveValue(
                JSONObject.quote("{\"w\":300,\"h\":400,\"ti\":\"Two\",\"t\":[],\"a\":[],\"i\":[]}"));
        // The saved index's value is the id used to find the sheet after reopening.
        Index position = saved.get(10, TimeUnit.SECONDS);
        book.close();

        BookEPUB reopened = new BookEPUB(app, new OCFZipContainer(file, null, null, null, "fixed"));
        // The reopened book must map that id to a sheet that starts on the same page number.
        assertEquals(second.getFirstPageNo(), open(reopened).getSheetById(position.value).getFirstPageNo());
    }
}
