package com.talbeza.android.publis_for_android_tongli.bookshelf;

final class ShelfActivity$32 implements DDListView$DropListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$32(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    /**
     * A list drop moves item i to position j, then refreshes the current shelf's title.
     */
    public final void onDrop(int i, int j) {
        shelfActivity.shelfModel.moveItem(i, j);
        shelfActivity.updateShelfTitle(ShelfUtils.getCurrentShelfId());
    }
}
