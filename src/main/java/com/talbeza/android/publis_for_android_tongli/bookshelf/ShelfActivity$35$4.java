package com.talbeza.android.publis_for_android_tongli.bookshelf;

class ShelfActivity$35$4 implements Runnable {
    final ShelfActivity$35 owner;

    ShelfActivity$35$4(ShelfActivity$35 shelfactivity_35) {
        owner = shelfactivity_35;
    }

    /**
     * Drops a pending shelf check and leaves the picking modes. Posted when the list status is 7.
     */
    public void run() {
        owner.shelfActivity.cancelShelfChangedTask();
        ShelfActivity.setMenuMode(owner.shelfActivity, 0);
    }
}
