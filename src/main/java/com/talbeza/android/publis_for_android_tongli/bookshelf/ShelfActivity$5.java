package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;
import android.widget.AdapterView;

final class ShelfActivity$5 implements AdapterView.OnItemClickListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$5(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    /**
     * Runs the sort item at position i, leaves the busy state and reopens the shelf in the new
     * order.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        shelfActivity.sortMenuView.performItemAction(i);
        ShelfActivity.setShelfListShown(shelfActivity, false);
        shelfActivity.setContentView(shelfActivity.shelfView);
        shelfActivity.openShelf(ShelfUtils.getCurrentShelfId());
    }
}
