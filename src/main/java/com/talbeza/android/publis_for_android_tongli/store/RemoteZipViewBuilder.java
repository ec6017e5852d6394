/*
 * Builds a StoreWebView for the remote zipped-contents screen type, passing a value
 * StoreWebView.access$600 derives from that type to create, then hides the title bar.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/** リモートの ZIP コンテンツを扱う WebView を生成する。 */
final class RemoteZipViewBuilder implements StoreViewBuilder$ViewBuilder {
    RemoteZipViewBuilder() {}

    @Override
    public StoreConfig$StoreScreenType getViewType() {
        return StoreConfig$StoreScreenType.STORE_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS;
    }

    @Override
    public StoreScreenBaseView createView( final StoreViewBuilder$BuildViewInfo buildViewInfo ) {
        StoreWebView view = StoreWebView.create(buildViewInfo, StoreWebView.access$600(getViewType()));
        view.setTitleBarVisible(false);
        return view;
    }
}
