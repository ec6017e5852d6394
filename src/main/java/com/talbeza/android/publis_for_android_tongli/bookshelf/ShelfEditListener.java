package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * Called when editing of a bookshelf finishes.
 */
class ShelfEditListener implements BookshelfEditView$OnEditListener {
    ShelfEditListener(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onEditFinished(Bookshelf modifiedBookshelf, boolean isContinuingShelfEdit) {
        // The shelf is marked changed before the edit is applied. Editing mode is ended before the
        // edit mode is set, so the shelf layout is back in place first.
        ShelfActivity.setShelfChanged(activity, true);
        activity.editView.applyEdit(modifiedBookshelf, isContinuingShelfEdit);
        ShelfActivity.changeContentView(activity, activity.shelfLayout);
        activity.finishEditing();
        activity.editView.setEditMode(4);
        return true;
    }
    
    private final ShelfActivity activity;
}
