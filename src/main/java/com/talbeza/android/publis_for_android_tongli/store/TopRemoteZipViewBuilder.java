/*
 * Builds the top-screen StoreWebView for remote zipped contents via StoreWebView.access$1200, then
 * calls setupAsTopScreen before setupTopScreenLayout.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/** トップ画面の WebView を生成する。 */
final class TopRemoteZipViewBuilder implements StoreViewBuilder$ViewBuilder {
    TopRemoteZipViewBuilder() {
    }

    @Override
    public StoreConfig$StoreScreenType getViewType() {
        // This screen type is the only difference from TopViewBuilder.
        return StoreConfig$StoreScreenType.STORE_TOP_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS;
    }

    @Override
    public StoreScreenBaseView createView( final StoreViewBuilder$BuildViewInfo buildViewInfo ) {
        StoreWebView view = StoreWebView.access$1200( buildViewInfo, StoreWebView.access$600(getViewType()));
        view.setupAsTopScreen();
        view.setupTopScreenLayout();
        return view;
    }
}
