/*
 * Hosts a stack of account-authentication scenes inside one FrameLayout, driven by a scene
 * controller whose class is found by name at startup. onCreate fetches the shared managers from
 * the application; if sync, download or purchase work is still running, it shows a cancelable
 * progress dialog and waits, through an observer and a one-second polling task, until isDataReady
 * holds before building the content view. Scenes then use the protected helpers to push and pop
 * layouts, request the device list and show dialogs. Each helper that opens a dialog first
 * dismisses the current progress and alert dialogs, so the new one replaces them.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.util.AnimationUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Observer;

public class AccountAuthActivity extends CustomActivity {

              /**
               * Package-visible so the device-list executor can send requests through it; set to
               * null in onDestroy.
               */
              AccountAuthConnection   connection;
    /**
     * Last alert-style dialog a helper opened; the next helper dismisses it before putting its own
     * dialog here.
     */
    private   Dialog                  alertDialog         = null;
    /**
     * Current progress dialog, or null once dismissed.
     */
    private   ProgressDialog          progressDialog      = null;
    /**
     * Built reflectively in onCreate; the layout helpers keep the frame's children in step with
     * its scene stack.
     */
    private   AccountAuthSceneController          sceneController     = null;
    /**
     * Root frame whose children are the scene layouts, the topmost child being the visible one.
     * Null until initContentView runs, so the layout helpers only work after content is shown.
     */
    private   FrameLayout contentLayout;
           /**
            * purchaseContentsManager, syncManager and downloadServiceManager are package-visible
            * because the loading observer classes register with them or poll them.
            */
           MGPurchaseContentsManager purchaseContentsManager;
           SyncManager                    syncManager;
           MGDownloadManager  downloadManager;
           MGDownloadServiceManager    downloadServiceManager;
    private   MGAccountManager          accountManager;
    private   NetworkConnection networkConnection;
    /**
     * Created together with the activity, so it is bound to the main thread's looper and every
     * task posted to it runs there, where views may be touched.
     */
    final     Handler                 handler             = new Handler();

    protected final MGAccountManager getAccountManager() {
        return accountManager;
    }

    protected final AccountAuthConnection getConnection() {
        return connection;
    }

    protected final AccountAuthSceneHandler getSceneHandler() {
        // The controller may return null when no scene is current, as onKeyDown checks.
        return sceneController.getCurrentHandler();
    }

    protected final NetworkConnection getNetworkConnection() {
        return networkConnection;
    }

    /**
     * Only the first call builds the frame and starts the controller on the intent; later calls,
     * such as the loading observer's, do nothing.
     */
    final void initContentView() {
        if (contentLayout == null) {
            // create the root layout and start the scene controller on it
            contentLayout = new FrameLayout(this);
            setContentView(contentLayout);
            sceneController.setActivity(this);
            sceneController.handleIntent(getIntent());
        }
    }

    /**
     * True only when none of the four sync types CONTENT, CONTENTSLIST_USER_DEPEND, MAIN_SHELF and
     * DOWNLOAD_CONTENT_ALL is running, the download manager holds no requests and the purchase
     * manager is not busy. Any single busy source keeps the loading wait going.
     */
    final boolean isDataReady() {
        return syncManager.isRunning(SyncConfig$SyncType.CONTENT) == false
            && syncManager.isRunning(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND) == false
            && syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF) == false
            && downloadManager.hasRequests() == false
            && purchaseContentsManager.isBusy() == false
            && syncManager.isRunning(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL) == false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PBApplication app = (PBApplication) getApplication();
        purchaseContentsManager = app.getPurchaseContentsManager();
        syncManager = app.getSyncManager();
        downloadManager = app.getDownloadManager();
        downloadServiceManager = app.getDownloadServiceManager();
        accountManager = app.getAccountManager();
        networkConnection = app.getNetworkConnection();
        connection = new AccountAuthConnection(this, app.getDeviceIdString(),
                app.getAccountManager());
        if (sceneController == null) {
            try {
                // The class name is the package name followed by a suffix read from a string
                // resource, created through its accessible no-argument constructor; a class of
                // another type fails the cast with ClassCastException.
                sceneController = (AccountAuthSceneController) Class
                    .forName(
                            getPackageName()
                                    + getResources().getString(
                                            2131231636))
                    .newInstance();
            } catch (ClassNotFoundException e) {
                Log.w("PUBLIS", "AccountAuthActivity :" + e.getClass().getName()
                    + ":" + (e.getMessage() != null ? e.getMessage() : ""));
                e.printStackTrace();
            } catch (InstantiationException e) {
                Log.w("PUBLIS", "AccountAuthActivity :" + e.getClass().getName()
                    + ":" + (e.getMessage() != null ? e.getMessage() : ""));
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.w("PUBLIS", "AccountAuthActivity :" + e.getClass().getName()
                    + ":" + (e.getMessage() != null ? e.getMessage() : ""));
                e.printStackTrace();
            } finally {
                // Runs after any of the three caught failures, which were only logged, and turns a
                // missing controller into a RuntimeException, so onCreate never proceeds without
                // one.
                if (sceneController == null) {
                    throw new RuntimeException("AccountAuthActivity :failed to create instance of mController.");
                }
            }
        }

        // isDataValid is fixed at true here, so readiness alone decides whether content shows at
        // once.
        boolean isDataValid = true;

        boolean showContent = isDataValid;
        if (isDataValid == true) {
            if (!isDataReady()) {
                // Not ready: one observer listens to all three managers while a cancelable
                // progress dialog waits, and cancelling that dialog unregisters the observer and
                // finishes the activity.
                final Observer observer = new AccountAuthActivity$2(this);
                showContent = false;
                syncManager.addSyncObserver(observer);
                purchaseContentsManager.addObserver(observer);
                downloadServiceManager.addObserver(observer);
                showProgressDialog(getString(2131231637), new AccountAuthActivity$3(this, observer), true);

                // This posted check ends the wait even if no manager ever sends a notification,
                // because it leads to a scheduled readiness poll.
                handler.post(new AccountAuthActivity$4(this, observer));
            }
        }

        // showContent is still true only when the data was ready; otherwise the observer's
        // show-content task builds the view later.
        if (showContent) {
            initContentView();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses both dialogs before the window goes away and drops the connection and account
        // manager references.
        super.onDestroy();
        dismissAlertDialog();
        dismissProgressDialog();
        connection = null;
        accountManager = null;
    }

    /**
     * Back goes to the current scene first; if the scene doesn't consume it, the scene is popped
     * and the key is swallowed while any scenes remain. With no current scene, or once the last
     * scene is popped, the key falls through to the base activity's handling, and so does every
     * other key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // get current scene
            AccountAuthSceneHandler scene = sceneController.getCurrentHandler();
            if (scene != null) {
                if (scene.onKeyEvent(event)) {
                    return true;
                }

                scene.pop();
                if (sceneController.getSceneCount() > 0)
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a date dialog set to date, which must be non-null because Calendar.setTime reads it; a
     * non-null, non-empty message becomes a custom title view.
     */
    protected final void showDatePicker(String message, Date date,
            DatePickerDialog.OnDateSetListener listener) {
        dismissProgressDialog();
        dismissAlertDialog();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes through
        // unchanged: March gives 2.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, listener, year, month, day);

        if (message != null && !message.equals("")) {
            View v = getLayoutInflater().inflate(2130903065, null);
            TextView tv = (TextView)v.findViewById(R.id.comm_alert_dialog_title_textView);
            tv.setText(message);
            dialog.setCustomTitle(v);
        }
        // Registered with the dialog manager and kept as alertDialog, so the next helper call
        // dismisses it.
        MGDialogManager.registerDialog(dialog, this);
        dialog.show();
        alertDialog = dialog;
    }

    protected final void showChoiceDialog(String title, CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cancelListener
    ) {
        dismissProgressDialog();
        dismissAlertDialog();
        // Single-choice list with checkedItem pre-selected; the button label comes from a string
        // resource.
        alertDialog = MGDialogManager.showSingleChoiceDialog(this, title, items, checkedItem, getString(2131230821), clickListener, cancelListener);
    }

    /**
     * Each call creates a fresh executor and sends its request at once; callers observe the
     * returned executor, which also replays a result that arrived before they subscribed.
     */
    protected final AccountAuthActivity$DeviceListAsyncTaskExecutor requestDeviceList(String email, String password) {
        return new AccountAuthActivity$DeviceListAsyncTaskExecutor(this).request(email, password);
    }

    @Override
    public final void backToRoot() {
        // do nothing.
    }

    /**
     * Null and empty text both show the same error and return false, while whitespace-only text
     * passes: a single space returns true.
     */
    protected final boolean isNonEmptyWithAlert(String text) {
        if (text == null) {
            showErrorById(2131231619, null);
            return false;
        }
        if (text.length() == 0) {
            showErrorById(2131231619, null);
            return false;
        }

        return true;
    }

    /**
     * Same check as isNonEmptyWithAlert, but it shows a different message resource.
     */
    protected final boolean isNonEmptyWithNotice(String text) {
        if (text == null) {
            showErrorById(2131231621, null);
            return false;
        }
        if (text.length() == 0) {
            showErrorById(2131231621, null);
            return false;
        }

        return true;
    }

    /**
     * Resolves the string resource and shows it as an error; the listener may be null.
     */
    protected final void showErrorById(int id, MGDialogManager.SingleBtnAlertDlgListenerWithCancel errCheckListner) {
        showErrorMessage(getResources().getString(id),errCheckListner);
    }

    /**
     * The listener, which has both onClick and onCancel, is handed to the dialog manager
     * unchanged.
     */
    protected final void showErrorMessage(String message, MGDialogManager.SingleBtnAlertDlgListenerWithCancel errCheckListnerWC) {
        dismissProgressDialog();
        dismissAlertDialog();
        alertDialog = MGDialogManager.showSingleButtonDialogWithCancel(this, message, getResources().getString(2131231582), true, errCheckListnerWC);
    }

    /**
     * The title is put inside the message body, joined by a newline, rather than set as a dialog
     * title.
     */
    protected final void showErrorWithTitle(String message, MGDialogManager.SingleBtnAlertDlgListenerWithCancel errCheckListner) {
        String title = getString(2131231634);
        dismissProgressDialog();
        dismissAlertDialog();
        alertDialog = MGDialogManager.showSingleButtonDialogWithCancel(this, title + "\n" + message, getString(2131231582), true, errCheckListner);
    }

    /**
     * Shows on the given context, which need not be this activity, yet still records the dialog as
     * alertDialog.
     */
    protected final void showSingleButtonAlert(Context context, String title, String message,
            MGDialogManager.SingleBtnAlertDlgListener singleBtnAlertDlgListener) {
        dismissProgressDialog();
        dismissAlertDialog();
        alertDialog = MGDialogManager.showSingleButtonDialog(context, title, message, singleBtnAlertDlgListener);
    }

    /**
     * -999 opens no dialog and calls the listener's onClick directly, so the caller's follow-up
     * runs as if the user had acknowledged; a null listener makes it a no-op. -24 and -17 get
     * dedicated dialogs after dismissing the current ones, four other codes pick specific
     * messages, and anything else, such as -1, falls to the generic message.
     */
    protected final void showErrorByCode(int errCode, MGDialogManager.SingleBtnAlertDlgListenerWithCancel errCheckListner) {
        switch (errCode) {
        case -999:
            if (errCheckListner != null) {
                errCheckListner.onClick();
            }
            break;
        case -113:
            showErrorById(2131231625, errCheckListner);
            break;
        case -112:
            showErrorById(2131231624, errCheckListner);
            break;
        case -104:
            showErrorById(2131231535, errCheckListner);
            break;
        case -103:
            showErrorById(2131231623, errCheckListner);
            break;
        case -24:
            dismissProgressDialog();
            dismissAlertDialog();
            alertDialog = MGDialogManager.showMaintenanceModeDialog(this, errCheckListner);
            break;
        case -17:
            dismissProgressDialog();
            dismissAlertDialog();
            alertDialog = MGDialogManager.showMarketDialog(this, errCheckListner);
            break;
        default:
            showErrorById(2131231630, errCheckListner);
            break;
        }
    }

    /**
     * Non-cancelable and without a cancel listener, so only dismissProgressDialog or another
     * dialog helper takes it down.
     */
    public final void showProgress(String message) {
        showProgressDialog(message, null, false);
    }

    /**
     * Replaces any open dialogs; cancelable decides whether back can close it and fire
     * cancelListener, which may be null.
     */
    private void showProgressDialog(String message, DialogInterface.OnCancelListener cancelListener,
        boolean cancelable) {
        dismissAlertDialog();
        dismissProgressDialog();

        progressDialog = MGDialogManager.createProgressDialog(this);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    /**
     * A null view is ignored; otherwise the soft keyboard tied to that view's window is hidden.
     */
    protected final void hideKeyboard(View aView) {
        if (aView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(aView.getWindowToken(), 0); // キー非表示
        }
    }

    /**
     * Clearing the field even when nothing was showing makes repeat calls no-ops and lets
     * showProgressDialog start fresh.
     */
    protected final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Null-safe; resets the view's animation, raises it above its siblings and makes it visible.
     */
    private static void showView(View view) {
        if (view != null) {
            AnimationUtils.resetAnimation(view);
            view.bringToFront();
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the view from the frame outright, so a popped scene's layout is discarded rather
     * than kept for later.
     */
    private void hideView(View view) {
        if (view != null) {
            AnimationUtils.resetAnimation(view);
            contentLayout.removeView(view);
        }
    }

    protected final void pushScene(Class<?> originClass, Object newState) {
        // Delegates entirely to the controller; no layout is added here.
        sceneController.startScene(originClass, newState);
    }

    /**
     * Pops the top scene layout and returns true when the controller has no scenes left. Depth
     * above one removes the top layout and reveals the one beneath without popping the controller;
     * depth one does the same and also pops the controller; depth zero pops the controller only.
     * For example, 3 layouts at depth 2 remove child 2 and show child 1.
     */
    protected final boolean popScene() {
        View from = null;
        View to = null;
        boolean activityFinish;

        // Scene :レイアウトの対応は--- 1対1の対応
        int layoutCount = contentLayout.getChildCount();
        int sceneCount = sceneController.getCurrentHandler().getDepth();

        boolean remainPopScene = false;

        if (sceneCount > 1) {
            //取得top Scene layout
            from = contentLayout.getChildAt(layoutCount - 1);
            //取得top Scene layoutの下、background Scene layout
            to = contentLayout.getChildAt(layoutCount - 2);
        //only top Scene layout
        } else if (sceneCount == 1) {
            //取得top Scene layout
            from = contentLayout.getChildAt(layoutCount - 1);

            // A lone layout has nothing beneath it, so to stays null and showView skips it.
            if (layoutCount > 1) {
                //取得top Scene layoutの下、background Scene layout
                to = contentLayout.getChildAt(layoutCount - 2);
            }
            remainPopScene = true;
        } else if (sceneCount == 0) {
            remainPopScene = true;
        }

        hideView(from);
        showView(to);

        if (remainPopScene) {
            sceneController.popScene();
        }
        // 残ってるScene 0
        activityFinish = sceneController.getSceneCount() == 0;

        return activityFinish;
    }

    /**
     * Removes up to depth layouts from the top, never more than exist, then reveals the remaining
     * top layout and pops the controller once. For example, 4 layouts at depth 3 remove children
     * 3, 2 and 1 and show child 0; the indices stay valid because each removal takes the current
     * top.
     */
    protected final boolean popAllScenes() {
        boolean activityFinish = false;

        // Scene :レイアウトの対応は--- 1対1の対応
        int layoutCount = contentLayout.getChildCount();
        int sceneCount = sceneController.getCurrentHandler().getDepth();

        // 全てleave処理
        for (int i = 0; i < sceneCount; i++) {
            if (i < layoutCount) {
                View from = contentLayout.getChildAt(layoutCount - 1 - i);
                hideView(from);
            }
        }

        // top Scene layoutに合わせ
        int remainLayout = contentLayout.getChildCount();
        if (remainLayout > 0) {
            View to = contentLayout.getChildAt(remainLayout - 1);
            showView(to);
        }

        sceneController.popScene();

        // 残ってるScene 0ならActivity終了
        activityFinish = sceneController.getSceneCount() == 0;

        return activityFinish;
    }

    /**
     * Null when the frame is empty, since getChildAt returns null for index -1.
     */
    protected final View getTopLayout() {
        return contentLayout.getChildAt(contentLayout.getChildCount() - 1);
    }

    /**
     * Inflates layoutId, stacks it full-size on top of the frame and transitions from the previous
     * top view when there is one; returns the new view, or null if inflation gave none.
     */
    protected final View addLayout(int layoutId) {
        View retView = null;
        final View view;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ((view = inflater.inflate(layoutId, null)) != null) {
            View toView = null;
            if (contentLayout.getChildCount() >= 0) {
                // current top layout
                toView = contentLayout.getChildAt(contentLayout.getChildCount() - 1);
            }
            // layoutに追加
            contentLayout.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

            if (toView != null) {
                AnimationUtils.transitionViews(toView, view);
            }

            retView = view;
        }
        return retView;
    }

    protected final void showTwinButtonAlert(Context context, String title, String message,
            String okText,MGDialogManager.TwinBtnAlertDlgListenerWithCancel twinBtnAlertDlgListenerWithCancel ){
        // Passes true for the checkbox flag.
        showTwinButtonAlertWithFlag(context, title, message, okText, true, twinBtnAlertDlgListenerWithCancel);
    }

    protected final void showTwinButtonAlertWithFlag(Context context, String title, String message,
    String okText, boolean saveCheckBoxWithCheck,
            MGDialogManager.TwinBtnAlertDlgListenerWithCancel twinBtnAlertDlgListenerWithCancel) {
        dismissProgressDialog();
        dismissAlertDialog();
        alertDialog = MGDialogManager.showTwinButtonDialogFull(context, title, message,okText,
                true,saveCheckBoxWithCheck,twinBtnAlertDlgListenerWithCancel);
    }

}
