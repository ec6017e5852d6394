package com.talbeza.android.publis_for_android_tongli.util;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

/** LocalCoverBitmapLoader の listener として呼び出される callback を保持するインターフェース */
public interface LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface {
    /** ローカルの現在位置を取得する */
    public int getCurrentPosition();
    /** 指定位置のコンテンツ情報を取得する(null を返しても良い) */
    public MGOnlineContentsListItem getContentsItem(int position);
    /** loadで行ったカバー取得処理の結果を受け取る */
    public void onCoverLoadResult(LocalCoverBitmapLoader$CoverLoadResult result);
    /** ローカルカバー取得用にキャッシュする最大数を取得する */
    public int getMaxCacheSize();
}
