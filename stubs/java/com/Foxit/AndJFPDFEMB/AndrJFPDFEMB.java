package com.Foxit.AndJFPDFEMB;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Stand-in for the Foxit embedded PDF SDK (com.Foxit.AndJFPDFEMB.AndrJFPDFEMB), a native renderer
 * that is not in the project. Only the calls the reader makes, under the SDK's own (partly
 * one-letter) names; Apache PDFBox opens the document, gives its page count and sizes, and draws
 * the pages into the drawing buffer, which is copied into the reader's bitmap. Results are the
 * SDK's codes: 0 for success, 2 for a failure. Links and bookmarks are not read, so a page has no
 * links and the document no bookmarks.
 */
public final class AndrJFPDFEMB {
    /** A bookmark: its title (a) and 0-origin page (b). */
    public static final class Bookmark {
        public String a;
        public int b;
    }

    private static PDDocument document;
    private static int page = -1;
    private static RectF pageRect = new RectF();
    private static BufferedImage dib;

    private AndrJFPDFEMB() {
    }

    /** Starts the library with its data folder and memory limit. */
    public static void a(String dataDir, int memoryLimit) {
    }

    /** Ends the library. */
    public static void a() {
    }

    /** Opens a document; 0 when it opened. */
    public static int a(String path) {
        try {
            document = Loader.loadPDF(new File(path));
            return 0;
        } catch (IOException | RuntimeException e) {
            document = null;
            return 2;
        }
    }

    /** Closes the document. */
    public static void b() {
        try {
            if (document != null)
                document.close();
        } catch (IOException e) {
        }
        document = null;
    }

    public static int GetPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /** The loaded page's size in points, as it is shown (turned by its rotation): 0 its height, 1 its width. */
    public static double GetDocumentSize(int which) {
        if (page < 0)
            return 0;
        PDRectangle box = document.getPage(page).getCropBox();
        boolean turned = document.getPage(page).getRotation() % 180 != 0;
        return (which == 0) != turned ? box.getHeight() : box.getWidth();
    }

    public static int LoadPage(int index) {
        ClosePage();
        if (document == null || index < 0 || index >= document.getNumberOfPages())
            return 2;
        page = index;
        return 0;
    }

    public static int StartParsePage() {
        return page < 0 ? 2 : 0;
    }

    public static void ClosePage() {
        page = -1;
    }

    /** Where the page lies in the drawing buffer. */
    public static void a(RectF rect) {
        pageRect = new RectF(rect);
    }

    /** Makes the drawing buffer. */
    public static int CreatDIB(int width, int height) {
        if (width <= 0 || height <= 0)
            return 2;
        dib = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        return 0;
    }

    public static void SetHalftoneLimit(int limit) {
    }

    /** Draws the loaded page into the buffer at the rectangle given with a(RectF). */
    public static int StartRenderPage() {
        if (page < 0 || dib == null)
            return 2;
        Graphics2D g = dib.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, dib.getWidth(), dib.getHeight());
            g.translate(pageRect.left, pageRect.top);
            new PDFRenderer(document).renderPageToGraphics(page, g,
                    (float) (pageRect.width() / GetDocumentSize(1)), (float) (pageRect.height() / GetDocumentSize(0)));
            return 0;
        } catch (IOException | RuntimeException e) {
            return 2;
        } finally {
            g.dispose();
        }
    }

    /** Copies the buffer into the bitmap at bounds, through pixels, rows rows at a time. */
    public static void a(Bitmap bitmap, int[] pixels, int rows, Rect bounds) {
        int w = Math.min(dib.getWidth(), bounds.width());
        int h = Math.min(dib.getHeight(), bounds.height());
        for (int y = 0; y < h; y += rows) {
            int n = Math.min(rows, h - y);
            dib.getRGB(0, y, w, n, pixels, 0, w);
            bitmap.setPixels(pixels, 0, w, bounds.left, bounds.top + y, w, n);
        }
    }

    public static int GetLinkCount() {
        return 0;
    }

    public static int GetLinkAreaCount(int link) {
        return 0;
    }

    public static double GetLinkArea(int link, int area, int corner, int axis) {
        return 0;
    }

    public static int GetLinkAction(int link) {
        return 0;
    }

    public static int GetActionDestPage() {
        return 0;
    }

    public static String GetActionDestURL() {
        return null;
    }

    public static void LoadBookmarks() {
    }

    public static ArrayList<Bookmark> c() {
        return new ArrayList<Bookmark>();
    }
}
