/*
 * Runner that fills the caller's list with a shelf's stored content ids and then strips hidden
 * items from it. Unlike the runner used by getShelfBookIds, it only filters the in-memory list and
 * never saves, so it holds just the read lock. It always returns 0.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BookshelfDB$5 implements MGContentsManager$ContentsListOperationRunner {
    final BookshelfDB db;
    final Bookshelf shelf;
    final ArrayList ids;

    BookshelfDB$5(BookshelfDB db, ArrayList ids, Bookshelf shelf) {
        this.db = db;
        this.ids = ids;
        this.shelf = shelf;
    }

    @Override
    public int run(List arg0) {

        BookshelfDB.readLock.lock();
        try {
            // Ids are appended, so a non-empty list passed in keeps its earlier entries ahead of
            // this shelf's ids.
            ids.addAll(BookshelfDB.databaseManager.getBookshelfContents(shelf.getId()));


            Iterator it = ids.iterator();

            while (it.hasNext()) {
                String contentId = (String) it.next();
                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
                if (BookshelfDB.isHiddenItem(item)) {
                    it.remove();
                }
            }
        } finally {
            BookshelfDB.readLock.unlock();
        }

        return 0;
    }
}
