package com.talbeza.android.publis_for_android_tongli.common;

/**
 * プレビューの取得完了を通知するリスナ。
 */
public interface MGOnlineContentsListItem$PreviewLoadingListener {
    /**
     * プレビューの取得完了時に呼ばれる。
     * @param item このイベント通知を行う対象のMGOnlineContentsListItem
     */
    void onPreviewLoaded(MGOnlineContentsListItem item);
}
