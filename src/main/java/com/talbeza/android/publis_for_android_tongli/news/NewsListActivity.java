/*
 * Hosts the news list screen. It bundles the application's managers into build info, asks the
 * store view builder for a news-list view, and makes that view the content. When
 * MGConnectionManager.isCacheEnabled() is false, it also starts an RSS cache load for the feed.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.os.Bundle;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;

public class NewsListActivity extends CustomActivity {

    private NewsPvListView pvListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PBApplication app = (PBApplication)getApplication();
        // The device id string serves as the feed key. It becomes the title the view factory
        // passes to setItems, and it is the argument to RSSItemCache.load.
        String feedUrl = app.getDeviceIdString();

        StoreViewBuilder$BuildViewInfo buildViewInfo = new StoreViewBuilder$BuildViewInfo(this, app.getDownloadManager(), app.getFileManager(),
                app.getDatabaseManager(), app.getPurchaseContentsManager(), app.getDownloadServiceManager(), app.getTaskManager(),
                app.getNetworkConnection(), app.getAccountManager(), app.getSyncManager());
        buildViewInfo.setTitle(feedUrl);
        buildViewInfo.setNewsPvListType(NewsPvListView$NewsPvListType.NEWS_LIST);

        StoreViewBuilder builder = StoreViewBuilder.getInstance();
        // The cast relies on the builder returning a NewsPvListView for NEWS_PV_LIST_VIEW, which
        // NewsPvListView$1 does.
        pvListView = (NewsPvListView) builder.createView(StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW, buildViewInfo);

        if (! MGConnectionManager.isCacheEnabled()) {
            RSSItemCache.load(feedUrl);
        }

        pvListView.setMessage(R.string.news_list_label);
        pvListView.setVisibility(View.VISIBLE);

        setContentView(pvListView);
    }

}
