package com.Foxit.AndJFPDFEMB;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the Foxit embedded PDF SDK (com.Foxit.AndJFPDFEMB.AndrJFPDFEMB), a native renderer
 * that is not in the project. Only the calls the reader makes, under the SDK's own (partly
 * one-letter) names; the platform's PdfRenderer opens and draws the pages. Results are the SDK's
 * codes: 0 for success, 2 for a failure. The platform reader gives neither links nor bookmarks, so
 * a page has no links and the document no bookmarks.
 */
public final class AndrJFPDFEMB {
    /** A bookmark: its title (a) and 0-origin page (b). */
    public static final class Bookmark {
        public String a;
        public int b;
    }

    private static PdfRenderer document;
    private static PdfRenderer.Page page;
    private static RectF pageRect = new RectF();
    private static Bitmap dib;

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
            document = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
            return 0;
        } catch (IOException | RuntimeException e) {
            document = null;
            return 2;
        }
    }

    /** Closes the document. */
    public static void b() {
        if (document != null)
            document.close();
        document = null;
    }

    public static int GetPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    /** The loaded page's size in points: 0 its height, 1 its width. */
    public static double GetDocumentSize(int which) {
        if (page == null)
            return 0;
        return which == 0 ? page.getHeight() : page.getWidth();
    }

    public static int LoadPage(int index) {
        ClosePage();
        if (document == null || index < 0 || index >= document.getPageCount())
            return 2;
        page = document.openPage(index);
        return 0;
    }

    public static int StartParsePage() {
        return page == null ? 2 : 0;
    }

    public static void ClosePage() {
        if (page != null)
            page.close();
        page = null;
    }

    /** Where the page lies in the drawing buffer. */
    public static void a(RectF rect) {
        pageRect = new RectF(rect);
    }

    /** Makes the drawing buffer. */
    public static int CreatDIB(int width, int height) {
        if (width <= 0 || height <= 0)
            return 2;
        dib = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return 0;
    }

    public static void SetHalftoneLimit(int limit) {
    }

    /** Draws the loaded page into the buffer at the rectangle given with a(RectF). */
    public static int StartRenderPage() {
        if (page == null || dib == null)
            return 2;
        dib.eraseColor(0xffffffff);
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, page.getWidth(), page.getHeight()), pageRect, Matrix.ScaleToFit.FILL);
        page.render(dib, null, m, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        return 0;
    }

    /** Copies the buffer into the bitmap at bounds, through pixels, rows rows at a time. */
    public static void a(Bitmap bitmap, int[] pixels, int rows, Rect bounds) {
        int w = Math.min(dib.getWidth(), bounds.width());
        int h = Math.min(dib.getHeight(), bounds.height());
        for (int y = 0; y < h; y += rows) {
            int n = Math.min(rows, h - y);
            dib.getPixels(pixels, 0, w, 0, y, w, n);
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
