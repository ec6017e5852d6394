package com.talbeza.android.publis_for_android_tongli.common;

/**
 * ダウンロード済み一覧操作のインタフェース
 */
public interface MGContentsManager$DownloadedListOperationRunner {

    /**
     * 一覧の操作を処理する
     *
     * @return 処理結果
     */
    public int run();
}
