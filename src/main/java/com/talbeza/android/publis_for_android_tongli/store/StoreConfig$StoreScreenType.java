/*
 * Identifies each kind of store screen. The switch-based lookups in StoreConfig expect a
 * StandardActivityViewSetting for STORE_ACTIVITY_VIEW and STORE_ACTIVITY_VIEW_WITH_NEWS, and a
 * ProductListActivityViewSetting for PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW. For any other value they
 * log a warning and return 0 or null. Per-view StoreViewInfo entries carry further values such as
 * STORE_WEBVIEW and CONTENTS_LIST_VIEW.
 */
package com.talbeza.android.publis_for_android_tongli.store;

public enum StoreConfig$StoreScreenType {
    NONE,                             // 未設定
    PROMOTION_VIEW,                   // プロモーション画面
    CONTENTS_LIST_VIEW,               // コンテンツリスト画面
    CONTENTS_LIST_VIEW_WITH_TITLE,    // コンテンツリスト画面(上に標題有り)
    CONTENTS_DETAIL_VIEW,             // コンテンツの詳細情報表示画面
    NEWS_PV_LIST_VIEW,                // お知らせ表示画面
    CONTENTS_SEARCH_VIEW,             // 作品の検索画面
    SERIES_AUTHOR_CONTENTS_LIST_VIEW, // シリーズ/作家コンテンツリスト画面
    STORE_ACTIVITY_VIEW,              // 複数のViewを配置した画面構成
    STORE_ACTIVITY_VIEW_WITH_NEWS,    // 複数のViewを配置した画面構成(お知らせ付き)
    STORE_WEBVIEW,                    // WebViewの画面
    STORE_WEBVIEW_WITH_TITLE,         // WebViewの画面(上に標題有り)
    STORE_TOP_WEBVIEW,                // WebViewの画面(トップ用)
    STORE_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS,              // リモートのzip化コンテンツを扱うWebViewの画面
    STORE_WEBVIEW_WITH_TITLE_OPERATE_REMOTE_ZIPPED_CONTENTS,   // リモートのzip化コンテンツを扱うWebViewの画面(上に標題有り)
    STORE_TOP_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS,          // リモートのzip化コンテンツを扱うWebViewの画面(トップ用)
    PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW, // タブ付き作品一覧画面
    TITLE_LIST_VIEW,     // 作品一覧画面
    AUTHOR_LIST_VIEW,    // 作家一覧画面
};
