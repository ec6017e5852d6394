/*
 * Deletes a list of downloaded contents on a background thread while a horizontal progress dialog
 * counts them. onPreExecute sizes the dialog to the number of IDs and flags each listed item as
 * deleting so the bookshelf ignores presses on it. doInBackground deletes the IDs one at a time
 * through MGPurchaseContentsManager and publishes progress after each success. onPostExecute
 * clears the flags, dismisses the dialog and nulls the context, manager and message, so an
 * instance cannot run twice.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager$DeleteDownloadContentsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * コンテンツの削除とそれに伴うプログレス表示を行うタスク
 */
public class ContentsDeleteTaskBase extends AsyncTask<Void, Void, Boolean> {

    /** Context */
    private Context context = null;
    /** MGPurchaseContentsManager */
    private MGPurchaseContentsManager pManager = null;
    /** コンテンツ削除処理進捗表示立ち上がり */
    private ProgressDialog progressDialog = null;
    /** プログレスバーの進捗数を保持 */
    private int progressCount = 0;

    /** コンテンツID一覧 */
    private final List contentIds;
    /** 表示メッセージ */
    private String message;

    /**
     * コンストラクタ
     * @param context                 チャネルと結びついたContext
     * @param purchaseContentsManager チャネルと結びついたMGPurchaseContentsManager
     * @param contentsItems           対象となるコンテンツ一覧
     * @param msg                     表示メッセージ
     */
    public ContentsDeleteTaskBase(Context context, MGPurchaseContentsManager purchaseContentsManager, List contentsItems, String msg) {
        // The copy keeps later changes to the caller's list from altering what is deleted or the
        // dialog's maximum; each element must be a String contents ID.
        contentIds = Collections.unmodifiableList(new ArrayList(contentsItems));
        this.context = context;
        this.message = msg;
        this.pManager = purchaseContentsManager;
    }

    /**
     * 対象コンテンツの削除を行う。
     *
     * @return 全コンテンツの削除に成功した場合 true を返す。
     *         また、長時間の応答がない場合は、強制的に処理を終了させ false を返す。
     */
    private Boolean deleteContents() {
        // A true return from deleteDownloadContents counts as done, while false waits up to 150
        // seconds for onDeleteComplete and then i-- retries the same ID; a timeout or interrupt
        // returns false and leaves the remaining IDs untouched.
        for (int i = 0; i < contentIds.size(); i++) {
            final String cid = (String)contentIds.get(i);
            // A new latch is made for each attempt, so a retry never sees a latch already counted
            // down.
            final CountDownLatch latch = new CountDownLatch(1);
            MGPurchaseContentsManager$DeleteDownloadContentsListener listener = new MGPurchaseContentsManager$DeleteDownloadContentsListener() {
                @Override
                public final void onDeleteComplete() {
                    latch.countDown();
                }
            };
            if (pManager.deleteDownloadContents(cid , listener)) {
                publishProgress((Void)null);
            } else {
                boolean completed = false;
                try {
                    completed = latch.await(150, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt leaves completed false, so the task ends with false.
                    e.printStackTrace();
                }
                if (!completed) {
                    return false;
                } else {
                    i--;
                }
            }
        }

        return true;
    }

    /**
     * コンテンツ削除完了
     */
    public void finishDeletion(Boolean trueLake) {
        // Flags are cleared for every listed ID, including any that deletion never reached after a
        // failure.
        for (String cid : (List<String> )contentIds) {
            final MGOnlineContentsListItem contentsItem = MGContentsManager.getOnlineContentsItem(cid);
            if (contentsItem != null) {
                contentsItem.setDeleting(false);
            }
        }

        // プログレスダイアログを終了
        progressDialog.dismiss();

        // These fields are nulled after the dialog is dismissed, so the finished task holds no
        // reference to the caller's Context.
        context = null;
        pManager = null;
        message = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return deleteContents();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishDeletion(result);
    }

    @Override
    protected void onPreExecute() {
        // 進捗処理を初期化
        progressDialog = MGDialogManager.createProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        // The maximum equals the ID count, and each successful deletion adds one through
        // onProgressUpdate.
        progressDialog.setMax(contentIds.size());
        progressDialog.setProgress(0);
        progressDialog.show();

        // 本棚UI上で対象コンテンツを押下不可状態へ遷移
        for (String cid : (List<String>)contentIds) {
            final MGOnlineContentsListItem contentsItem = MGContentsManager.getOnlineContentsItem(cid);
            if (contentsItem != null) {
                contentsItem.setDeleting(true);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // 進捗数をプログレスバーに設定
        progressCount++;
        // progressCount only grows on the UI thread, once per successful deletion.
        progressDialog.setProgress(progressCount);
    }

}
