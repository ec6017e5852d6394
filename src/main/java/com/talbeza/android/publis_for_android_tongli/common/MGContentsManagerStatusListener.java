/*
 * Forwards each content status change it receives to the manager's notifyContentsStatusChanged,
 * passing the content ID and the new status through unchanged.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * コンテンツステータス変更通知を受け取るリスナークラス
 */
class MGContentsManagerStatusListener implements MGContentsManager$OnContentsStatusChangedListener {

    final MGContentsManager manager;

    MGContentsManagerStatusListener(MGContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onContentsStatusChanged(String contentsId, ContentsListStatus$ContentsStatus newStatus) {
        manager.notifyContentsStatusChanged(contentsId, newStatus);
    }
}
