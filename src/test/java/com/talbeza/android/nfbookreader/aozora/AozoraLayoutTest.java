/*
 * Lays out small Aozora-format texts on 300x400 pages with native graphics. The tests check
 * pagination, the heading index, page-number conversions, preview sections, page-break notes and
 * where ruby ink falls. open writes the text to a temporary UTF-8 file, opens it as BookAozora,
 * fixes the shared font-size and colour settings, sets the page size and paginates. draw renders
 * page 1 on white, ink counts dark pixels in a rectangle, and shown joins the text of every
 * laid-out line. The pixel rectangles in the tests assume the 24f font size set in open.
 */
package com.talbeza.android.nfbookreader.aozora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.Renderer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Laying out an Aozora text with ruby and headings into pages, and its index. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AozoraLayoutTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private BookAozora open(String text) throws Exception {
        // With no preview id the book is laid out whole, apart from the previewonly section, as
        // lookInsideShowsOnlyItsPreviewSections checks.
        return open(text, null);
    }

    /** The book laid out on 300x400 pages; a preview id shows what a look-inside of it shows. */
    private BookAozora open(String text, String previewId) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        BookAozora book = new BookAozora(RuntimeEnvironment.getApplication(), file.getPath());
        assertTrue(book.isOpen());
        // The preview id is set before the size and the pagination below.
        book.setDisplayName(previewId);
        com.talbeza.android.ibunko.Config.getInstance().setFloat("fontsize", 24f); // the reader's size setting, which another test may have changed
        com.talbeza.android.ibunko.Config.getInstance().setBoolean("usedefaultcolor", true); // and its default colours
        // Pages are 300x400, matching the bitmap in draw and the rectangles the tests inspect.
        book.renderer.setSize(300, 400, false);
        assertTrue(book.canPaginate(null));
        return book;
    }

    /** Page 1 drawn on white. */
    private static Bitmap draw(BookAozora book) {
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // A white background means that only drawn text can have a red channel below 128, the test
        // that ink applies.
        page.eraseColor(Color.WHITE);
        assertTrue(book.renderer.drawPage(new PageBitmap(page, 300, 400, 1f), 1, Renderer.PageSideType.BOTH, 1f, null, Renderer.Align.CENTER));
        return page;
    }

    /** Dark pixels in the rectangle of the page's image. */
    private static int ink(Bitmap page, int left, int top, int right, int bottom) {
        int n = 0;
        // Counts over the half-open rectangle [left,right) x [top,bottom). Only the red channel is
        // tested, with a threshold of 128.
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (Color.red(page.getPixel(x, y)) < 128)
                    n++;
        return n;
    }

    @Test
    public void laysOutRubyAndHeadingsIntoPagesWithAnIndex() throws Exception {
        // The ｜ bar marks where the ruby's base starts, so the reading covers only 吾輩. The forty
        // repeated lines push the second heading onto a later page.
        StringBuilder text = new StringBuilder("<headline name=\"第一章\">\n｜吾輩《わがはい》は猫である。\n");
        for (int i = 0; i < 40; i++)
            text.append("名前はまだ無い。どこで生れたかとんと見当がつかぬ。\n");
        text.append("<headline name=\"第二章\">\n終わり。\n");
        BookAozora book = open(text.toString());
        RendererAozora renderer = (RendererAozora) book.renderer;

        assertTrue(renderer.getPageCount() > 2);
        // Paragraph 1, the ruby line, comes back as plain text without the bar or the reading.
        assertEquals("吾輩は猫である。", renderer.getText(1));
        Index[] index = book.getIndexes();
        assertEquals(2, index.length);
        assertEquals("第二章", index[1].label);
        // A heading's index value is aozora-index: followed by its name. The first chapter starts
        // on page 1 and the second, after forty lines, on the last page.
        assertEquals(1, book.toPageNumber("aozora-index:第一章"));
        assertEquals(renderer.getPageCount(), book.toPageNumber("aozora-index:第二章"));
        // fromPageNumber gives an int-array position, which must convert back to the same page.
        int[] location = (int[]) book.fromPageNumber(2);
        assertEquals(2, book.toPageNumber(location));

        // vertical text, 24px cells and a 12px ruby space right of each column: the second column
        // (x 216-240) holds the ruby's base 吾輩 at y 24-72, its ruby beside it at x 240-252
        Bitmap page = draw(book);
        // Ink in the ruby strip beside the base shows that the reading was drawn. The zero count
        // below shows that it stops where the base ends.
        assertTrue(ink(page, 216, 24, 240, 72) > 0);
        assertTrue(ink(page, 240, 24, 252, 72) > 0);
        assertEquals(0, ink(page, 240, 74, 252, 376)); // no ruby beside the rest of the line
    }

    @Test
    public void rubyWithoutBarTakesTheKanjiRunBeforeIt() throws Exception {
        // first column x 252-276: 猫 is the fifth cell (y 120-144), its ruby right of it
        Bitmap page = draw(open("わたしは猫《ねこ》です\n"));
        // Without a bar only the kanji run 猫 just before 《 takes the reading, so the strip right
        // of the first column has ink in that cell alone. The empty checks leave a 2px margin on
        // each side of the cell at y 120-144.
        assertTrue(ink(page, 276, 120, 288, 144) > 0);
        assertEquals(0, ink(page, 276, 24, 288, 118) + ink(page, 276, 146, 288, 376));
    }

    /** The text of every line laid out on the pages. */
    private static String shown(BookAozora book) {
        RendererAozora renderer = (RendererAozora) book.renderer;
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= renderer.getPageCount(); p++) {
            // Each page lists the paragraph of every line it holds, so walking the pages in order
            // and appending those paragraphs' texts gives everything laid out.
            RendererAozora$AozoraPage page = (RendererAozora$AozoraPage) renderer.getPage(p);
            for (int i = 0; i < page.lineCount; i++)
                text.append(renderer.getText(page.lineParagraphs[i]));
        }
        return text.toString();
    }

    @Test
    public void lookInsideShowsOnlyItsPreviewSections() throws Exception {
        String text = "表紙\n<preview id=\"p1\">\n試し読み\n</preview>\n<preview id=\"p2\">\n本編\n</preview>\n"
                + "<preview previewonly>\n続きは製品版で\n</preview>\n";
        // Without an id, the previewonly section is hidden. With p1, only p1 and the previewonly
        // section are shown. 表紙, which is outside every preview section, is shown in both cases.
        assertEquals("表紙試し読み本編", shown(open(text)));
        assertEquals("表紙試し読み続きは製品版で", shown(open(text, "p1")));
    }

    @Test
    public void pageBreakNoteStartsANewPage() throws Exception {
        // The note line adds no page of its own; the text after it starts page 2.
        BookAozora book = open("一行目\n［＃改ページ］\n二ページ目\n");
        assertEquals(2, book.renderer.getPageCount());
        // The position array {2, 0, 0} must land on page 2, the page that starts after the note.
        assertEquals(2, book.toPageNumber(new int[] { 2, 0, 0 }));
    }

    @Test
    public void scrollingFigureMissingFromTheBookStillLaysOut() throws Exception {
        BookAozora book = open("<img src=\"missing.png\" scroll=\"both\" direction=\"horizontal\">\n本文\n");
        // Layout continues even though the image file is not in the book. Full-width spaces are
        // stripped from the collected text before comparing, leaving only the body line.
        assertEquals("本文", shown(book).replace("\u3000", ""));
    }
}
