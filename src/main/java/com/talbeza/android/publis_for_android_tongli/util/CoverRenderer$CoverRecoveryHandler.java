/*
 * Clears a contents item's cover-loading flag when no cover result arrives within 60 seconds.
 * CoverRenderer starts the timer when it meets an item already loading and cancels it when any
 * download result comes in. At most one recovery message is pending at a time, so the timer tracks
 * the item that first started it.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

class CoverRenderer$CoverRecoveryHandler extends Handler {
    private final int recoveryMessageId = 1;
    final CoverRenderer renderer;

    CoverRenderer$CoverRecoveryHandler(CoverRenderer renderer) {
        super();
        this.renderer = renderer;
    }

    /**
     * 60秒後に表紙読み込み中状態を解除する予約を入れる（予約済みなら何もしない）
     */
    void startRecovery(MGOnlineContentsListItem item) {
        // A second call within the 60 seconds changes nothing, keeping the first item and its
        // deadline.
        if (!hasMessages(recoveryMessageId)) {
            Message msg = Message.obtain(this, recoveryMessageId, item);
            sendMessageDelayed(msg, 60000);
        }
    }

    public final void cancelRecovery() {
        // Removes the pending message whichever item it was scheduled for.
        if (hasMessages(recoveryMessageId)) {
            removeMessages(recoveryMessageId);
        }
    }

    @Override
    public void handleMessage(Message inmsg) {
        switch (inmsg.what) {
        case recoveryMessageId:
            MGOnlineContentsListItem item = (MGOnlineContentsListItem) inmsg.obj;
            Log.e("PUBLIS", "CoverRecoveryHandler::cover downloading timer is expired!! cid=" + item.contentsId);
            // The flag is cleared only if the item is still loading, so a result that arrived
            // first is left alone.
            if (item != null && item.isCoverLoading()) {
                item.setCoverLoading(false);
            }
            break;
        }
    }
}
