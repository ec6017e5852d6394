/*
 * Builds a StoreWebView for the plain titled screen type through create and its access$600 value,
 * then makes the title bar visible.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/** タイトルバーあり WebView を生成する。 */
final class WithTitleViewBuilder implements StoreViewBuilder$ViewBuilder {
    WithTitleViewBuilder() {}

    @Override
    public StoreConfig$StoreScreenType getViewType() {
        return StoreConfig$StoreScreenType.STORE_WEBVIEW_WITH_TITLE;
    }

    @Override
    public StoreScreenBaseView createView( final StoreViewBuilder$BuildViewInfo buildViewInfo ) {
        StoreWebView view = StoreWebView.create(buildViewInfo, StoreWebView.access$600(getViewType()));
        view.setTitleBarVisible(true);
        return view;
    }
}
