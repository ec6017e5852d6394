/*
 * PDF book that hands opening, page analysis, rendering and page queries to a RendererPdf built
 * with this book. isOpen must succeed before canPaginate analyzes the pages. close releases the
 * document through RendererPdf's static closeDocument.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.graphics.Bitmap;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.ibunko.IBunkoBook;

import java.io.IOException;
import java.io.Serializable;

public final class BookPdf extends IBunkoBook {
    private Context context;

    public BookPdf(Context context, String path) {
        super(path);
        this.filePath = null;
        this.mimeType = null;
        this.context = context;
        renderer = new RendererPdf(this.context, this);
    }

    @Override
    public int toPageNumber(Serializable key) {
        // Keys must be Integer page numbers: any other type throws ClassCastException, and null
        // throws NullPointerException on unboxing.
        return (Integer)key;
    }
    
    public Bitmap renderPage(int pageIndex, int reqWidth, int reqHeight) {
        return ((RendererPdf)renderer).createPageBitmap(pageIndex, reqWidth, reqHeight);
    }

    /** Off: one page at a time even in a wide view; takes effect at the next layout. */
    public void setTwinPageEnabled(boolean enabled) {
        ((RendererPdf)renderer).twinPageEnabled = enabled;
    }

    public void setInverted(boolean inverted) {
        ((RendererPdf)renderer).setFirstPageSpread(inverted);
    }

    @Override
    public boolean isOpen() {
        try {
            // Both a false result from open and an IOException are logged and reported as false.
            if (!((RendererPdf)renderer).open(bookId)) {
                Log.error("pdf load failed");
                return false;
            }
        } catch (IOException e) {
            Log.error("pdf load failed", e);
            return false;
        }
        
        return true;
    }

    /**
     * Reports the renderer's first-page-spread flag.
     */
    public boolean isLoaded() {
        return ((RendererPdf)renderer).isFirstPageSpread();
    }

    public boolean hasPage(int pageIndex) {
        return ((RendererPdf)renderer).isValidPage(pageIndex);
    }

    // ページ分析済み（ページタイプ確定）
    @Override
    public boolean canPaginate(TaskBroker taskBroker) {
        // A false reset is logged and stops pagination.
        if (!((RendererPdf)renderer).resetPageType()) {
            Log.error("pdf analyze failed");
            return false;
        }
        
        return true;
    }

    public boolean isAnalyzed() {
        return ((RendererPdf)renderer).isTwoPage();
    }

    @Override
    public void close() {
        // Setting renderer to null makes a second close a no-op; any later call that casts
        // renderer then throws NullPointerException.
        if (renderer != null) {
            RendererPdf.closeDocument();
            renderer = null;
        }
    }

    /**
     * Reads the size statically from RendererPdf rather than through this book's renderer field.
     */
    public SizeF getPageSize() {
        return RendererPdf.getDocumentSize();
    }

}
