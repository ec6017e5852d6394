/*
 * Handles a drop in the grid view: moves the current shelf's item from position i to position j,
 * then redraws the grid.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

final class ShelfActivity$33 implements BookGridView.DropListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$33(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    public final void onDrop(int i, int j) {
        shelfActivity.currentShelf.moveItem(i, j);
        shelfActivity.gridAdapter.notifyDataSetChanged();
    }
}
