/*
 * Handles the result of a file download: on result 0 it checks the downloaded file in the
 * license's contents directory and, if it is non-empty and space allows, extracts it into
 * tmp/daily through loadJarContents, otherwise deletes it.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.io.File;

/** DL完了時のループファイルチェックに使用する、{@link MGTaskManager$DownloadConnectionListener}の実装です。 */
class DlCompletionListener implements MGTaskManager$DownloadConnectionListener {
    MGDownloadManager manager;
    MGContentsManager$MGLicense license;
    /**
     * A file name appended under license.contentsId to form the downloaded file's path.
     */
    String contentsId;

    DlCompletionListener(MGDownloadManager manager, MGContentsManager$MGLicense license, String contentsId) {
        this.manager = manager;
        this.license = license;
        this.contentsId = contentsId;
    }
    /** ファイルのダウンロードが完了した際のコールバック */
    @Override
    public void onDownloadResult(int result) {
        // Any non-zero result does nothing here.
        if (result == 0) {
            StringBuilder sb = new StringBuilder(license.contentsId);
            sb.append(File.separatorChar);
            sb.append(contentsId);
            String testRootPath = sb.toString();
            long contentsJarSize = MGFileManager.getFileSize(testRootPath);
            // A size of 0, or too little space per hasEnoughSpaceAt for that size, sends the file
            // to the delete branch.
            if (0 != contentsJarSize && MGFileManager.hasEnoughSpaceAt(testRootPath, contentsJarSize)) {
                // 一旦tmpに展開してから元のコンテンツフォルダに移動し、その後一時ファイルを削除する
                String tmpPath = "tmp" + File.separatorChar + "daily";
                manager.taskManager.loadJarContents(
                    testRootPath,
                    tmpPath,
                    new LicenseCheckTaskListener(this, testRootPath, tmpPath),
                    new LicenseCheckFileCopyListener());
            } else {
                // サイズが0、または空き容量不足の場合はダウンロードしたファイルを削除する
                MGFileManager.deleteRecursively(testRootPath);
            }
        }
    }
}
