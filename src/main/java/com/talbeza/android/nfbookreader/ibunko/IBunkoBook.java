/*
 * Base for books whose pages come from a PreanalyzingRenderer held in the public renderer field.
 * The lifecycle callbacks forward to that renderer or to static PreanalyzingRenderer methods.
 * createContent wraps the book in an IBunkoPaginatedContent, but only when the subclass's
 * canPaginate allows it. Page ids are plain Integer page numbers, converted both ways by
 * toPageNumber and fromPageNumber. Reading direction comes from the shared Config entry
 * "BookInfo", and is left-to-right when no BookInfo is stored.
 */
package com.talbeza.android.nfbookreader.ibunko;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo.PageDirection;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;

import java.io.Serializable;

public abstract class IBunkoBook extends Book {

    /**
     * 本クラスを初期化する。
     * @param bookId ブックID
     */
    public IBunkoBook(String bookId) {
        this.bookId = bookId;
    }

    /**
     * 本の形式に対するページ送り方向を返す。
     * @return PageProgressionDirection#LEFT_TO_RIGHT Config の BookInfo が null か、
     * BookInfo#getPageDirection() が BookInfo#PageDirection#TO_LEFT の場合。
     * <br>
     * PageProgressionDirection#RIGHT_TO_LEFT その他。
     */
    public static PageProgressionDirection getPageProgressionDirection() {
        // The BookInfo is fetched on every call, so a BookInfo later replaced in Config takes
        // effect on the next call.
        BookInfo bookInfo = (BookInfo) Config.getInstance().get("BookInfo");
        if (bookInfo == null)
            return PageProgressionDirection.LEFT_TO_RIGHT;
        // Only TO_LEFT gives left-to-right; any other direction, including a null one, gives
        // right-to-left.
        return bookInfo.getPageDirection() == BookInfo.PageDirection.TO_LEFT ?
                PageProgressionDirection.LEFT_TO_RIGHT : PageProgressionDirection.RIGHT_TO_LEFT;
    }

    protected final String bookId;
    /**
     * Must be set before createContent, because pagination reads its page count; the lifecycle
     * methods below do nothing while it is null.
     */
    public PreanalyzingRenderer renderer;

    @Override
    public final boolean isPageValid(int position, int pageSide) {
        // Positions below pageSide are passed unchanged with true; otherwise the position is
        // halved and false is passed, e.g. position 9 with pageSide 4 passes 4 and false.
        return position < pageSide ?
                renderer.setSize(position, pageSide, true) :
                renderer.setSize(position / 2, pageSide, false);
    }

    public static int getNoPageIndex() {
        return -1;
    }

    public int toPageNumber(Serializable id) {
        // Any id that is not an Integer, null included, maps to Integer.MIN_VALUE.
        return !(id instanceof Integer) ? Integer.MIN_VALUE : ((Integer)id).intValue();
    }

    public Serializable fromPageNumber(int pageNo) {
        return Integer.valueOf(pageNo);
    }

    public abstract boolean canPaginate(TaskBroker taskBroker);

    @Override
    public final PaginatedContent createContent(TaskBroker taskBroker) {
        // Returns null when the subclass cannot paginate with this broker.
        if (canPaginate(taskBroker))
            return new IBunkoPaginatedContent(this);
        return null;
    }

    public Index[] getIndexes() {
        return null;
    }

    @Override
    public final void onOpen() {
        if (renderer != null)
            renderer.onUpdate();
    }

    @Override
    public final void onClose() {
        if (renderer != null)
            renderer.onRelease();
    }

    @Override
    public final void onResume() {
        if (renderer != null)
            renderer.onPrepare();
    }

    @Override
    public final void onPause() {
        // Unlike the callbacks above, this one and onDestroy call static PreanalyzingRenderer
        // methods; the renderer field only decides whether they run.
        if (renderer != null)
            PreanalyzingRenderer.clearCache();
    }

    @Override
    public final void onDestroy() {
        if (renderer != null)
            PreanalyzingRenderer.releaseAll();
    }
}
