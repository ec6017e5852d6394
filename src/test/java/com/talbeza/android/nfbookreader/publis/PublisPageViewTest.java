/*
 * Drives PublisPageView under Robolectric with native graphics, so drawing into a bitmap yields
 * real pixels. show() builds the view in a freshly set-up activity, loads a three-page zip made by
 * ImageZipTest.imageZip and sizes its surface to 300x400. shownColour then draws the current
 * sheet's image into a bitmap of that same size and reads the centre pixel, so each colour
 * assertion identifies which page is up. The tests check page numbering, the limits of moves and
 * jumps, and the horizontal scroll values once pages are scaled wider than the screen. The scroll
 * test switches the disp_fit_screen setting on and removes it in a finally block, so later tests
 * start without it.
 */
package com.talbeza.android.nfbookreader.publis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.talbeza.android.ibunko.BookImage;
import com.talbeza.android.ibunko.ImageZipTest;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.publis_for_android_tongli.AppTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** A book shown in the reading surface, turned to the next page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublisPageViewTest {
    /**
     * A new folder for each test holds pics.zip, so one test's archive never meets another's.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The reading surface showing a zip of a red, a green and a blue page. */
    private PublisPageView show() throws Exception {
        PublisPageView view = new PublisPageView(Robolectric.buildActivity(Activity.class).setup().get());
        // The colours are given in page order, so page 1 is red, page 2 green and page 3 blue.
        view.setContents(new BookImage(ImageZipTest.imageZip(folder.newFile("pics.zip"), Color.RED, Color.GREEN, Color.BLUE).getPath()));
        // Width 300 and height 400 are the sizes the bitmap in shownColour and the scroll extent
        // check rely on; the format argument is 0.
        view.surfaceChanged(view.getHolder(), 0, 300, 400);
        AppTestHost.settle();
        return view;
    }

    /** The colour at the middle of the sheet the view shows. */
    public static int shownColour(com.talbeza.android.nfbookreader.PageView view) {
        // The bitmap matches the surface, so the target rect covers it exactly and (150, 200) is
        // its centre.
        Bitmap shown = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        view.contentOperator.getCurrentSheet().image.draw(new Canvas(shown), new RectF(0, 0, 300, 400), null);
        return shown.getPixel(150, 200);
    }

    @Test
    public void showsAPageAndTurnsToTheNext() throws Exception {
        PublisPageView view = show();
        assertTrue(view.isReady());
        // Pages are numbered from 1, not 0.
        assertEquals(1, view.getCurrentPageNum());
        assertEquals(Color.RED, shownColour(view));
        // Returns true because a page follows; the page number and image are read only after
        // settling.
        assertTrue(view.moveForward(false));
        AppTestHost.settle();
        assertEquals(2, view.getCurrentPageNum());
        assertEquals(Color.GREEN, shownColour(view));
        // The last page number equals the page count of the zip, 3.
        assertEquals(3, view.getPageNoManager().getLastPageNo());
    }

    @Test
    public void refusesMovesPastTheEndsAndJumpsOutsideTheBook() throws Exception {
        PublisPageView view = show();
        // On page 1 a backward move is refused, and a jump to page 4 of a 3-page book is refused,
        // while page 3 is accepted.
        assertFalse(view.movePage(LogicalDirection.BACKWARD, false));
        assertFalse(view.jumpToPage(4));
        assertTrue(view.jumpToPage(3));
        AppTestHost.settle();
        assertEquals(3, view.getCurrentPageNum());
        assertEquals(Color.BLUE, shownColour(view));
        // On the last page a forward move returns false.
        assertFalse(view.moveForward(false));
    }

    @Test
    public void scrollbarSpansAPageWiderThanTheScreen() throws Exception {
        // fit to screen scales the 40x30 pictures to the screen's height, so a page is wider than the screen
        com.talbeza.android.ibunko.Config.getInstance().setBoolean("disp_fit_screen", true);
        try {
            PublisPageView view = show();
            // Width of the scaled page image, which must exceed the 300-pixel screen for the
            // scroll checks to mean anything.
            int pageWidth = view.contentOperator.getCurrentSheet().image.getSize().getWidth();
            assertTrue(pageWidth > 300);
            // The compute methods are declared on PageView and are not public, so they are called
            // through ReflectionHelpers against that class.
            assertEquals(pageWidth, (int) ReflectionHelpers.callInstanceMethod(PageView.class, view, "computeHorizontalScrollRange"));
            // Range is the page width and extent is the screen width 300, so the scrollbar thumb
            // covers 300/pageWidth of the track, with offset 0 at the page's left edge.
            assertEquals(300, (int) ReflectionHelpers.callInstanceMethod(PageView.class, view, "computeHorizontalScrollExtent"));
            assertEquals(0, (int) ReflectionHelpers.callInstanceMethod(PageView.class, view, "computeHorizontalScrollOffset"));
        } finally {
            com.talbeza.android.ibunko.Config.getInstance().remove("disp_fit_screen");
        }
    }
}
