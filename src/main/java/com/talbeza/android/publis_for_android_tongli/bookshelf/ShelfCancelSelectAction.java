/*
 * Menu action that switches the shelf menu to mode 2 and reports the action as handled.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

class ShelfCancelSelectAction implements MenuData$OnActionListener {
    ShelfCancelSelectAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        ShelfActivity.setMenuMode(activity, 2);
        return true;
    }
    private final ShelfActivity activity;
}
