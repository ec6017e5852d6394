/*
 * Runner that appends a shelf's stored content ids to the caller's list and, through
 * filterShelfBooks, may drop hidden books and save the shorter list. It takes the write lock
 * rather than the read lock because that save writes.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;

import java.util.ArrayList;
import java.util.List;

class BookshelfDB$1 implements MGContentsManager$ContentsListOperationRunner {
    final BookshelfDB db;
    final Bookshelf shelf;
    final ArrayList ids;

    BookshelfDB$1(BookshelfDB db, ArrayList ids, Bookshelf shelf) {
        this.db = db;
        this.ids = ids;
        this.shelf = shelf;
    }

    @Override
    public int run(List arg0) {
        BookshelfDB.writeLock.lock();
        try {
            this.ids.addAll(BookshelfDB.databaseManager.getBookshelfContents(this.shelf.getId()));
            BookshelfDB.filterShelfBooks(db, shelf, ids);
        } finally {
            BookshelfDB.writeLock.unlock();
        }

        return 0;
    }
}
