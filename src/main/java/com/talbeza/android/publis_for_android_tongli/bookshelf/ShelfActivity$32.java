package com.talbeza.android.publis_for_android_tongli.bookshelf;

final class ShelfActivity$32 implements DDListView$DropListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$32(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    /**
     * A list drop moves item i to position j, then redraws the list.
     */
    public final void onDrop(int i, int j) {
        shelfActivity.currentShelf.moveItem(i, j);
        shelfActivity.listAdapter.notifyDataSetChanged();
    }
}
