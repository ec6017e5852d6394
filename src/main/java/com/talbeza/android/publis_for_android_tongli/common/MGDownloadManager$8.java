/*
 * Download progress listener whose onProgress ignores every value it receives.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class LoopFileFileCopyListener implements MGConnectionManager$DownloadProgressNotifycationListener {

    @Override
    public void onProgress(int progress) {
        // 処理なし
    }
}
