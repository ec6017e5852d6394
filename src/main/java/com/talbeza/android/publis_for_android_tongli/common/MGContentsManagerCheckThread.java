/*
 * Runs one periodic check for a single content on its own thread, then clears the checked flag of
 * the matching list item, when one was given.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * 定期検証をバックグラウンドで実行するスレッドクラス
 *
 */
class MGContentsManagerCheckThread extends Thread {

    final MGContentsManager          manager;
    final String                     contentsId;
    final MGOnlineContentsListItem   item;

    /**
     * コンストラクタ
     * @param manager コンテンツマネージャ
     * @param contentsId 対象コンテンツID
     * @param item 一覧データ
     */
    MGContentsManagerCheckThread(MGContentsManager manager, String contentsId, MGOnlineContentsListItem item) {
        this.manager      = manager;
        this.contentsId   = contentsId;
        this.item         = item;
    }

    @Override
    public void run() {
        //定期検証
        manager.doPeriodicCheck(contentsId);
        //定期検証済みなのでリストアイテムのフラグを落とす
        if (item != null) {
            // Cleared only after doPeriodicCheck returns, so the flag stays set for as long as the
            // check is running.
            item.setChecked(false);
        }
    }
}
