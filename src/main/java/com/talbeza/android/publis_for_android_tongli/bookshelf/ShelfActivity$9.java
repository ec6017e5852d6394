/*
 * Listens to the shelf-list screen. Picking a shelf selects and opens it, and checking one opens
 * its edit view. Moving a shelf keeps the selection on the same shelf, and checking several copies
 * the current shelf's items into them.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.ArrayList;
import java.util.Iterator;

final class ShelfActivity$9 implements BookshelfListView$ShelfChangeListListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$9(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    public final void onShelfSelected(int i) {
        shelfActivity.selectShelf(i);
        shelfActivity.openShelf(ShelfUtils.getCurrentShelfId());
        ShelfActivity.setShelfListShown(shelfActivity, false);
        shelfActivity.setContentView(shelfActivity.shelfView);
    }

    public final void onShelfChecked(Bookshelf bookshelf) {
        ShelfActivity.showEditView(shelfActivity, bookshelf);
    }

    public final void onShelfMoved(int i, int j) {
        // Keeps the selection on the shelf that was current before a drag from i to j. With
        // current 2, moving 4 to 1 shifts it down one slot so 3 is selected, moving 0 to 3 selects
        // 1, and moves that don't cross it change nothing.
        int k = ShelfUtils.getCurrentShelfId();
        if (k == i) {
            shelfActivity.selectShelf(j);
            return;
        }
        if (i > k && k >= j) {
            ShelfActivity shelfactivity = shelfActivity;
            int l = k + 1;
            shelfactivity.selectShelf(l);
            return;
        }
        if (i < k && k <= j) {
            ShelfActivity shelfactivity1 = shelfActivity;
            int i1 = k - 1;
            shelfactivity1.selectShelf(i1);
            return;
        } else {
            return;
        }
    }

    public final boolean onShelvesChecked(ArrayList arraylist) {
        boolean flag = false;
        // The first shelf that addItemsTo rejects ends the loop with false; shelves before it keep
        // the items and the menu mode stays as it was.
        for (Iterator<Bookshelf> iterator = arraylist.iterator(); iterator.hasNext(); ) {
            Bookshelf bookshelf = iterator.next();
            if (shelfActivity.currentShelf.addItemsTo(bookshelf)) {
                continue;
            }
            {
                return flag;
            }
        }

        // With exactly one target the selection follows it, found by id among the stored shelves;
        // if the id is absent the selection stays. Zero or several targets select shelf 0.
        if (arraylist.size() == 1) {
            BookshelfDB bookshelfdb = shelfActivity.shelfDb;
            ArrayList arraylist1 = BookshelfDB.getShelves();
            if (arraylist1 == null) {
                return flag;
            }
            String s = ((Bookshelf) arraylist.get(0)).getId();
            for (int i = 0; i < arraylist1.size(); ) {
                if (!((Bookshelf) arraylist1.get(i)).getId().equals(s)) {
                    {
                        i++;
                        continue;
                    }
                }
                shelfActivity.selectShelf(i);
                break;
            }
        } else {
            shelfActivity.selectShelf(0);
        }
        ShelfActivity.setMenuMode(shelfActivity, 0);
        shelfActivity.openShelf(ShelfUtils.getCurrentShelfId());
        shelfActivity.setContentView(shelfActivity.shelfView);
        flag = true;
        return flag;
    }
}
