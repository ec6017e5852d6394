/*
 * Offers the product version of a content from the look-inside viewer. show builds an AlertDialog
 * whose positive button either asks the viewer to open the already downloaded content or starts a
 * purchase download through StoreUtils. A started purchase sets processing and registers the
 * dialog in the static processingDialogs list. finishProcessing, reached from the connection
 * listener on errors or from the download result listener, clears both and shows an error dialog
 * for a nonzero result. After a pause, reloadState re-reads whether each pending download is still
 * running, and resume shows an unanswered dialog again.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 試し読みから製品版を購入(ダウンロード)するダイアログ。購入済みでダウンロード済みの製品版は開く。
 */
public class ContentBuyDlg {
    /** Dialogs whose purchase is running; reloadState re-reads their state on resume. */
    static final List<ContentBuyDlg> processingDialogs = new ArrayList<ContentBuyDlg>();

    final Activity activity;
    final String contentId;
    /**
     * startPurchase passes this inverted, as !purchased, to StoreUtils.startContentsDownload.
     */
    final boolean purchased;
    final MGPurchaseContentsManager purchaseManager;
    final MGDownloadManager downloadManager;
    final MGDownloadServiceManager downloadServiceManager;
    final MGFileManager fileManager;
    final MGDatabaseManager databaseManager;
    final SyncManager syncManager;
    final NetworkConnection networkConnection;
    final RequestInterface requestInterface;
    /** Cancelling closes the viewer too. */
    final boolean closeOnCancel;
    /**
     * Null until show has built it; isShowing checks for null, and resume relies on open only
     * becoming true after a dialog was built.
     */
    AlertDialog dialog = null;
    /**
     * volatile so a write from one thread, such as in reloadState, is seen by isProcessing on
     * another.
     */
    volatile boolean processing = false;
    /** Shown and not yet answered by the user. */
    boolean open = false;

    /**
     * Only stores its arguments; nothing is shown until show is called.
     */
    public ContentBuyDlg(Activity activity, String contentId, boolean purchased,
            MGPurchaseContentsManager purchaseManager, MGDownloadManager downloadManager,
            MGDownloadServiceManager downloadServiceManager, MGFileManager fileManager,
            MGDatabaseManager databaseManager, SyncManager syncManager, NetworkConnection networkConnection,
            RequestInterface requestInterface, boolean closeOnCancel) {
        this.activity = activity;
        this.contentId = contentId;
        this.purchased = purchased;
        this.purchaseManager = purchaseManager;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.fileManager = fileManager;
        this.databaseManager = databaseManager;
        this.syncManager = syncManager;
        this.networkConnection = networkConnection;
        this.requestInterface = requestInterface;
        this.closeOnCancel = closeOnCancel;
    }

    /**
     * 購入処理中のダイアログについて、ダウンロードがまだ続いているかを読み直す。
     */
    public static void reloadState() {
        // The list is locked for the whole loop and iterated over a copy, because entries are
        // removed while looping; removing during a for-each over the list itself would throw
        // ConcurrentModificationException.
        synchronized (processingDialogs) {
            for (ContentBuyDlg dlg : processingDialogs.toArray(new ContentBuyDlg[0])) {
                // A dialog stays listed while its download is running or a download request is
                // still pending; it is dropped once both checks are false.
                dlg.processing = dlg.downloadServiceManager.isDownloading(dlg.contentId)
                        || dlg.purchaseManager.isDownloadRequested(dlg.contentId);
                if (!dlg.processing) {
                    processingDialogs.remove(dlg);
                }
            }
        }
    }

    public final void show() {
        final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentId);
        // Nothing is shown when MGPurchaseContentsManager knows no item for the id, or when the
        // activity is closing, so no dialog opens over an activity that is going away.
        if (item == null || activity.isFinishing()) {
            return;
        }
        // Read once when the dialog is built; the message, the button label and the click action
        // all use this value, so a download finishing while the dialog is open does not change the
        // button.
        final boolean readable = item.isDownloadComplete();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(item.getTitle())
                .setMessage(readable ? R.string.content_buy_read_message : R.string.content_buy_message)
                .setPositiveButton(readable ? R.string.content_buy_read : R.string.content_buy_buy,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Cleared before acting so resume does not bring the answered
                                // dialog back.
                                open = false;
                                if (readable) {
                                    // The product version is already downloaded, so the viewer
                                    // opens it with empty extras instead of buying again.
                                    requestInterface.onRequest(contentId, new Bundle());
                                } else {
                                    startPurchase(item);
                                }
                            }
                        })
                .setNegativeButton(R.string.content_buy_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Routes the cancel button through the OnCancelListener, so the button and
                        // the back key share one path.
                        d.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        open = false;
                        if (closeOnCancel) {
                            requestInterface.onClose();
                        } else {
                            requestInterface.onCancel();
                        }
                    }
                })
                .create();
        // Set before showing so that a pause right after show still lets resume restore the
        // dialog.
        open = true;
        dialog.show();
    }

    final void startPurchase(MGOnlineContentsListItem item) {
        // Marked and listed before the download starts, so reloadState and isProcessing already
        // see it if the viewer pauses during the request.
        processing = true;
        synchronized (processingDialogs) {
            processingDialogs.add(this);
        }
        // connectionListener and resultListener, declared below, receive the request's errors and
        // its final outcome.
        StoreUtils.startContentsDownload(activity, item, purchaseManager, databaseManager, syncManager,
                connectionListener, true, true, !purchased, fileManager, resultListener);
    }

    final void finishProcessing(int result) {
        processing = false;
        synchronized (processingDialogs) {
            processingDialogs.remove(this);
        }
        // Result 0 means success; any other code is shown as an error, unless the activity is
        // already closing.
        if (result != 0 && !activity.isFinishing()) {
            MGDialogManager.showErrorDialog(activity, result, null);
        }
    }

    /** Only errors end the purchase here; success goes on to the download result. */
    final MGTaskManager$ConnectionNotifyListener connectionListener = new MGTaskManager$ConnectionNotifyListener() {
        @Override
        public boolean onConnectionNotify(int notifyId, int resultCode, String status, List subContents) {
            // A nonzero resultCode ends the purchase on the UI thread, because finishProcessing
            // may show a dialog; code 0 is ignored here.
            if (resultCode != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishProcessing(resultCode);
                    }
                });
            }
            return false;
        }
    };

    /** Once the full version's download has started the look-inside viewer closes. */
    final StoreUtils.StartDownloadResultListener resultListener = new StoreUtils.StartDownloadResultListener() {
        @Override
        public void onDownloadResult(int result, MGOnlineContentsListItem item) {
            // Clears the processing state before closing, so the dialog is no longer listed once
            // the viewer goes; a nonzero result leaves the viewer open under the error dialog.
            finishProcessing(result);
            if (result == 0) {
                requestInterface.onClose();
            }
        }
    };

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public final boolean isProcessing() {
        return processing;
    }

    /**
     * Shows the dialog again if the user had not answered it when the viewer paused.
     */
    public final void resume() {
        // open is true only between show and the user's answer, so a dialog answered by a click is
        // not brought back, and a dialog that is already visible is left alone.
        if (open && !isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 購入ダイアログの操作を受け取るビューア側の窓口。
     */
    public interface RequestInterface {
        /** 閉じただけでビューアは続ける */
        void onCancel();

        /** 別のコンテンツ(製品版)を開く */
        void onRequest(String contentId, Bundle extras);

        /** ビューアを終了する */
        void onClose();
    }
}
