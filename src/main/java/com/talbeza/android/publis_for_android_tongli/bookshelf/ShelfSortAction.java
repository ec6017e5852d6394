package com.talbeza.android.publis_for_android_tongli.bookshelf;

class ShelfSortAction implements MenuData$OnActionListener {
    ShelfSortAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        // The sort is applied before the reload, so the reloaded shelf uses the new order.
        activity.applySort(activity.sortSelector.getSortType());
        activity.reloadShelf();
        ShelfActivity.setMenuMode(activity, 0);
        
        return true;
    }
    private final ShelfActivity activity;
}
