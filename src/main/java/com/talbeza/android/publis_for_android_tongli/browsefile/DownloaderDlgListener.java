package com.talbeza.android.publis_for_android_tongli.browsefile;

/**
 * ファイルダウンローダーダイアログのリスナ
 */
interface DownloaderDlgListener {
    /**
     * ダウンロード終了時
     *
     * @param result : trueの場合成功 falseの場合失敗
     * @param destFolderPath ダウンロードフォルダパス
     */
    void onDownloadResult(boolean result, String destFolderPath);
}
