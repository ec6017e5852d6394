package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * マガジンビューアから開くブラウザはこのインターフェースを実装します。
 **/
interface MGBrowser {
}
