/*
 * Static holder of bookshelf settings with a lazily built, cached cover size. getCoverParams
 * builds the size on its first call under the class lock and returns the same object until
 * clearState drops it, so the next call reads the density again.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.app.Activity;
import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;

/**
 * Fixed settings of the bookshelf: default sort, shelf order, line backgrounds per shelf type,
 * the cover renderer and the cover size (computed once per resume from the screen density).
 */
public final class ShelfConfig {
    public static final Bookshelf$SortType DEFAULT_SORT_TYPE = Bookshelf$SortType.LAST_OPEN_DATE;
    /**
     * Lists only the all and series shelf types, in that order.
     */
    public static final Bookshelf$ShelfType[] shelfOrder = { Bookshelf$ShelfType.ALL_SHELF, Bookshelf$ShelfType.SERIES_SHELF };
    public static final int[] allShelfIds = { R.drawable.shelf_line_all };
    public static final int[] myShelfIds = { R.drawable.shelf_line_my };
    public static final int[] seriesShelfIds = { R.drawable.shelf_line_series };
    public static final int[] eachSeriesShelfIds = { R.drawable.shelf_line_series };
    public static final BookshelfCoverViewRenderer coverViewRenderer = new ImplBookshelfCoverViewRenderer();
    private static ShelfConfig$CoverParams coverParams;

    private ShelfConfig() {
    }

    /** Cover width and height in pixels for 80 x 112 dp, 6 dp spacing and a 16 dp title line. */
    public static synchronized ShelfConfig$CoverParams getCoverParams(Context context) {
        if (coverParams == null) {
            float d = context.getResources().getDisplayMetrics().density;
            // The casts truncate: density 2.0 gives 160 x 224, spacing 12.0 and title 32; density
            // 1.33 gives 106 x 148, spacing 7.98 and title 21.
            coverParams = new ShelfConfig$CoverParams((int) (80 * d), (int) (112 * d), 6 * d, (int) (16 * d));
        }
        return coverParams;
    }

    /** Records the first time the shelf was shown, with the account it was shown to ("" when signed out). */
    public static void saveFirstContact(Activity activity, MGDatabaseManager databaseManager, MGAccountManager accountManager, String key) {
        // Writes only while the key has no value, so later calls never overwrite the first
        // account; a null account is stored as empty text.
        if (databaseManager.getPreference(key) == null) {
            databaseManager.setPreference(key, accountManager.getAccount() == null ? "" : accountManager.getAccount());
        }
    }

    /**
     * Synchronized like getCoverParams, so a reset and a rebuild never interleave.
     */
    public static synchronized void clearState() {
        coverParams = null;
    }
}
