/*
 * Copy progress listener passed to loadJarContents by DlCompletionListener; it ignores every
 * progress value.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class LicenseCheckFileCopyListener implements MGFileManager$FileCopyNotifycationListener {
    LicenseCheckFileCopyListener() {}

    @Override
    public void onProgress(int progress) {
        // 処理なし
    }
}
