/*
 * Sort action: sets the current shelf to order by last open date, stores it through
 * shelfDb.addShelf and returns true.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

final class ShelfActivity$6 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$6(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    public final boolean onAction() {
        shelfActivity.currentShelf.setSortType(Bookshelf$SortType.LAST_OPEN_DATE);
        shelfActivity.shelfDb.addShelf(shelfActivity.currentShelf);
        return true;
    }
}
