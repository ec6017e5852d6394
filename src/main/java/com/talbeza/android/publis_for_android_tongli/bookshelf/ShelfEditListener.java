package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * Called when editing of a bookshelf finishes.
 */
class ShelfEditListener implements BookshelfEditView$OnEditListener {
    ShelfEditListener(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onEdit(Bookshelf modifiedBookshelf, boolean isContinuingShelfEdit) {
        // A refresh is marked pending before the edit is saved (added, or replacing the shelf with
        // its id). The shelf list is shown again in edit mode 4, with the keyboard closed.
        activity.pendingRefresh = true;
        if (isContinuingShelfEdit) {
            activity.shelfListView.shelves.addShelf(modifiedBookshelf);
        } else {
            activity.shelfListView.shelves.replaceShelf(modifiedBookshelf);
        }
        activity.setContentView(activity.shelfListView);
        ShelfActivity.hideKeyboard(activity, activity.editView);
        activity.shelfListView.setEditMode(4);
        return true;
    }
    
    private final ShelfActivity activity;
}
