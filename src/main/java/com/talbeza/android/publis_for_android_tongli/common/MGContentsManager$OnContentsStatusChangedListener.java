package com.talbeza.android.publis_for_android_tongli.common;

/**
 * コンテンツステータス変更通知を受け取るリスナーインタフェース
 */
interface MGContentsManager$OnContentsStatusChangedListener {

    /**
     * コンテンツステータス変更時の処理
     *
     * @param cid 対象書籍ID
     * @param newStatus 新ステータス
     */
    void onContentsStatusChanged(String cid, ContentsListStatus$ContentsStatus newStatus);
}
