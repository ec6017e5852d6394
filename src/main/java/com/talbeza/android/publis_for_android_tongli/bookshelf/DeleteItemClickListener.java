/*
 * Toggles the check on one contents ID in the adapter's current shelf, but only when a display
 * mode is set and ShelfUtils.isSelectable allows that item in the mode. It then refreshes the list
 * so the check image is redrawn; in mode 0 clicks do nothing.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;

/**
 * チェック画像を押したときのListener
 */
class DeleteItemClickListener implements
        android.view.View.OnClickListener {

    final BookListAdapter adapter;
    final String itemId;

    DeleteItemClickListener(BookListAdapter adapter, String id) {
        this.adapter = adapter;
        this.itemId = id;
    }

    @Override
    public void onClick(View view) {
        if (adapter.isDisplayModeSet()) {
            if (ShelfUtils.isSelectable(itemId, adapter.getDisplayMode())) {
                adapter.shelf.toggleChecked(itemId);
                // Refreshing reruns getView, which reads shelf.isChecked to choose check_on or
                // check_off; it also drops pending handler messages.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
