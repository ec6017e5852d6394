package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;
import android.widget.AdapterView;

final class ShelfActivity$5 implements AdapterView.OnItemClickListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$5(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    /**
     * Selecting the shelf at position i leaves edit mode and restores the shelf layout before
     * onShelfLoaded runs.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        shelfActivity.shelfSelector.select(i);
        ShelfActivity.setEditMode(shelfActivity, false);
        shelfActivity.setContentView(shelfActivity.shelfLayout);
        ShelfActivity.onShelfLoaded(shelfActivity);
    }
}
