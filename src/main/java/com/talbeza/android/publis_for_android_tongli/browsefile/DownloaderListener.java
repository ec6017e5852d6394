package com.talbeza.android.publis_for_android_tongli.browsefile;

/***
 * ダウンローダーのリスナ
 */
interface DownloaderListener {
    /**
     * ダウンロード開始時のコールバック
     */
    void onStart();

    /**
     * ダウンロード中のコールバック
     */
    void onProgress();

    /**
     * ダウンロード終了時のコールバック
     */
    void onFinish();

}
