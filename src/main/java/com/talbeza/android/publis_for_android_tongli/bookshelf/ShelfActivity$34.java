package com.talbeza.android.publis_for_android_tongli.bookshelf;

class ShelfActivity$34 implements Runnable {
    final ShelfActivity shelfActivity;

    ShelfActivity$34(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    /**
     * Refreshes the neighbouring shelves' indicators first, then posts the adapter update through the handler.
     */
    public void run() {
        shelfActivity.updateShelfButtons();
        shelfActivity.handler.post(new ShelfActivity$34$1(this));
    }
}
