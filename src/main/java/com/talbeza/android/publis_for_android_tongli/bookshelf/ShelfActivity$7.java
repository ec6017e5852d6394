/*
 * Sort action: sets the current shelf to order by purchase date, stores it through
 * shelfDb.addShelf and returns true.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

final class ShelfActivity$7 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$7(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    public final boolean onAction() {
        shelfActivity.currentShelf.setSortType(Bookshelf$SortType.PURCHASED_DATE);
        shelfActivity.shelfDb.addShelf(shelfActivity.currentShelf);
        return true;
    }
}
