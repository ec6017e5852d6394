package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;
import android.widget.AdapterView;

/**
 * Runs the item tapped in the shelf's pick menu (debugMenuView). Taps on the shelf list go to
 * ShelfActivity$9.
 */
class ShelfItemClickListener implements AdapterView.OnItemClickListener {
    ShelfItemClickListener(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Nothing is shown when the menu action returns false.
        boolean updated = activity.debugMenuView.performItemAction(position);
        if (updated) {
            // Uses the current shelf id rather than the position, after selectShelf has updated
            // it.
            activity.showShelf(ShelfUtils.getCurrentShelfId());
            activity.setContentView(activity.shelfView);
        }
    }
    
    private final ShelfActivity activity;
}
