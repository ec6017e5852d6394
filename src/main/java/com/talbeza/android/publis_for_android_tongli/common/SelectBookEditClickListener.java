/*
 * Maps a tap in the book action list to one SelectBookEditDlgListener callback, based on the
 * item's state. Purchased-and-downloaded items accept rows 0 and 1, other items accept only row 0,
 * and every remaining row goes to onOtherChoice. Both fields must be set before a click arrives.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.DialogInterface;

final class SelectBookEditClickListener implements DialogInterface.OnClickListener {
    MGDialogManager.SelectBookEditDlgListener listener;
    MGOnlineContentsListItem contentsItem;

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // States are checked in this order, so a purchased and downloaded item never reaches the
        // downloaded-or-free branch.
        if (contentsItem.isPurchasedAndDownloaded()) {
            if (item == 0) {
                listener.onPurchasedFirst();
                return;
            } else if (1 == item) {
                listener.onPurchasedSecond();
                return;
            }
        }
        else if (contentsItem.isDownloadComplete() || contentsItem.isFree()) {
            // ダウンロード済み、または無料アイテムの場合
            if (item == 0) {
                listener.onFirstDownloadedOrFree();
                return;
            }
        } else {
            // ダウンロード済みでも無料でもない場合
            if (item == 0) {
                listener.onFirstNeitherDownloadedNorFree();
                return;
            }
        }

        // 上記以外の選択
        listener.onOtherChoice();
    }
}
