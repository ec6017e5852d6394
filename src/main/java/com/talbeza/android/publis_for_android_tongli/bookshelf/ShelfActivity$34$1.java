/*
 * Redraws the grid adapter when the grid view is visible; otherwise redraws the list adapter,
 * without checking whether the list view is visible.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;

class ShelfActivity$34$1 implements Runnable {
    final ShelfActivity$34 owner;

    ShelfActivity$34$1(ShelfActivity$34 shelfactivity_34) {
        owner = shelfactivity_34;
    }

    public void run() {
        if (owner.shelfActivity.gridView.getVisibility() == View.VISIBLE) {
            owner.shelfActivity.gridAdapter.notifyDataSetChanged();
        } else {
            owner.shelfActivity.listAdapter.notifyDataSetChanged();
        }
    }
}
