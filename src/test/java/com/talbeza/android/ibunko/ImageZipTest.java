/*
 * Builds a zip of solid-colour PNG pages and checks that BookImage opens it as a book of one page
 * per image. imageZip is public and static so that other tests can build the same book. The test
 * first clears any saved BookInfo entry. It then opens the book, checks the page size, creates the
 * paginated content and renders page 2 into a bitmap twice the image size.
 */
package com.talbeza.android.ibunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.Renderer;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A zip of images opened as pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageZipTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A zip of solid landscape PNGs in the given colours, named so that they sort in order. */
    public static File imageZip(File file, int... colours) throws Exception {
        // Closing the stream through try-with-resources writes the zip's central directory before
        // the file is returned.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < colours.length; i++) {
                Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                b.eraseColor(colours[i]);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, png);
                // The names p0.png, p1.png and p2.png follow the colour order, so colour i becomes
                // page i+1.
                out.putNextEntry(new ZipEntry("p" + i + ".png"));
                out.write(png.toByteArray());
            }
            // A text entry is added last; the page count of 3 below shows that it is not taken as
            // a page.
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.write(new byte[] { 'x' });
        }
        return file;
    }

    @Test
    public void opensAZipOfImagesAsPages() throws Exception {
        com.talbeza.android.ibunko.Config.getInstance().remove("BookInfo"); // no reader's book from an earlier test
        BookImage book = new BookImage(imageZip(folder.newFile("pics.zip"), Color.RED, Color.GREEN, Color.BLUE).getPath());
        assertTrue(book.isOpen());
        // 80x60 is twice each 40x30 image, and is the same size the page is drawn into below.
        assertTrue(book.isPageValid(80, 60));
        PaginatedContent content = book.createContent(null);
        assertEquals(3, content.getPageNoManager().getPageCount());
        // Pages are numbered from 1, so page 2 is the second zip entry.
        assertEquals(1, content.getPageNoManager().getFirstPageNo());

        Bitmap target = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        assertTrue(book.renderer.drawPage(new PageBitmap(target, 80, 60, 1f), 2, Renderer.PageSideType.BOTH, 1f, null, Renderer.Align.CENTER));
        // The centre pixel (40,30) of the 80x60 target must take the colour of the second entry.
        assertEquals(Color.GREEN, target.getPixel(40, 30));
    }
}
