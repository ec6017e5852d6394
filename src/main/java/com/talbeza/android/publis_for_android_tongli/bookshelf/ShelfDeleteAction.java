package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.ArrayList;

class ShelfDeleteAction implements MenuData$OnActionListener {
    ShelfDeleteAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        // Every listed item is put on the current shelf before the menu mode is reset to 0.
        ShelfUtils.startShelfUpdate(activity, activity.currentShelf.getId());
        ShelfActivity.setMenuMode(activity, 0);
        return true;
    }
    private final ShelfActivity activity;
}
