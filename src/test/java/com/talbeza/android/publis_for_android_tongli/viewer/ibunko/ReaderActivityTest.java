/*
 * Drives the reader activity under Robolectric by writing books into the file browser's data
 * folder and tapping them open: a tagged text book, generated PDFs and an image zip. Each test
 * opens a fresh activity through ViewerTests. It then acts through touch events, menu clicks or
 * direct PageView calls, and checks page numbers, dialogs, started intents or drawn colours.
 * AppTestHost.settle and ViewerTests.frames follow each action so that queued work and drawing
 * finish before anything is asserted.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.ibunko.ImageZipTest;
import com.talbeza.android.nfbookreader.publis.PublisPageViewTest;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.DefaultWebActivity;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.browsefile.FolderActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.viewer.ViewerTests;
import com.talbeza.android.publis_for_android_tongli.viewer.common.IndexDialog;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The reader on the user's own books, opened from the file browser (Settings > local files). */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /** A plain text book in the app's tag form: two chapters and a link. */
    static final String TEXT = "<headline name=\"Chapter One\">Chapter One\n"
            + "<a href=\"http://example.org/train\">The railway notes</a>\n"
            + "The night train ran on over the field of stars.\n".repeat(120)
            + "<headline name=\"Chapter Two\">Chapter Two\n"
            + "The boy looked out at the river of light.\n".repeat(120);

    /**
     * Static and run once for the whole class, before the first test opens any book.
     */
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The text book opened from the browser, its page surface shown. */
    static ReaderActivity openText() throws Exception {
        // The book goes into a data folder under the browser's external files dir and is tapped
        // there, so it is opened the same way as a user's file; the cast expects the tap to have
        // started a ReaderActivity.
        FolderActivity browser = ViewerTests.openFileBrowser();
        File book = ViewerTests.write(new File(browser.getExternalFilesDir(null), "data"), "train.txt", TEXT.getBytes("UTF-8"));
        return (ReaderActivity) ViewerTests.tap(browser, book);
    }

    /**
     * A down and an up at the same point 50 ms apart make a short press; settling and running
     * frames afterwards let the page turn or link launch finish before the caller asserts.
     */
    static void tap(Activity reader, PageView page, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestHost.settle();
        ViewerTests.frames(reader);
    }

    @Test
    public void textBookOpensAfterTheFontDownloadAndTurnsPagesByTaps() throws Exception {
        ReaderActivity reader = openText();
        // the fonts came from the stand-in, in the sizes DownloadFont checks
        assertEquals(3643677L, new File(StaticConfig.rrDataPath).length());
        assertEquals(1603309L, new File(StaticConfig.sgrDataPath).length());
        assertFalse(reader.isFinishing());
        PageView page = ViewerTests.show(reader);
        // Pages count from 1, and the 240 repeated lines must lay out into more than three pages
        // at the test screen size.
        assertEquals(1, page.getCurrentPageNum());
        assertTrue(page.getPageNoManager().getLastPageNo() > 3);
        // vertical text opens to the left: a tap on the left edge turns forward, on the right back
        tap(reader, page, page.getWidth() * 0.05f, page.getHeight() / 2f);
        assertEquals(2, page.getCurrentPageNum());
        tap(reader, page, page.getWidth() * 0.95f, page.getHeight() / 2f);
        assertEquals(1, page.getCurrentPageNum());
    }

    @Test
    public void tableOfContentsListsTheChaptersAndJumps() throws Exception {
        ReaderActivity reader = openText();
        PageView page = ViewerTests.show(reader);
        // The chapter menu item opens an IndexDialog whose list has one row per headline tag, two
        // for TEXT.
        shadowOf(reader).clickMenuItem(R.id.viewer_tocChapter);
        AppTestHost.settle();
        IndexDialog toc = (IndexDialog) ShadowDialog.getLatestDialog();
        ListView list = toc.findViewById(R.id.bookmarkList);
        assertEquals(2, list.getCount());
        // Position 1 is Chapter Two; with 120 lines of Chapter One before it, the jump lands past
        // page 2, and the dialog must have closed itself.
        list.performItemClick(null, 1, 1);
        AppTestHost.settle();
        ViewerTests.frames(reader);
        assertFalse(toc.isShowing());
        assertTrue(page.getCurrentPageNum() > 2);
    }

    @Test
    public void rotateLocksAndUnlocksTheOrientation() throws Exception {
        ReaderActivity reader = openText();
        // With auto-rotate on in the system settings the reader starts unlocked (UNSPECIFIED);
        // each click of the rotate item then switches between a portrait lock and no lock.
        Settings.System.putInt(reader.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reader.getRequestedOrientation());
        shadowOf(reader).clickMenuItem(R.id.viewer_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        shadowOf(reader).clickMenuItem(R.id.viewer_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reader.getRequestedOrientation());
    }

    @Test
    public void readAloudSpeaksTheShownPage() throws Exception {
        com.talbeza.android.util.TextToSpeechManager.getInstance().shutdown(); // an earlier app's engine ended with it
        ReaderActivity reader = openText();
        PageView page = ViewerTests.show(reader);
        // The shadow of the last TextToSpeech built, which opening the reader is expected to have
        // created.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // the engine answers the app's init
        if (!com.talbeza.android.util.TextToSpeechManager.getInstance().isReady()) {
            // Init is answered by hand only while the shared manager is not ready, so an engine
            // that is already up is not initialised a second time.
            tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        shadowOf(reader).clickMenuItem(R.id.viewer_readAloud);
        AppTestHost.settle();
        // The spoken text must come from the page on screen, the first page, which holds the
        // repeated night-train line.
        assertNotNull(tts.getLastSpokenText());
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().contains("night train"));
    }

    @Test
    public void linkInTheTextOpensTheInAppBrowser() throws Exception {
        ReaderActivity reader = openText();
        PageView page = ViewerTests.show(reader);
        // where the link is drawn on the first page
        float x = -1, y = -1;
        // Scans the page in 8-pixel steps, column by column, and stops at the first point where
        // getLinkTargetAt returns a target; the x < 0 checks end both loops once one is found.
        for (int i = 0; i < page.getWidth() && x < 0; i += 8) {
            for (int j = 0; j < page.getHeight() && x < 0; j += 8) {
                if (page.getLinkTargetAt(i, j) != null) {
                    x = i;
                    y = j;
                }
            }
        }
        assertTrue("no link on the first page", x >= 0);
        tap(reader, page, x, y);
        // The link must start DefaultWebActivity inside the app, carrying the href as its data.
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(DefaultWebActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://example.org/train", browser.getDataString());
    }

    @Test
    public void imageFileThatFailsOfflineIsQueuedForTheReconnect() throws Exception {
        ReaderActivity reader = openText();
        reader.contentsUrlPrefix = "http://127.0.0.1:1/"; // nothing answers there
        // The cache flag is saved first and restored in finally, so the offline state cannot carry
        // into later tests even if the run throws.
        boolean cache = MGConnectionManager.isCacheEnabled();
        MGConnectionManager.setCacheEnabled(true); // offline
        try {
            // Run directly on the test thread, so the failed fetch has already queued the file
            // name in pendingBookmarks when run returns.
            new ReaderActivity$5(reader, "p001.jpg").run();
        } finally {
            MGConnectionManager.setCacheEnabled(cache);
        }
        assertTrue(reader.pendingBookmarks.contains("p001.jpg"));
    }

    @Test
    public void pdfShowsItsFirstPageDrawnAndTurnsToTheSecond() throws Exception {
        FolderActivity browser = ViewerTests.openFileBrowser();
        File pdf = new File(new File(browser.getExternalFilesDir(null), "data"), "two.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            // Two pages, the first filled red and the second blue, so the shown colour tells which
            // page is drawn.
            for (float[] rgb : new float[][] { { 1, 0, 0 }, { 0, 0, 1 } }) {
                PDPage pdfPage = new PDPage();
                document.addPage(pdfPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                    content.setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
                    // The rectangle covers the whole media box, leaving the page with only the
                    // fill colour.
                    content.addRect(0, 0, pdfPage.getMediaBox().getWidth(), pdfPage.getMediaBox().getHeight());
                    content.fill();
                }
            }
            document.save(pdf);
        }
        ReaderActivity reader = (ReaderActivity) ViewerTests.tap(browser, pdf);
        PageView page = ViewerTests.show(reader);
        assertEquals(2, page.getPageNoManager().getLastPageNo());
        assertEquals(Color.RED, PublisPageViewTest.shownColour(page));
        // moveForward returns whether a turn happened; frames then let the second page draw before
        // its colour is read.
        assertTrue(page.moveForward(true));
        ViewerTests.frames(reader);
        assertEquals(2, page.getCurrentPageNum());
        assertEquals(Color.BLUE, PublisPageViewTest.shownColour(page));
    }

    @Test
    public void pdfPageSwitcherShowsOnePageAThumbnailInSinglePageMode() throws Exception {
        FolderActivity browser = ViewerTests.openFileBrowser();
        File pdf = new File(new File(browser.getExternalFilesDir(null), "data"), "three.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            // Three blank pages; only the switcher item's layout is checked here, not what it
            // draws.
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage());
            }
            document.save(pdf);
        }
        ReaderActivity reader = (ReaderActivity) ViewerTests.tap(browser, pdf);
        ViewerTests.show(reader);
        // The page-direct menu item opens pageSwitcherDialog, whose Gallery holds the page items.
        shadowOf(reader).clickMenuItem(R.id.viewer_page_direct);
        AppTestHost.settle();
        Gallery gallery = reader.pageSwitcherDialog.findViewById(R.id.gallery_bitmap_dialog_gallery);
        ViewerTests.frames(reader);
        // The selected item carries page 1's label on its own: the second bitmap frame and the
        // second label are GONE.
        View item = gallery.getSelectedView();
        assertEquals("1", ((TextView) item.findViewById(R.id.gallery_item_text)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.gallery_item_bitmap_frame_sub).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.gallery_item_text_sub).getVisibility());
    }

    @Test
    public void imageZipTurnsToItsLastPageAndStaysOpen() throws Exception {
        FolderActivity browser = ViewerTests.openFileBrowser();
        File dir = new File(browser.getExternalFilesDir(null), "data");
        dir.mkdirs();
        // One image is written per colour, so the zip reads as three pages.
        File zip = ImageZipTest.imageZip(new File(dir, "pictures.zip"), Color.RED, Color.GREEN, Color.BLUE);
        ReaderActivity reader = (ReaderActivity) ViewerTests.tap(browser, zip);
        PageView page = ViewerTests.show(reader);
        assertEquals(3, page.getPageNoManager().getLastPageNo());
        assertTrue(page.moveForward(true));
        ViewerTests.frames(reader);
        assertEquals(2, page.getCurrentPageNum());
        // jumpToPage goes straight to page 3, the last one, without turning through the pages
        // between.
        assertTrue(page.jumpToPage(3));
        ViewerTests.frames(reader);
        // a book of the user's own has no end-of-book layer: no end menu, the last page stays
        assertFalse(page.moveForward(true));
        ViewerTests.frames(reader);
        assertEquals(3, page.getCurrentPageNum());
        // The activity keeps running and no endFunction is set, so reaching the end does nothing
        // beyond refusing the turn.
        assertFalse(reader.isFinishing());
        assertNull(reader.endFunction);
    }
}
