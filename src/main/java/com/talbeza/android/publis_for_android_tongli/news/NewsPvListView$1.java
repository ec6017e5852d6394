/*
 * Factory for the news list screen type. It builds a NewsPvListView and hands it the managers,
 * container and list type from the build info. It then loads items from the RSS cache: article
 * items for NEWS_LIST and the other items for any other type, using the build info title as the
 * feed URL.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$ViewBuilder;

final class NewsPvListView$1 implements StoreViewBuilder$ViewBuilder {

    @Override
    public final StoreConfig$StoreScreenType getViewType() {
        return StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW;
    }

    @Override
    public final StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo buildViewInfo) {

        NewsPvListView theView = new NewsPvListView(buildViewInfo.getContext());
        // Setting active makes item clicks try the URI action first.
        theView.enableUriAction();
        theView.setManager(buildViewInfo.getDownloadManager(),
                buildViewInfo.getFileManager(),
                buildViewInfo.getDatabaseManager(),
                buildViewInfo.getPurchaseContentsManager(),
                buildViewInfo.getDownloadServiceManager(),
                buildViewInfo.getTaskManager(),
                buildViewInfo.getNetworkConnection(),
                buildViewInfo.getAccountManager(),
                buildViewInfo.getSyncManager());
        // Written before setItems because the cache observer set up there later reads listType to
        // pick which list to rebind.
        theView.customContainer = buildViewInfo.getScreenView();
        theView.listType  = buildViewInfo.getNewsPvListType();
        if (buildViewInfo.getNewsPvListType() == NewsPvListView$NewsPvListType.NEWS_LIST) {
            theView.setItems(RSSItemCache.getArticleItems(), buildViewInfo.getTitle());
        }else {
            theView.setItems(RSSItemCache.getOtherItems(), buildViewInfo.getTitle());
        }
        return theView;
    }

}
