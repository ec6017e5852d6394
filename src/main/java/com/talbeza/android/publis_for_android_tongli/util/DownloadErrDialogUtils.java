/*
 * Shows at most one download error dialog at a time per instance, keeping a reference to the last
 * dialog so that new ones are suppressed while it is visible.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;

/**
 * ダウンロード完了通知のうちエラーのものについて、エラーダイアログを表示するクラス。
 * 表示中のダイアログがある間は次のエラーを表示しない。
 */
public class DownloadErrDialogUtils {

    private AlertDialog dialog;

    /**
     * info.resultが0（成功）以外ならエラーコードに応じたダイアログを表示する。itemはnullでもよい。
     */
    public final void showDownloadError(Activity activity, ObserverNotificationInfo$DownloadingInfo info, MGOnlineContentsListItem item) {
        // Nothing is shown for result 0, for a finishing Activity, or while the previous dialog is
        // still showing; such errors are dropped, not queued.
        if (info.result == 0 || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = MGDialogManager.showErrorDialog(activity, info.result, null);
    }
}
