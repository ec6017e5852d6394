/*
 * Runner that removes, in place, every content id whose online item BookshelfDB.isHiddenItem
 * reports as hidden. It returns 1 when anything was removed and 0 otherwise. filterShelfBooks
 * saves the shelf only when runContentsListRead reports a non-zero value for it.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BookshelfDB$4 implements MGContentsManager$ContentsListOperationRunner {
    final BookshelfDB db;
    final ArrayList ids;

    BookshelfDB$4(BookshelfDB db, ArrayList ids) {
        this.db = db;
        this.ids = ids;
    }

    @Override
    public int run(List pIgnored) {
        Iterator it = ids.iterator();
        // Records whether anything was removed, so the result tells the caller whether a save is
        // needed.
        boolean didRemove = false;

        while (it.hasNext()) {
            String contentId = (String) it.next();
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
            if (BookshelfDB.isHiddenItem(item)) {
                // Iterator.remove keeps the loop valid while it shrinks the caller's list.
                it.remove();
                didRemove = true;
            }
        }

        return didRemove ? 1 : 0;
    }
}
