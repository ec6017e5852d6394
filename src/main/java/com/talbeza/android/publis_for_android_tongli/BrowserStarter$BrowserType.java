package com.talbeza.android.publis_for_android_tongli;

/**
 * アプリ内ブラウザの表示形式
 */
public enum BrowserStarter$BrowserType {
    /** タイトルとフッタあり */
    DEFAULT,
    /** タイトルとフッタなし */
    WITHOUT_HEADER_FOOTER
}
