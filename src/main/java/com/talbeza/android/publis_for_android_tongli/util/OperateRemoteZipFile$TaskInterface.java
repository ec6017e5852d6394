package com.talbeza.android.publis_for_android_tongli.util;

/** 外部に公開するインターフェース */
public interface OperateRemoteZipFile$TaskInterface {
    /** zipファイルの受信と解凍の処理の実行を中断させる */
    public boolean cancel();
}
