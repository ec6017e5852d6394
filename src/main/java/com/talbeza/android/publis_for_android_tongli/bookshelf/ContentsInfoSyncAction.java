/*
 * Menu action that builds a new ContentsInfoSync from the activity's purchase and database
 * managers and the application's account manager and device id. It runs the sync, then shows a
 * toast and sets the menu back to mode 0.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo.ContentsInfoSync;

class ContentsInfoSyncAction implements MenuData$OnActionListener {
    ContentsInfoSyncAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        PBApplication app = (PBApplication) activity.getApplication();
        ContentsInfoSync s = new ContentsInfoSync();
        MGAccountManager accountManager = app.getAccountManager();
        app.getNetworkConnection();
        app.getDownloadManager();
        app.getDownloadServiceManager();
        
        s.initialize(
                activity.purchaseManager,
                activity.databaseManager,
                accountManager,
                app.getDeviceIdString(),
                "MV55",
                "1.2.0");
        // A fresh ContentsInfoSync is made for each tap, and none is kept between runs.
        s.executeSync();

        // Shown once executeSync has returned, with no check of its outcome.
        Toast.makeText(activity, "完了しました", Toast.LENGTH_SHORT).show();
        ShelfActivity.setMenuMode(activity, 0);
        return true;
    }
    private final ShelfActivity activity;
}
