/*
 * Behaves like DeleteItemClickListener, but adapter and itemId are plain fields that must be
 * assigned before the first click.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;

/**
 * チェック画像を押したときのListener
 */
class DeleteItemClickListenerAlt implements
        android.view.View.OnClickListener {

    String itemId;
    BookListAdapter adapter;

    @Override
    public void onClick(View view) {
        if (adapter.isDisplayModeSet()) {
            if (ShelfUtils.isSelectable(itemId, adapter.getDisplayMode())) {
                // The shelf is read from the adapter at click time, so the toggle applies to
                // whichever shelf is current then.
                adapter.shelf.toggleChecked(itemId);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
