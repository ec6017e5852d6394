/*
 * Handles the end of a cover deletion: drops each deleted name's cover from both adapters, redraws
 * the visible view only if a deleted name is on the current shelf, and clears coverTask.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;

import com.talbeza.android.publis_for_android_tongli.util.CoverUtils$DeleteCoverListener;

import java.util.ArrayList;
import java.util.Iterator;

final class ShelfActivity$37 implements CoverUtils$DeleteCoverListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$37(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    public final void onCoversDeleted(ArrayList arraylist) {
        Object obj = shelfActivity.currentShelf.getBookNames();
        boolean flag = false;
        // Both adapters are purged for every name, even names not on the current shelf, so neither
        // holds a stale cover.
        for (Iterator<String> iterator = arraylist.iterator(); iterator.hasNext(); ) {
            String s = (String) iterator.next();
            shelfActivity.gridAdapter.removeCover(s);
            shelfActivity.listAdapter.evictCover(s);
            if (((ArrayList) (obj)).contains(s)) {
                flag = true;
            }
        }

        // If neither view is visible, nothing is redrawn.
        if (flag) {
            if (shelfActivity.gridView.getVisibility() == View.VISIBLE) {
                shelfActivity.gridAdapter.notifyDataSetChanged();
            } else if (shelfActivity.listView.getVisibility() == View.VISIBLE) {
                shelfActivity.listAdapter.notifyDataSetChanged();
            }
        }
        shelfActivity.coverTask = null;
    }
}
