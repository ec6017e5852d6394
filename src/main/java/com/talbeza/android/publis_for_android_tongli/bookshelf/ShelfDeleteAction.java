package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.ArrayList;

class ShelfDeleteAction implements MenuData$OnActionListener {
    ShelfDeleteAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        // The selected items are passed on before the menu mode is reset to 0.
        ArrayList list = activity.itemSelection.getSelectedItems();
        ShelfUtils.startShelfUpdate(activity, list);
        ShelfActivity.setMenuMode(activity, 0);
        return true;
    }
    private final ShelfActivity activity;
}
