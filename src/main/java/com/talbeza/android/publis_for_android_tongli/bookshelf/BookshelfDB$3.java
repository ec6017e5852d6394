/*
 * Sorts content ids by series order, highest first: for orders 1 and 3, compare returns 3 - 1 = 2,
 * which places the 3 first.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.Comparator;

class BookshelfDB$3 implements Comparator {
    final BookshelfDB db;

    BookshelfDB$3(BookshelfDB db) {
        this.db = db;
    }

    @Override
    public int compare(Object p0, Object p1) {
        String s1 = (String)p0;
        String s2 = (String)p1;
        return BookshelfDB.getBookOrder(s2) - BookshelfDB.getBookOrder(s1);
    }
}
