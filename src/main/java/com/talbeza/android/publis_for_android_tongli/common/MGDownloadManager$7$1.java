/*
 * Completion listener for extracting a downloaded file into a temporary directory; it always
 * deletes the downloaded file and the temporary directory, and only on result 0 moves the
 * extracted files into the license's contents directory first. Before moving, daily page files
 * that the move would replace are deleted by pattern.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.io.File;

class LicenseCheckTaskListener implements MGTaskManager$LoadJarContentsListener {
    DlCompletionListener completionListener;
    String contentsId;
    String deleteTempPath;

    LicenseCheckTaskListener(DlCompletionListener completionListener, String contentsId, String deleteTempPath) {
        this.completionListener = completionListener;
        this.contentsId = contentsId;
        this.deleteTempPath = deleteTempPath;
    }

    /**
     * The contentsId field holds the path of the downloaded file passed in by
     * DlCompletionListener, not a contents id.
     */
    @Override
    public void onLoadResult(int result) {
        // ダウンロードしたファイルを削除
        MGFileManager.deleteRecursively(this.contentsId);

        // 一時ディレクトリのファイルをコンテンツフォルダに移動
        if (result == 0) {
            StringBuilder toPath = new StringBuilder(completionListener.license.contentsId);
            toPath.append(File.separatorChar);

            // DLで上書きになるファイルを削除
            ContentsInfo contentsInfo = completionListener.manager.databaseManager.getContentsInfo(completionListener.license.contentsId);
            if (contentsInfo != null && contentsInfo.dailyPageEnabled && contentsInfo.dailyPages.size() > 0) {
                // With imgFileName img and dailyPages 1 and 12, the pattern built is
                // img_(001|012).*.
                StringBuilder sb = new StringBuilder(contentsInfo.imgFileName);
                sb.append("_(").append(String.format("%03d", contentsInfo.dailyPages.get(0)));
                for (int i = 1; i < contentsInfo.dailyPages.size(); i++) {
                    sb.append(String.format("|%03d", contentsInfo.dailyPages.get(i)));
                }
                sb.append(").*");
                MGFileManager.deleteFilesMatching(toPath.toString(), sb.toString());
            }

            MGFileManager.moveDirectoryContents(deleteTempPath, toPath.toString());
        }
        MGFileManager.deleteRecursively(deleteTempPath);
    }
}
