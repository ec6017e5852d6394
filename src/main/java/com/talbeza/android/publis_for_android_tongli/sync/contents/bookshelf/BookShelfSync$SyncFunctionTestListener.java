package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

/** 本棚同期機能のテスト用リスナ */
public interface BookShelfSync$SyncFunctionTestListener {

    /**
     * テスト処理が完了した時に呼ばれるインタフェース
     */
    void onTestResult();
}
