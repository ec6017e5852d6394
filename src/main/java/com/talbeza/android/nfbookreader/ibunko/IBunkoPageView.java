/*
 * Page view for these books that starts at the minimum sheet scale and notifies an optional
 * listener after each layout change. It shows two pages side by side only when the disp_fix_zoom
 * setting is on and the book is an image or PDF book.
 */
package com.talbeza.android.nfbookreader.ibunko;

import android.content.Context;

import com.talbeza.android.ibunko.BookImage;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookPdf;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.StaticConfig;

public class IBunkoPageView extends PageView {

    private BookInfo bookInfo;
    private IBunkoPageView$BookInfoUpdateListener listener = null;

    public IBunkoPageView(Context context) {
        super(context);
        setSheetScale(StaticConfig.minScale);
        // Captured once at construction, so later changes to the Config entry are not reflected in
        // this field.
        bookInfo = (BookInfo) Config.getInstance().get("BookInfo");
    }

    @Override
    protected final boolean isDualPage() {
        if(!Config.getInstance().getBoolean("disp_fix_zoom", false))
            return false;

        Book book = contentOperator.getBook();

        return book instanceof BookImage || book instanceof BookPdf;
    }

    @Override
    protected final void onLayoutChanged() {
        // With no listener set, layout changes go unreported.
        if(listener != null) {
            listener.onBookInfoUpdated();
        }
    }

    public void setBookInfoUpdateListener(IBunkoPageView$BookInfoUpdateListener listener) {
        this.listener = listener;
    }
}
