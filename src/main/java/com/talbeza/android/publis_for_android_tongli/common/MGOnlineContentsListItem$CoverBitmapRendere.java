package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Observable;

/**
 * コンテンツの表紙をロードするメソッドの定義をもつ抽象クラス
 */
public abstract class MGOnlineContentsListItem$CoverBitmapRendere extends Observable {
    /**
     * コンテンツの表紙をロードする。
     * @param bitmapInfo ロード結果のBitmapを格納するBitmapInfo
     * @param loadImmediately ロード方法を指定するフラグ
     * @return ロードできた場合true
     */
    public abstract boolean loadCoverBitmap(MGOnlineContentsListItem$BitmapInfo bitmapInfo, boolean loadImmediately);
    
    /**
     * CIDを渡す
     * @param cid コンテンツID
     */
    public abstract void updateCid(String cid);
}
