/*
 * Builds a StoreWebView for the titled remote zipped-contents screen type through create and the
 * access$600 value for that type, then shows the title bar.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/** タイトルバーあり WebView を生成する。 */
final class WithTitleRemoteZipViewBuilder implements StoreViewBuilder$ViewBuilder {
    WithTitleRemoteZipViewBuilder() {}

    @Override
    public StoreConfig$StoreScreenType getViewType() {
        return StoreConfig$StoreScreenType.STORE_WEBVIEW_WITH_TITLE_OPERATE_REMOTE_ZIPPED_CONTENTS;
    }

    @Override
    public StoreScreenBaseView createView( final StoreViewBuilder$BuildViewInfo buildViewInfo ) {
        StoreWebView view = StoreWebView.create(buildViewInfo, StoreWebView.access$600(getViewType()));
        view.setTitleBarVisible(true);
        return view;
    }
}
