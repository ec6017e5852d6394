/*
 * Orders series names by the extra part ShelfUtils.parseSeriesExtra finds in each. A missing part
 * counts as the empty string, so such names sort before all others.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.Comparator;

class BookshelfDB$2 implements Comparator {
    final BookshelfDB db;

    BookshelfDB$2(BookshelfDB db) {
        this.db = db;
    }

    @Override
    public int compare(Object p0, Object p1) {
        String s1 = (String)p0;
        String s2 = (String)p1;
        String rm0 = ShelfUtils.parseSeriesExtra(s1);
        if (rm0 == null) {
            rm0 = "";
        }

        String rm1 = ShelfUtils.parseSeriesExtra(s2);
        if (rm1 == null) {
            rm1 = "";
        }

        return rm0.compareTo(rm1);
    }
}
