/*
 * Builds the plain top-screen StoreWebView through access$1200 and the value access$600 derives
 * from its type, applying setupAsTopScreen then setupTopScreenLayout.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/** トップ画面の WebView を生成する。 */
final class TopViewBuilder implements StoreViewBuilder$ViewBuilder {
    TopViewBuilder() {
    }

    @Override
    public StoreConfig$StoreScreenType getViewType() {
        return StoreConfig$StoreScreenType.STORE_TOP_WEBVIEW;
    }

    @Override
    public StoreScreenBaseView createView( final StoreViewBuilder$BuildViewInfo buildViewInfo ) {
        StoreWebView view = StoreWebView.access$1200( buildViewInfo, StoreWebView.access$600(getViewType()));
        view.setupAsTopScreen();
        view.setupTopScreenLayout();
        return view;
    }
}
