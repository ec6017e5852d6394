/*
 * Builds small EPUB zip files in a temporary folder and reads them two ways. One is
 * BookInfo.openBook, with the app's managers and device id as the reader uses. The other is
 * OCFZipContainer and OPFPackageDocument, which expose the parsed package. The package declares
 * right-to-left progression and a pre-paginated default layout. It also has a pdf item and an
 * xhtml item that fall back to each other, and an octet-stream item with no fallback. The NCX
 * lists its points out of play order, and the nav document puts ruby text inside a label.
 */
package com.talbeza.util.epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.publis.PublisPageView;
import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening EPUB files: metadata, spine, spread layout and table of contents. */
@RunWith(RobolectricTestRunner.class)
public class EPUBPublicationTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /**
     * The rootfile full-path locates the package inside the zip, and hrefs in the package resolve
     * against its folder OEBPS.
     */
    public static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\""
            + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
            + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
            + "</rootfiles></container>";

    /**
     * The spine refers to c1, which has a left page side and a reflowable override, then to pdf,
     * then to bin. The manifest's nav and ncx items are not in the spine.
     */
    static final String OPF = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\""
            + " prefix=\"rendition: http://www.idpf.org/vocab/rendition/#\">"
            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Night Train</dc:title>"
            + "<dc:creator>Kenji</dc:creator><dc:creator>Editor</dc:creator><dc:date>2012-05-10</dc:date>"
            + "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
            + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
            + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
            + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"pdf\" href=\"ch2.pdf\" media-type=\"application/pdf\" fallback=\"c2\"/>"
            + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\" fallback=\"pdf\"/>"
            + "<item id=\"bin\" href=\"x.bin\" media-type=\"application/octet-stream\"/></manifest>"
            + "<spine toc=\"ncx\" page-progression-direction=\"rtl\">"
            + "<itemref idref=\"c1\" properties=\"page-spread-left rendition:layout-reflowable\"/>"
            + "<itemref idref=\"pdf\"/><itemref idref=\"bin\"/></spine></package>";

    /**
     * The navPoints are listed with playOrder 2 before 1, and the first label is padded with
     * spaces, so reading them back checks both ordering and trimming.
     */
    static final String NCX = "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
            + "<navPoint playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"text/ch2.xhtml\"/></navPoint>"
            + "<navPoint playOrder=\"1\"><navLabel><text> One </text></navLabel><content src=\"text/ch1.xhtml\"/></navPoint>"
            + "</navMap></ncx>";

    /**
     * The rt element inside the first link holds ruby text that the parsed label leaves out. The
     * second link carries a fragment.
     */
    static final String NAV = "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\""
            + " xmlns:epub=\"http://www.idpf.org/2007/ops\"><body><nav epub:type=\"toc\"><h1>Contents</h1><ol>"
            + "<li><a href=\"text/ch1.xhtml\">First <rt>ruby</rt>chapter</a></li>"
            + "<li><a href=\"text/ch2.xhtml#s2\">Second</a></li></ol></nav></body></html>";

    /**
     * Arguments alternate entry name and entry text, each text written as UTF-8 in the order
     * given. An odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    public static File zip(File file, String... namesAndTexts) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private File book() throws IOException {
        // Holds the container, package, NCX and nav document only. No chapter files are written,
        // so the tests look only at the parsed structure.
        return zip(folder.newFile("book.epub"), "META-INF/container.xml", CONTAINER,
                "OEBPS/content.opf", OPF, "OEBPS/toc.ncx", NCX, "OEBPS/nav.xhtml", NAV);
    }

    /** A book as the reader builds it: the app's managers and the device key, then the file to read. */
    static BookInfo bookInfo(String bookId, String sourcePath, File file) {
        // The cast needs the test application to be PBApplication, whose purchase and file
        // managers and device id string are the ones the reader uses.
        PBApplication app = (PBApplication) RuntimeEnvironment.getApplication();
        BookInfo info = new BookInfo();
        info.setBookId(bookId);
        info.setSourcePath(sourcePath);
        info.setFileMode(BookInfo.FileMode.FILEMODE_EPUB);
        info.setManagers(app.getPurchaseContentsManager(), app.getFileManager());
        info.setDecodeKey(app.getDeviceIdString());
        info.setFilePath(file.getPath());
        return info;
    }

    @Test
    public void opensEpubWithMetadataSpineSpreadAndToc() throws Exception {
        // a local file chosen in the file browser is read as it is, without decryption
        File file = book();
        BookEPUB epub = (BookEPUB) bookInfo("book.epub", file.getPath(), file).openBook(RuntimeEnvironment.getApplication());
        assertTrue(epub.isOpen());
        assertTrue(file.exists());
        assertEquals("2012-05-10", epub.title);
        assertEquals("Night Train", epub.filePath);
        assertEquals("Kenji", epub.mimeType);

        // The container is built straight from the zip with null arguments and the name "book",
        // bypassing BookInfo.
        EPUBPublication publication = new OCFZipContainer(file, null, null, null, "book").getPublication();
        assertEquals(PageProgressionDirection.RIGHT_TO_LEFT, publication.getPageProgressionDirection());
        assertArrayEquals(new String[] { "Kenji", "Editor" }, publication.getItemIds());
        EPUBPublication.SpineItemRef[] spine = publication.getSpineItemRefs();
        assertEquals(2, spine.length); // the unresolvable octet-stream item is left out
        assertEquals("c1", spine[0].getId());
        // Hrefs come back resolved against the package folder, so text/ch1.xhtml becomes
        // OEBPS/text/ch1.xhtml.
        assertEquals("OEBPS/text/ch1.xhtml", spine[0].getHref());
        SpreadLayoutSpec first = spine[0].getSpreadLayout();
        // The itemref's page-spread-left and rendition:layout-reflowable properties override the
        // package-wide pre-paginated layout for this item.
        assertEquals(SpreadLayoutSpec$PageSide.LEFT, first.getPageSide());
        assertEquals(SpreadLayoutSpec$RenditionLayout.REFLOWABLE, first.getRenditionLayout());

        EPUBPublication.NavPoint[] ncx = publication.getNavPoints();
        // playOrder 1 sorts first even though it is listed second, and its label " One " comes
        // back trimmed.
        assertEquals("One", ncx[0].getLabel());
        assertEquals("OEBPS/text/ch2.xhtml", ncx[1].getUri().toString());
        EPUBPublication.NavigationItem[] toc = publication.getNavigationList("toc").getItems();
        // The rt text is dropped, leaving "First " and "chapter" joined.
        assertEquals("First chapter", toc[0].getLabel());
        // The fragment #s2 is kept on the resolved URI.
        assertEquals("OEBPS/text/ch2.xhtml#s2", toc[1].getUri().toString());
    }

    @Test
    public void storeEpubOpensOnlyThroughItsLicence() throws Exception {
        // a store book's decrypted copy is made anew from its licence; without one nothing opens
        File stale = book();
        // bookId and sourcePath are "b1" rather than the file path, unlike the local-file test
        // above. The given file is removed and the book stays closed.
        BookEPUB epub = (BookEPUB) bookInfo("b1", "b1", stale).openBook(RuntimeEnvironment.getApplication());
        assertFalse(epub.isOpen());
        assertFalse(stale.exists());
    }

    @Test
    public void brokenEpubWithoutContainerXmlIsRefused() throws Exception {
        File file = zip(folder.newFile("broken.epub"), "OEBPS/content.opf", OPF);
        OCFZipContainer container = new OCFZipContainer(file, null, null, null, "broken");
        // Without META-INF/container.xml the package cannot be located, so the container yields no
        // publication and opens none under any name.
        assertNull(container.getPublication());
        assertNull(container.openPublication("any"));
        // the reading surface reports the book as bad content, and the reader closes it
        BookEPUB epub = (BookEPUB) bookInfo("broken.epub", file.getPath(), file).openBook(RuntimeEnvironment.getApplication());
        PublisPageView view = new PublisPageView(Robolectric.buildActivity(Activity.class).setup().get());
        boolean[] refused = { false };
        // The listener sets an array element because a lambda can only capture effectively final
        // locals.
        view.setBadContentListener(() -> refused[0] = true);
        view.setContents(epub);
        // A 300 by 400 surface starts layout of the book that cannot be opened, and settle runs
        // it. The bad-content listener is the only signal of the refusal that is checked.
        view.surfaceChanged(view.getHolder(), 0, 300, 400);
        AppTestHost.settle();
        assertTrue(refused[0]);
    }

    @Test
    public void storeEpubReadEntryByEntryIsNotOpenBeforeItsEntriesCome() throws Exception {
        // nothing of the book is downloaded yet: its container entry is not there to read
        BookInfo info = bookInfo("b2", "b2", folder.newFile("b2"));
        // In entry-by-entry encrypted mode each entry is read on its own, and the empty file has
        // no container entry to read.
        info.setFileMode(BookInfo.FileMode.FILEMODE_EPUB_EACH_ENC);
        BookEPUB epub = (BookEPUB) info.openBook(RuntimeEnvironment.getApplication());
        assertFalse(epub.isOpen());
    }

    @Test
    public void spineItemsTakePackageLayoutAndFollowFallbacks() throws Exception {
        // Index 1 is the pdf itemref after resolution. bin was dropped, so the spine has exactly
        // two entries.
        EPUBPublication.SpineItemRef second = new OCFZipContainer(book(), null, null, null, "book").getPublication().getSpineItemRefs()[1];
        // the pdf item falls back to the xhtml chapter; the chain back to pdf is not followed again
        assertEquals("c2", second.getId());
        // The href is the fallback's href, resolved against OEBPS.
        assertEquals("OEBPS/text/ch2.xhtml", second.getHref());
        // no itemref property: the package's rendition:layout applies
        assertEquals(SpreadLayoutSpec$RenditionLayout.PREPAGINATED, second.getSpreadLayout().getRenditionLayout());
        // With no page-spread property, the page side is DEFAULT.
        assertEquals(SpreadLayoutSpec$PageSide.DEFAULT, second.getSpreadLayout().getPageSide());
    }

    @Test
    public void layoutOptionsViewportMakesItemsPrePaginated() throws Exception {
        // The package declares the layoutoptions prefix, and its viewport meta gives width=600,
        // height=800, user-scalable=no.
        String opf = "<package xmlns=\"http://www.idpf.org/2007/opf\""
                + " prefix=\"layoutoptions: http://xmlns.sony.net/e-book/prs/layoutoptions/\"><metadata>"
                + "<meta property=\"layoutoptions:viewport\">width=600, height=800, user-scalable=no</meta></metadata>"
                + "<manifest><item id=\"a\" href=\"a.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"a\"/></spine></package>";
        OPFPackageDocument doc = new OPFPackageDocument(new ByteArrayInputStream(opf.getBytes(StandardCharsets.UTF_8)));
        // The cast is needed because the list's element type is wider than OPFItemRef.
        OPFPackageDocument.OPFItemRef ref = (OPFPackageDocument.OPFItemRef) doc.getResolvableItemRefs().get(0);
        SpreadLayoutSpec spec = ref.getSpreadLayout();
        // The viewport alone makes the item pre-paginated, since the package has no
        // rendition:layout meta.
        assertEquals(SpreadLayoutSpec$RenditionLayout.PREPAGINATED, spec.getRenditionLayout());
        assertEquals(600.0, spec.getViewport().getWidth(), 0);
        // user-scalable=no is read as Boolean.FALSE, not left null.
        assertEquals(Boolean.FALSE, spec.getViewport().getUserScalable());
    }
}
