/*
 * Adapts an IBunkoBook to paginated content by building one SheetList up front. The constructor
 * picks the sheet factory's direction flag from the Config BookInfo. It then adds one
 * RendererBackedPage per renderer page, numbered from 1, each placed by its logical side. Lookups
 * by page number or page id go through that list, which also serves as the page-number manager.
 * The book's renderer must already know its page count when this is constructed.
 */
package com.talbeza.android.nfbookreader.ibunko;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo.PageDirection;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory;
import com.talbeza.android.nfbookreader.rendering.SheetList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IBunkoPaginatedContent extends PaginatedContent {
    private final IBunkoBook book;
    private final SheetList sheets;

    public IBunkoPaginatedContent(IBunkoBook book) {
        // Reads only Config, so calling it before this.book is assigned works.
        PageProgressionDirection ppd = getPageProgressionDirection();
        boolean m_R2L;
        switch (ppd) {
            case LEFT_TO_RIGHT:
                m_R2L = true;
                break;
            case RIGHT_TO_LEFT:
                m_R2L = false;
                break;
            default:
                throw new IllegalArgumentException("direction=" + ppd);
        }
        this.book = book;
        sheets = new SheetList(new SheetFactory.StandardSheetFactory(m_R2L, false));
        populateSheets(sheets, book);
    }

    private static void populateSheets(SheetList sheets, IBunkoBook book) {
        RendererBackedPage$Callback callback = new RendererBackedPage$Callback() {
            @Override
            public final boolean isFirstPageAlone(int pageNo) {
                // Only page 1 can stand alone, and it does only when the stored BookInfo's
                // favorite flag is true; it never does when no BookInfo is stored.
                if (pageNo != 1)
                    return false;
                BookInfo bookInfo = (BookInfo) Config.getInstance().get("BookInfo");
                return bookInfo == null ? false : bookInfo.getFavorite().booleanValue();
            }
        };
        // A count of zero, or the renderer's initial -1, adds no pages, so the list gets only its
        // head and tail finalized.
        int pageCount = book.renderer.getPageCount();
        for (int pageNo = 1; pageNo <= pageCount; pageNo++) {
            RendererBackedPage p = new RendererBackedPage(pageNo, book, callback);
            // The side comes from the renderer's precomputed page types, so those must be
            // calculated before this loop; otherwise every page resolves as UNKNOWN, which maps to
            // SPREAD.
            sheets.addPage(p, p.getLogicalPageSide());
        }
        // Head and tail are finalized once, after every page has been added.
        sheets.finalizeHead();
        sheets.finalizeTail();
    }

    @Override
    public final PageProgressionDirection getPageProgressionDirection() {
        // Same rule as IBunkoBook.getPageProgressionDirection: a missing BookInfo or TO_LEFT gives
        // left-to-right, and anything else gives right-to-left.
        BookInfo bookInfo = (BookInfo) Config.getInstance().get("BookInfo");
        if (bookInfo == null)
            return PageProgressionDirection.LEFT_TO_RIGHT;
        return bookInfo.getPageDirection() == BookInfo.PageDirection.TO_LEFT ?
                PageProgressionDirection.LEFT_TO_RIGHT : PageProgressionDirection.RIGHT_TO_LEFT;
    }

    @Override
    public final Sheet getSheet(int n) {
        return sheets.getSheetByPageNo(n);
    }

    @Override
    public final List getSheets() {
        List<Index> result;
        // Returns the book's Index entries: a null or empty array gives an immutable empty list,
        // otherwise a new list copied in array order.
        Index[] indexes = book.getIndexes();
        if (indexes == null || indexes.length == 0) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<Index>(indexes.length);
            Collections.addAll(result, indexes);
        }
        return result;
    }

    @Override
    public final PageNoManager getPageNoManager() {
        return sheets;
    }

    @Override
    public final Sheet getSheetById(Serializable pageId) {
        // Ids that are not Integers become Integer.MIN_VALUE, which is then looked up like any
        // other page number.
        return getSheet(book.toPageNumber(pageId));
    }
}
