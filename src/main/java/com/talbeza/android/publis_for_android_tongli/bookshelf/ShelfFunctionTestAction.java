/*
 * Menu action that runs a two-stage check of bookshelf sync. It initializes a new BookShelfSync
 * and runs its function test, and when that test reports back it runs a full sync, showing toasts
 * at the start, between the stages and at the end. Each listener callback moves its work onto the
 * UI thread with runOnUiThread, and each later step is skipped once the activity is finishing. The
 * method itself returns right after starting the test.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.sync.contents.SyncTargetContents.SyncListener;
import com.talbeza.android.publis_for_android_tongli.sync.contents.SyncTargetContents.SyncListener.Result;
import com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf.BookShelfSync;
import com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf.BookShelfSync$SyncFunctionTestListener;

/**
 * Action for function test
 */
class ShelfFunctionTestAction implements MenuData$OnActionListener {
    ShelfFunctionTestAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        Toast.makeText(activity, "ファンクションテストを開始します", Toast.LENGTH_LONG).show();
        PBApplication app = (PBApplication) activity.getApplication();
        MGAccountManager accountManager = app.getAccountManager();
        // Declared final so the nested listeners can reuse the same instance for the second stage.
        final BookShelfSync sync = new BookShelfSync();
        app.getDownloadManager();
        app.getDownloadServiceManager();
        sync.initialize(
                activity.purchaseManager,
                activity.databaseManager,
                accountManager,
                activity.syncManager,
                app.getDeviceIdString(),
                "MV55",
                "1.2.0");
        sync.runSyncFunctionTest(new BookShelfSync$SyncFunctionTestListener() {
            @Override
            public void onTestResult() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SYNC progress is hidden before the finishing check, so it is cleared
                        // even when the second stage is skipped.
                        ShelfActivity.hideProgress(activity, ShelfActivity$ProgressType.SYNC);
                        if (activity.isFinishing()) {
                            return;
                        }
                        Toast.makeText(activity, "ファンクションテストが完了しました。\n総合テストを開始します。pushおよびpullを実行します。", Toast.LENGTH_LONG).show();
                        // The full sync is started only from this callback, so it always follows
                        // the function test.
                        sync.sync(new SyncListener() {
                            @Override
                            public void onSyncResult(final Result ret, final MGConnectionManager$MGResponse r) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity.isFinishing()) {
                                            return;
                                        }
                                        StringBuilder b = new StringBuilder();
                                        b.append("総合テストが完了しました");
                                        b.append(" ret=");
                                        b.append(ret);
                                        // The response r is read only for RESULT_NG_WITH_NETWORK.
                                        // For example, that result appends " code=" and "
                                        // httpResCode=" with r.resultCode and r.httpStatus after
                                        // ret's string form, while any other result shows ret
                                        // alone.
                                        if (ret == Result.RESULT_NG_WITH_NETWORK) {
                                            b.append(" code=");
                                            b.append(r.resultCode);
                                            b.append(" httpResCode=");
                                            b.append(r.httpStatus);
                                        }
                                        Toast.makeText(activity, b.toString(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        
        // Runs before either stage finishes, so the menu closes while the test is still in
        // progress.
        ShelfActivity.setMenuMode(activity, 0);
        return true;
    }
    private final ShelfActivity activity;
}
