/*
 * Builds the PV list screen. onCreate collects the application's managers into a build-info object
 * and asks the store view builder for a news PV list view. When the connection manager reports the
 * cache disabled, it starts an RSS feed load in RSSItemCache, then shows the view. The device ID
 * string serves as both the view title and the argument to RSSItemCache.load.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.os.Bundle;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;

/**
 * PV一覧画面を表示するActivity
 */
public class PvListActivity extends CustomActivity {

    private NewsPvListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ApplicationContextをPBApplicationにキャストして各Managerを取得
        PBApplication application = (PBApplication) getApplication();
        String title = application.getDeviceIdString();

        StoreViewBuilder$BuildViewInfo buildViewInfo = new StoreViewBuilder$BuildViewInfo(
                this,
                application.getDownloadManager(),
                application.getFileManager(),
                application.getDatabaseManager(),
                application.getPurchaseContentsManager(),
                application.getDownloadServiceManager(),
                application.getTaskManager(),
                application.getNetworkConnection(),
                application.getAccountManager(),
                application.getSyncManager()
        );
        buildViewInfo.setTitle(title);
        // PV_LIST selects which list variant the builder creates; the cast below assumes the
        // builder returns a NewsPvListView for NEWS_PV_LIST_VIEW.
        buildViewInfo.setNewsPvListType(NewsPvListView$NewsPvListType.PV_LIST);

        listView = (NewsPvListView) StoreViewBuilder.getInstance().createView(
                StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW, buildViewInfo
        );

        //キャッシュが無効な場合は読み込みを開始する
        if (!MGConnectionManager.isCacheEnabled()) {
            //RSSItemCacheを起動しておく
            RSSItemCache.load(title);
        }

        // The cache message is set whether or not a load was started above, and the view is forced
        // visible before it becomes the content view.
        listView.setMessage(R.string.news_cache);
        listView.setVisibility(View.VISIBLE);

        setContentView(listView.asView());
    }
}
