/*
 * Menu action that clears the activity's selection, then sets the menu back to mode 0 and reports
 * the action as handled.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

/**
 * Clear selected items
 */
class ShelfClearSelectionAction implements MenuData$OnActionListener {
    ShelfClearSelectionAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        activity.clearSelection();
        ShelfActivity.setMenuMode(activity, 0);
        
        return true;
    }
    private final ShelfActivity activity;
}
