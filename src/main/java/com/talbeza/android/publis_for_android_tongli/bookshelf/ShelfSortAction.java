package com.talbeza.android.publis_for_android_tongli.bookshelf;

class ShelfSortAction implements MenuData$OnActionListener {
    ShelfSortAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        // The shelf's own sort type is applied again, then the shelf is reopened.
        activity.currentShelf.sortItems();
        activity.openShelf(ShelfUtils.getCurrentShelfId());
        ShelfActivity.setMenuMode(activity, 0);
        
        return true;
    }
    private final ShelfActivity activity;
}
