/*
 * Menu action that enters selection mode 1 on the all-books shelf. It does so only when the
 * each-series shelf index is above BookshelfArray.SPECIAL_INDEX and at least one book is visible.
 * Each failed check shows a toast and leaves the mode unchanged.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.R;

class ShelfStartSelectAction implements MenuData$OnActionListener {
    ShelfStartSelectAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        {
            int maxNumber = activity.shelfDb.getEachSeriesShelfIndex();
            if (maxNumber <= BookshelfArray.SPECIAL_INDEX) {
                activity.debugMenuView.showToast(R.string.IDS_TITLE_NUM_CONTENTS);
                return false;
            }
        }
        
        Bookshelf allShelf = BookshelfDB.getInstance().getAllShelf();

        // Counts only the books visible on the all shelf, and an empty result stops here.
        int contentsSize = BookshelfDB.getInstance().getVisibleShelfBooks(allShelf).size();
        if (contentsSize == 0) {
            activity.debugMenuView.showToast(R.string.IDS_SI_TOAST_NO_ITEM);
            return false;
        }
        
        ShelfActivity.setMenuMode(activity, 1);
        
        int newShelf = activity.shelfDb.getAllShelfIndex();
        activity.showShelf(newShelf);

        activity.setContentView(activity.shelfView);

        // false is returned on success as well as on both failures.
        return false;
    }
    private final ShelfActivity activity;
}
