/*
 * Handles screen requests raised through the extend-action helper.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import com.talbeza.android.publis_for_android_tongli.store.ImplExtendActionInterfaceStoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;

class NewsPvListView$4 implements ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener {
    final NewsPvListView view;

    NewsPvListView$4(NewsPvListView view1) {
        super();
        view = view1;
    }

    @Override
    public final boolean onScreenRequested(StoreConfig$StoreScreenType screenType, StoreViewBuilder$BuildViewInfo buildViewInfo) {
        // Any screen type other than this news list is built by the store view builder and pushed
        // as a child. A request for this same type is dropped.
        if (screenType != StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW) {
            StoreViewBuilder builder = StoreViewBuilder.getInstance();
            StoreScreenBaseView newView = builder.createView(screenType, buildViewInfo);
            view.pushChildView(newView);
        }
        // Returns true for every type, so the request counts as handled even when nothing was
        // pushed.
        return true;
    }

}
