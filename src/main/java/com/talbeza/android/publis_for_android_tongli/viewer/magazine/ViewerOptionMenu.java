/*
 * Builds and handles the viewer's options menu. inflateMenu inflates the menu resource and keeps
 * the Menu, and prepareMenu refreshes the orientation item before each display. handleOptionItem
 * sends each selection to the page switcher, the orientation controller, the Twitter starter, the
 * bookmark or preference activity, or the GL handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.twitter.TwitterStarter;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ActivityOrientationController;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkDialog;
import com.talbeza.android.util.ScreenUtils;

/**
 * One ActivityOrientationController, created in the constructor, serves every orientation toggle.
 */
public class ViewerOptionMenu {
    MGViewerActivity activity;
    ActivityOrientationController orientationController;
    Menu menu;
    
    public ViewerOptionMenu(MGViewerActivity activity) {
        this.activity = activity;
        orientationController = new ActivityOrientationController(activity);
    }

    /** OnCreateOptionsMenu で呼ばれるXMLで定義されているメニューを生成します */
    public final boolean inflateMenu(Menu menu) 
    {
        android.view.MenuInflater menuInflater = (android.view.MenuInflater)activity.getMenuInflater();
        menuInflater.inflate(2131623940, menu);
        this.menu = menu;
        return true;
    }

    /**
     * メニュー押下時に呼だしてください.
     *
     * @param item メニュー項目
     */
    public final boolean handleOptionItem(MenuItem item) {
        boolean result = true; //標準メニューへ処理を委譲するためにはfalseを返す必要がある

        // An item id not listed here leaves result true, so it is reported as handled.
        switch(item.getItemId()) {
        case R.id.menu_page_switcher:
        {
            // The menus are hidden before the page switcher dialog opens over the viewer.
            activity.viewManager.hideMenus();
            activity.viewManager.getViewMenu().showPageSwitcher();
        }
            break;
        case R.id.menu_orientation:
            orientationController.applyOrientation();
            break;
        case R.id.menu_twitter:
            // The menu result is whatever the Twitter start reports.
            result = TwitterStarter.startTwitter(activity);
            break;
        case R.id.menu_bookmark:
        {
            activity.viewManager.hideMenus();
            BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
            // Without a BookInfo stored under "BookInfo" in Config, the bookmark screen is not
            // started and false is returned.
            if (bookInfo == null) {
                Log.e("PUBLIS", "ViewerOptionMenu#handleBookmark bookInfo is null");
                result = false;
                break;
            }
            Intent intent = new Intent();
            intent.setPackage(activity.getPackageName());
            intent.setClass(activity, BookMarkDialog.class);
            activity.glSurface.setUseGLPause(false);
            // Request code 5 tells this result apart from the preference screen's request code 3.
            activity.startActivityForResult(intent, 5);
        }
            break;
        case R.id.menu_information:
            activity.viewManager.hideMenus();
            activity.glSurface.glHandler.sendWait(38, 0);
            break;
        case R.id.menu_preference:
        {
            // The magazine's own preferences; result 3 re-applies them. A content with a fixed
            // orientation disables the landscape-scroll setting.
            activity.viewManager.hideMenus();
            Intent prefIntent = new Intent(activity, MGPreferenceActivity.class);
            ContentsInfo info = activity.purchaseManager3.getCurrentContents();
            // When there is no current contents, 0 is passed as the orientation.
            prefIntent.putExtra("mgv_orientation", info != null ? info.orientation : 0);
            activity.glSurface.setUseGLPause(false);
            activity.startActivityForResult(prefIntent, 3);
        }
            break;
        }
        return result;	
    }


    /**
     * オプションメニューが表示される時に最新の状態になるようにアイコンを変更します
     */
    public final boolean prepareMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_orientation);
        if (menuItem != null) {
            int orientation = activity.getRequestedOrientation();

            // 画面向きのアイコンを編集します
            menuItem.setVisible(ScreenUtils.isOrientationChangeable(activity));
            // Any of the four fixed orientations selects the first icon and title; anything else,
            // such as an unspecified or sensor orientation, selects the second pair.
            if((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)  || 
                (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)  ||
                (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ||
                (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) ) {
                menuItem.setIcon(activity.getResources().getDrawable(2130837738));
                menuItem.setTitle(activity.getResources().getString(2131231041));
            } else {
                menuItem.setIcon(activity.getResources().getDrawable(2130837739));
                menuItem.setTitle(activity.getResources().getString(2131231040));
            }
        }
        // Returning true always lets the menu be shown.
        return true;
    }
}
