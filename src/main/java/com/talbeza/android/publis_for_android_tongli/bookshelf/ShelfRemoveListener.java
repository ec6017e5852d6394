package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * Callback for bookshelf removal
 */
class ShelfRemoveListener implements BookshelfListAdapter$OnRemoveListener{
    ShelfRemoveListener(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final void onRemove(int shelfNumber) {
        // A removed shelf after the current one needs no change, because the current index still
        // points at the same shelf.
        int id = ShelfUtils.getCurrentShelfId();
        if(shelfNumber == id) {
            // The current shelf was removed: go back to the first shelf.
            activity.selectShelf(0);
            activity.showShelf(0);
        }
        else if(shelfNumber < id) {
            // A shelf before the current one was removed: shift the current index back by one.
            activity.selectShelf(id - 1);
            // Example: current shelf 3, shelf 1 removed, so shelf 2 is shown.
            activity.showShelf(id -1);
        }
    }
    
    private final ShelfActivity activity;
}
