package com.talbeza.android.publis_for_android_tongli.common;

/**
 * 表紙の取得完了を通知するリスナ。
 */
public interface MGOnlineContentsListItem$CoverLoadingListener {
    /**
     * 表紙の取得完了時に呼ばれる。
     */
    void onCoverLoaded();
}
