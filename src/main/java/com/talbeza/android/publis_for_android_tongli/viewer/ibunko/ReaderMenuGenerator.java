/*
 * Builds and updates an activity's reader options menu, and does nothing when constructed as
 * disabled. createMenu inflates the menu resource. prepareMenu shows or hides the page-jump,
 * characteristic-word and table-of-contents items according to ViewerUtil's current reader menu
 * type. updateOrientationItem sets the rotate item's visibility, icon and title, then passes the
 * menu to the optional listener. The disabled flag is fixed at construction, and each of the three
 * methods returns false while it is set, which Android treats as no menu to show.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil$ReaderMenuType;
import com.talbeza.android.util.ScreenUtils;

public class ReaderMenuGenerator {
    private final Activity activity;
    private final boolean disabled;
    /**
     * Optional; while it is null, updateOrientationItem skips the callback.
     */
    private ReaderMenuGenerator$ReaderMenuListener listener = null;

    public ReaderMenuGenerator(Activity activity, boolean disabled) {
        this.activity = activity;
        this.disabled = disabled;
    }

    public final void setListener(ReaderMenuGenerator$ReaderMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the menu once; returns false and inflates nothing when disabled.
     */
    public final boolean createMenu(Menu menu) {
        if (!this.disabled) {
            this.activity.getMenuInflater().inflate(2131623941, menu);
        }
        return !this.disabled;
    }

    /**
     * Returns false when disabled.
     */
    public final boolean prepareMenu(Menu menu) {
        boolean z = true;
        if (this.disabled) {
            z = false;
        } else {
            if (ViewerUtil.getReaderMenuType() == ViewerUtil$ReaderMenuType.CONTENTS) {
                menu.findItem(R.id.viewer_page_direct).setVisible(true);
                menu.findItem(R.id.menu_item_characteristic_word).setVisible(false);
            } else {
                menu.findItem(R.id.viewer_page_direct).setVisible(false);
                menu.findItem(R.id.menu_item_characteristic_word).setVisible(true);
            }
            // The final mapping: CONTENTS shows only page-jump, THUMBNAIL shows only the table of
            // contents, and any other type shows only the characteristic-word item.
            ViewerUtil$ReaderMenuType readerMenuType = ViewerUtil.getReaderMenuType();
            if (readerMenuType == ViewerUtil$ReaderMenuType.CONTENTS) {
                menu.findItem(R.id.viewer_page_direct).setVisible(true);
                menu.findItem(R.id.menu_item_characteristic_word).setVisible(false);
                menu.findItem(R.id.viewer_tocIndex).setVisible(false);
            } else if (readerMenuType == ViewerUtil$ReaderMenuType.THUMBNAIL) {
                menu.findItem(R.id.viewer_page_direct).setVisible(false);
                menu.findItem(R.id.menu_item_characteristic_word).setVisible(false);
                menu.findItem(R.id.viewer_tocIndex).setVisible(true);
            } else {
                menu.findItem(R.id.viewer_page_direct).setVisible(false);
                menu.findItem(R.id.menu_item_characteristic_word).setVisible(true);
                menu.findItem(R.id.viewer_tocIndex).setVisible(false);
            }
        }
        return z;
    }

    public final boolean updateOrientationItem(Menu menu) {
        if (this.disabled) {
            return false;
        }
        Resources resources = this.activity.getResources();
        // findItem returns null when the menu has no rotate item, and then only the listener step
        // runs.
        MenuItem findItem = menu.findItem(R.id.viewer_rotate);
        if (findItem != null) {
            int requestedOrientation = this.activity.getRequestedOrientation();
            // Visibility follows ScreenUtils, but the icon and title below are set whether or not
            // the item is shown.
            findItem.setVisible(ScreenUtils.isOrientationChangeable(this.activity));
            // Values 1, 0, 9 and 8 are Android's portrait, landscape, reverse-portrait and
            // reverse-landscape requests. Any other request, such as unspecified (-1), takes the
            // first branch, and 1 takes the else branch.
            if (requestedOrientation != 1 && requestedOrientation != 0 && requestedOrientation != 9 && requestedOrientation != 8) {
                findItem.setIcon(resources.getDrawable(2130837739));
                findItem.setTitle(resources.getString(2131231040));
            } else {
                findItem.setIcon(resources.getDrawable(2130837738));
                findItem.setTitle(resources.getString(2131231041));
            }
        }
        // The listener runs only when not disabled, after the rotate item has been set.
        if (this.listener != null) {
            this.listener.onMenuPrepared(menu);
        }
        return true;
    }
}
