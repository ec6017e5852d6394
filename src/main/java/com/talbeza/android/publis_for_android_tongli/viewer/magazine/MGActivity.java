package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * マガジンビューアで動作するActivityはこのインターフェースを実装します。
 **/
interface MGActivity {
}
