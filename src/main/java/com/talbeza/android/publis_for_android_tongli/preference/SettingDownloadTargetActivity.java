/*
 * Lists the storage locations a download may be saved to and stores the one the user taps. If
 * downloads are still queued, onCreate shows a progress dialog and cancels them all. It then
 * waits, through an Observer on the download service manager and delayed checks on handler4, until
 * the download manager has no requests, and then checks the stored target. onResume registers a
 * storage broadcast receiver that refreshes the rows. The isResumed flag and the dialog field keep
 * the storage error dialog from opening while paused or twice.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager$StorageUpdateResult;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.common.StorageType;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SettingDownloadTargetActivity extends CustomActivity {
    PublisPreferenceManager preferenceManager = null;
    MGDownloadManager       downloadManager;
    MGDownloadServiceManager downloadServiceManager;

    private ListView                      listView             = null;
    
    SettingDownloadTargetActivity$DownloadTargetItemListAdapter adapter;
    
    // ストレージの状態変化を受けてリストを再表示するためのレシーバ
    private BroadcastReceiver             receiver             = null;
    
    /**
     * Handler created with the activity on the main thread, so every cancel and check runnable
     * posted to it runs on the UI thread.
     */
    final Handler                         handler4             = new Handler();
    
    // 進捗ダイアログを表示するダイアログマネージャ
    MGDialogManager                   dialogManager;
    
    // 設定中の保存先が存在しない旨のエラーダイアログ
    AlertDialog                           dialog               = null;
    
    /**
     * Set true in onResume and false in onPause. showStorageErrorDialog returns early while it is
     * false.
     */
    private boolean isResumed = false;

    /**
     * Only the id equal to R.integer.storage_id_default is recognised and gives DEFAULT. Every
     * other id throws IllegalStateException, which also propagates out of
     * DownloadTargetItem.isAvailable and showStorageErrorDialog.
     */
    final StorageType convertDownloadTargetToStorageType2(int targetId) {
        int allTargetId = getResources().getInteger(R.integer.storage_id_default);
        if (targetId == allTargetId) {
            return StorageType.DEFAULT;
        } else {
            throw new IllegalStateException(
                    "convertDownloadTargetToStorageType() target is invalid");
        }
    }

    /**
     * The DEFAULT label comes from string resource 2131230994, and any other type throws.
     */
    private String convertStorageTypeToMenuItemWording(StorageType storageType) {
        switch (storageType) {
            case DEFAULT:
                return getString(2131230994);
            default:
                throw new IllegalStateException(
                        "convertStorageTypeToMenuItemWording() storageType is invalid");
        }
    }

    /**
     * Inverse of convertDownloadTargetToStorageType2 for DEFAULT. The two must stay in step, or
     * isAvailable throws for ids this method produces.
     */
    private int convertStorageTypeToDownloadTarget(StorageType storageType) {
        switch (storageType) {
            case DEFAULT:
                return getResources().getInteger(R.integer.storage_id_default);
            default:
                throw new IllegalStateException(
                        "convertStorageTypeToDownloadTarget() storageType is invalid");
        }
    }

    /**
     * 保存先をで選択できるドライブがない旨のダイアログを表示する
     */
    final void showStorageErrorDialog() {
        if (!isResumed || (dialog != null && dialog.isShowing())) {
            // このActivityがresumeになっていないか、既にダイアログを表示中なら何もしない
            return;
        }
        
        // The stored target id is read on every call, so a change saved since the last check is
        // seen.
        int targetId = (Integer)preferenceManager.getPreferenceValue(2131231394);
        StorageType targetStorage = convertDownloadTargetToStorageType2(targetId);
        List<StorageType> storageList = Arrays.asList(MGFileManager.getAllStorageTypes());
        if(!storageList.contains(targetStorage)) {
            // 設定中の保存先が利用できない場合はエラーダイアログを表示する
            dialog = MGDialogManager.showSingleButtonDialogWithCancel(
                    SettingDownloadTargetActivity.this, getString(R.string.Error) + "\n"
                    + getString(R.string.ERROR_DOWNLOAD_NONE_STORAGE), getString(R.string.ok), false, null);
            // Clearing the field on dismiss lets the guard above allow the dialog again later.
            // onPause also dismisses and clears it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SettingDownloadTargetActivity.this.dialog = null;
                }
            });
        }
    }

    /**
     * ダウンロードリクエストが何も存在しないか否かを返す
     */
    final boolean isDownloadIdle() {
        return ! downloadManager.hasRequests();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference and download managers are set before the list is built, because item rows
        // read the stored target through preferenceManager.
        preferenceManager = PublisPreferenceManager.getInstance();
        PBApplication app = (PBApplication) getApplication();
        downloadManager = app.getDownloadManager();
        downloadServiceManager = app.getDownloadServiceManager();
        dialogManager = new MGDialogManager(this);
        
        setContentView(R.layout.setting_list);
        TextView title = (TextView) findViewById(android.R.id.title);
        title.setText(getString(R.string.TITLE_SETTING_DOWNLOAD_TARGET));
        
        //   表示するメニューアイテムリストの作成
        StorageType[] storageTypes = MGFileManager.getStorageTypes();
        adapter = new SettingDownloadTargetActivity$DownloadTargetItemListAdapter(this);
        // One row per type from MGFileManager.getStorageTypes(). Each type must be one that both
        // convert methods accept, or onCreate throws.
        for (StorageType storageType : storageTypes) {
            String menuItemWording = convertStorageTypeToMenuItemWording(storageType);
            int     storageId = convertStorageTypeToDownloadTarget(storageType);
            SettingDownloadTargetActivity$DownloadTargetItem item = new SettingDownloadTargetActivity$DownloadTargetItem(
                    this, getApplicationContext(), menuItemWording, storageId);
            adapter.addItem(item);
        }
        
        listView = (ListView) findViewById(R.id.setting_list_content);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                SettingDownloadTargetActivity$DownloadTargetItem item = (SettingDownloadTargetActivity$DownloadTargetItem) ((ListView) parent).getItemAtPosition(position);
                int defaultTargetId = (Integer)preferenceManager.getPreferenceValue(2131231394);
                // Tapping the target that is already stored just closes the screen, without saving
                // or showing the toast.
                if(defaultTargetId == item.getTargetId()) {
                    finish();
                    return;
                }
                // プリファレンスの保存先設定の更新
                preferenceManager.setPreferenceValue(2131231394, item.getTargetId());
                // Persists the id set just above before the confirmation toast and finish.
                preferenceManager.savePreferences();
                Toast.makeText(getApplicationContext(), R.string.DOWNLOADTARGET_CHANGE_MESSAGE1, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // With no queued requests, the cancel-and-wait flow below is skipped, and onResume
        // performs the error dialog check.
        if (isDownloadIdle()) {
            // ダウンロード中のものがなければここで終了
            return;
        }
        
        // 以下、ダウンロードが残っている場合の処理
        // 進捗ダイアログ表示しつつ、ダウンロードを全てキャンセルして、リクエストが無くなった時点で次の処理へ移る
        final Observer observer = new Observer() {
            // ダウンロードリクエスト情報がすべて削除された時点でオブザーバを外し、ダイアログを削除して次の処理へ移る
            final Runnable finishRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs once the queue is empty: it closes the progress dialog and, unless the
                    // activity is finishing, checks whether the stored target is still available.
                    dialogManager.dismissProgress();
                    if (!isFinishing()) {
                        showStorageErrorDialog();
                    }
                }
            };
            
            private final Runnable checkRunnable = new Runnable() {
                @Override
                public void run() {
                    // キャンセルしてみる
                    downloadManager.cancelAll();
                    // cancelAll is repeated on each check because requests may remain after an
                    // earlier cancel. Observing stops only when hasRequests() is false.
                    if (isDownloadIdle()) {
                        finishObserving();
                    }
                }
            };
            
            // Debounces checks: each call drops any pending check and reschedules it 500 ms later.
            // For example, five notifications within 100 ms yield one check about 500 ms after the
            // last of them.
            void postCheck() {
                handler4.removeCallbacks(checkRunnable);
                handler4.postDelayed(checkRunnable, 500);
            }
            
            // Removes the observer first so later notifications cannot schedule more checks, then
            // posts finishRunnable, dropping any pending copy so it runs once.
            void finishObserving() {
                downloadServiceManager.deleteObserver(this);
                handler4.removeCallbacks(finishRunnable);
                handler4.post(finishRunnable);
            }
            
            // Only downloading-observer notifications whose type is not DOWNLOADED are ignored.
            // Every other notification, including null data, schedules a check.
            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof ObserverNotificationInfo
                        && ((ObserverNotificationInfo)data).type == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
                    if (((ObserverNotificationInfo)data).downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                        //   ダウンロード完了の通知を受けたら確認を予約する
                        postCheck();
                    }
                } else {
                    // その他の通知の場合も確認を予約する
                    postCheck();
                }
            }
        };
        // The observer is attached before any cancel so that notifications caused by the cancel
        // are not missed.
        downloadServiceManager.addObserver(observer);
        dialogManager.showProgress(null, getString(R.string.LIBRARY_SETTING_STORAGE_UPDATE), false);
        // cancelAll runs on a later loop turn. A further posted update(null, null) then forces a
        // first check even if the service sends no notification.
        handler4.post(new Runnable() {
            public void run() {
                // キャンセルして反応確認
                downloadManager.cancelAll();
                handler4.post(new Runnable(){
                    public void run() {
                        observer.update(null, null);
                    }});
            }});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog in case the activity is destroyed before finishRunnable has
        // run.
        dialogManager.dismissProgress();
    }

    /**
     * ストレージ更新中はキャンセルできない
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the file manager reports STORAGE_SELECTING, Back is consumed with an error
                // toast and false is returned. Otherwise the default handling applies.
                if (((PBApplication) getApplication()).getFileManager().getStorageStatus()
                        != MGFileManager$StorageUpdateResult.STORAGE_SELECTING) {
                    // ストレージ設定中でなければ通常の処理
                    retVal = super.onKeyDown(keyCode, event);
                } else {
                    // ストレージ中はキャンセルキーを無視
                    Toast.makeText(getApplicationContext(), R.string.Error, Toast.LENGTH_SHORT).show();
                    retVal = false;
                }
                break;
            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }
        
        return retVal;
    }

    @Override
    public void onPause() {
        // Cleared first so showStorageErrorDialog does nothing until the next resume.
        isResumed = false;
        //   表示中のダイアログは閉じておく
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onPause();
        // A new receiver is created on each resume, so it is unregistered and dropped here to pair
        // each registerReceiver with one unregister.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        ((PBApplication) getApplication()).getFileManager().applyStorageSetting(false);
    }
    
    @Override
    public void onResume() {
        // Set before anything else so the error dialog check at the end of this method is allowed
        // to run.
        isResumed = true;
        ((PBApplication) getApplication()).getFileManager().applyStorageSetting(true);
        super.onResume();
        
        // Redraws rows so availability and the current-target icon reflect any storage change made
        // while paused.
        adapter.notifyDataSetChanged();
        
        //   ストレージの状態が変わったらリストを再表示する
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adapter.notifyDataSetChanged();
            }
        };
        registerReceiver(receiver, MGFileManager.getStorageEventFilter());
        
        //   ダウンロード中のものがなければ、保存先のエラーダイアログ表示を確認する
        if (isDownloadIdle()) {
            // While downloads are still being cancelled, this check is left to finishRunnable
            // instead.
            showStorageErrorDialog();
        }
    }
}
