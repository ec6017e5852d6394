/*
 * Sort action: sets the current shelf to order by series, stores it through shelfDb.addShelf and
 * returns true.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

final class ShelfActivity$8 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$8(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    public final boolean onAction() {
        shelfActivity.currentShelf.setSortType(Bookshelf$SortType.SERIES);
        shelfActivity.shelfDb.addShelf(shelfActivity.currentShelf);
        return true;
    }
}
