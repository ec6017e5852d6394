/*
 * Builds and shows the app's Android dialogs from static helpers: single-button, two-button, coded
 * error, maintenance, market redirect and single-choice dialogs. Each instance also owns one
 * progress dialog. Dialogs built here are passed to registerDialog, which records the showing
 * Context's hash in a weak map so that dismissDialogsForContext can later close that Context's
 * dialogs. Cancelable single- and two-button dialogs also go into cancelableDialogs, so that
 * cancelCancelableDialogs can cancel them together. The market and maintenance dialogs are kept
 * single by static WeakReferences: a request made while one is up only adds its listener to a
 * shared list, and the OK or cancel handler clears the reference, then runs and empties that list.
 * Most builders route key events through shouldConsumeKey.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Only context and progressDialog belong to an instance; every other field is static, so all
 * callers share it. None of the static lists or maps is synchronized.
 */
public class MGDialogManager {
    private static long lastDialogTime = 0;

    /** 表示中のマーケット誘導ダイアログを保持するWeakReference。 */
    static WeakReference singleBtnDialogRef = new WeakReference<Object>(null);

    /** 表示中のメンテナンスダイアログを保持するWeakReference。 */
    static WeakReference maintenanceDialogRef = new WeakReference<Object>(null);

    /**
     * マーケット誘導ダイアログのOK時に呼び出すリスナー一覧。<br>
     * 全ての保持Listenerが呼び出されたのちclear()すること。
     */
    final static ArrayList<SingleBtnAlertDlgListener> singleBtnListeners = new ArrayList<SingleBtnAlertDlgListener>();

    /** メンテナンスダイアログのOK時に呼び出すリスナー一覧 */
    final static ArrayList<SingleBtnAlertDlgListener> maintenanceListeners = new ArrayList<SingleBtnAlertDlgListener>();

    /**
     * キャンセル可能なAlertDialogの一覧。<br>
     * cancelCancelableDialogs()でまとめてキャンセルされる。
     */
    final static Map cancelableDialogs = new WeakHashMap();

    /** ダイアログと、そのダイアログを表示したContextのハッシュ値の対応 */
    private static final Map dialogContextHashes = new WeakHashMap();

    /** インスタンスのContext */
    private final Context context;

    /** プログレスダイアログのインスタンス */
    private ProgressDialog progressDialog = null;

    /**
     * MGDialogManagerのコンストラクタ
     *
     * @param context 設定するcontext
     */
    public MGDialogManager(Context context) {
        this.context = context;
    }

    /** OKボタンのみのダイアログ用リスナー。 */
    public interface SingleBtnAlertDlgListener {
        /**
         * OKボタン押下時に呼び出される。
         */
        public void onClick();
    }

    /** OK、NGの2ボタンダイアログ用リスナー。 */
    public interface TwinBtnAlertDlgListener {
        /**
         * @param isOk OKボタンならtrue、NGボタンならfalse。
         */
        public void onResult(boolean isOk);
    }

    /** 言語選択ダイアログ用リスナー。 */
    interface SelectLanguageDlgListener {
        /** 一覧中の言語を選択した場合に呼び出されるメソッド。languageIndex は選択された言語の番号。 */
        void onLanguageSelected(int languageIndex);

        /** 一覧外の項目を選択した場合に呼び出されるメソッド */
        void onDefaultSelected();
    }

    /** 本の操作選択ダイアログ用リスナー。 */
    interface SelectBookEditDlgListener {
        /** 購入済みのアイテムで最初の項目が選択された場合に呼ばれる。 */
        void onPurchasedFirst();

        /** 購入済みのアイテムで2番目の項目が選択された場合に呼ばれる。 */
        void onPurchasedSecond();

        /** ダウンロード済みまたは無料のアイテムで最初の項目が選択された場合に呼ばれる。 */
        void onFirstDownloadedOrFree();

        /** ダウンロード済みでも無料でもないアイテムで最初の項目が選択された場合に呼ばれる。 */
        void onFirstNeitherDownloadedNorFree();

        /** その他の項目が選択された場合に呼ばれる。 */
        void onOtherChoice();
    }

    /**
     * OK、NGの2ボタンダイアログ用リスナー。<br>
     * キャンセル時の処理を別に持つ。
     */
    public interface TwinBtnAlertDlgListenerWithCancel {
        /**
         * @param isOk OKボタンならtrue、NGボタンならfalse。キャンセルの場合はonCancel()が呼ばれる。
         */
        public void onResult(boolean isOk);

        /**
         * ダイアログがキャンセルされた場合に呼び出される。
         */
        public void onCancel();
    }

    /**
     * OKボタンのみのダイアログ用リスナー。<br>
     * キャンセル時の処理を別に持つ。
     */
    public interface SingleBtnAlertDlgListenerWithCancel extends MGDialogManager.SingleBtnAlertDlgListener {
        /**
         * ダイアログがキャンセルされた場合に呼び出される。
         */
        public void onCancel();
    }

    /**
     * 通信エラーダイアログ用リスナー。
     */
    interface SingleBtnAlertDlgListenerForDLConnectionErrorDlg extends SingleBtnAlertDlgListener {
        /**
         * ダイアログを表示できなかった場合に呼び出される。
         */
        public void onCancel();
    }

    /**
     * エラーコードに応じたダイアログを表示する。
     */
    public static AlertDialog showErrorDialog(Context context, int errorCode,
                                              SingleBtnAlertDlgListener listener) {
        // Code 0 shows nothing and returns null. Codes -17 and -24 hand off to the market and
        // maintenance dialogs, which may return a dialog that is already showing. Any other code
        // gets a coded single-button dialog, e.g. -14 shows its message followed by (-14).
        AlertDialog dialog;
        if (0 == errorCode) {
            dialog = null;

        } else if (-17 == errorCode) {
            dialog = showMarketDialog(context, listener);

        } else if (-24 == errorCode) {
            dialog = showMaintenanceModeDialog(context, listener);

        } else {
            String alertMessage;
            if (errorCode == -7) {
                alertMessage = context.getString(2131230955);
            } else if (errorCode == -13
                    || errorCode == -50) {
                alertMessage = context.getString(2131230951);
            } else if (errorCode == -14) {
                alertMessage = context.getString(2131230953);
            } else if (errorCode == -15) {
                alertMessage = context.getString(2131231473);
            } else if (errorCode == -25) {
                alertMessage = context.getString(2131230954);
            } else {
                // Any code not matched above, including positive ones, uses this generic message;
                // -13 and -50 share one message.
                alertMessage = context.getString(2131230950);
            }

            String okButton = context.getString(2131231021);
            // The result is returned directly, so it is whatever showCodedDialog gives: null if
            // the window token was rejected. Cancel is routed to onClick, so the caller's listener
            // runs once either way, and that listener may be null.
            return showCodedDialog(context, alertMessage, Integer.toString(errorCode), okButton, new SingleBtnAlertDlgListenerWithCancel() {
                @Override
                public void onClick() {
                    if (listener != null) listener.onClick();
                }

                @Override
                public void onCancel() {
                    this.onClick();
                }
            });
        }
        return dialog;
    }

    /**
     * 接続情報のエラーコードがメンテナンス中を示す場合、メンテナンスダイアログを表示する。
     */
    public static AlertDialog showDialogForConnectionInfo(Context context,
                                                          ObserverNotificationInfo$NetworkConnectionInfo info) {
        // Only result code -24 shows anything, and the maintenance dialog is opened with no
        // listener; any other code returns null.
        return info.resultCode == -24 ? showMaintenanceModeDialog(context, null) : null;
    }

    /**
     * マーケット誘導ダイアログ。<br>
     * OKボタンのみのAlertDialog。OK押下時にマーケットを開く。<br>
     * 表示中の場合は新たに表示せず、リスナーのみ追加する。
     *
     * @param ctx
     * @param listener OKボタン押下時リスナ。リスナー登録しない場合はnullを入れる。
     */
    public static AlertDialog showMarketDialog(Context ctx, SingleBtnAlertDlgListener listener) {
        AlertDialog dialog = null;
        // 既にダイアログ表示中の場合はダイアログを表示しない。
        boolean canShowMarketDlg = !(singleBtnDialogRef.get() != null
                && ! singleBtnDialogRef.isEnqueued()
                && ((AlertDialog) singleBtnDialogRef.get()).isShowing());

        // Unlike the maintenance check, this check also requires the dialog to be showing. A
        // market dialog dismissed without OK or cancel, for example by dismissDialogsForContext,
        // no longer blocks a new one.
        if (canShowMarketDlg) {
            final Context context = ctx;
            final SingleBtnAlertDlgListenerWithCancel listenerWithCancel = new SingleBtnAlertDlgListenerWithCancel() {
                public void onClick() {
                    // Clearing the reference first means that a listener which calls
                    // showMarketDialog gets a fresh dialog instead of joining this finished one.
                    singleBtnDialogRef.clear();
                    // The shared list is copied, then cleared, before the listeners run. Listeners
                    // added during the loop therefore belong to the next dialog, and the loop
                    // never sees the list change under it.
                    ArrayList<SingleBtnAlertDlgListener> listeners = new ArrayList<SingleBtnAlertDlgListener>(singleBtnListeners);
                    singleBtnListeners.clear();
                    for (SingleBtnAlertDlgListener listener : listeners) {
                        listener.onClick();
                    }
                    // The market search intent is started only after all listeners have run.
                    // FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity.
                    Uri uri = Uri.parse("market://search?q=pname:" + context.getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }

                // Cancelling with the back key behaves exactly like OK, including opening the
                // market.
                public void onCancel() {
                    onClick();
                }
            };

            // 排他制御、リスナーセット
            singleBtnListeners.clear();
            // The caller's listener is added only if the dialog actually appeared. If the window
            // token is rejected, the method returns null, the listener is dropped and the
            // reference is left unchanged.
            dialog = showSingleButtonDialogWithCancel(ctx, ctx.getString(2131231472),
                    ctx.getString(2131230821), true, listenerWithCancel);
            if (dialog != null) {
                registerDialog(dialog, ctx);
                singleBtnDialogRef = new WeakReference<Object>(dialog);
                if (listener != null) singleBtnListeners.add(listener);
            }
        } else {
            // 排他制御、リスナーセット
            if (listener != null) singleBtnListeners.add(listener);
            // Returns the dialog already on screen; the caller's listener runs when that dialog's
            // OK or cancel fires.
            dialog = (AlertDialog) singleBtnDialogRef.get();
        }
        return dialog;
    }

    /**
     * 通信エラーダイアログ。<br>
     * エラーコードに応じたダイアログを表示する。
     *
     * @param ctx
     * @param errCode
     * @param listener
     * @return ダイアログ表示の処理を行った場合はtrue
     */
    static boolean showConnectionErrorDialog(Context ctx, int errCode,
                                             final MGDialogManager.SingleBtnAlertDlgListenerForDLConnectionErrorDlg listener) {
        // Returns false for code 0, for codes that shouldShowErrorDialog rejects (5 and -7), and
        // when the market or maintenance helper returned null. It returns true when a dialog was
        // shown or an existing one was reused.
        boolean dialogDisplayed = false;
        final Context context = ctx;
        if (0 == errCode) {
            // do nothing
        } else if (-17 == errCode) {
            if (showMarketDialog(ctx, listener) != null) dialogDisplayed = true;

        } else if (-24 == errCode) {
            if (showMaintenanceModeDialog(ctx, listener) != null) dialogDisplayed = true;

        } else if (shouldShowErrorDialog(errCode)) {
            // Starts from the generic message and overrides it only for -15 and -25. Unlike
            // showErrorDialog, no code suffix is appended.
            String alertMessage = ctx.getString(2131230950);
            if (errCode == -15) {
                alertMessage = ctx.getString(2131231473);
            } else if (errCode == -25) {
                alertMessage = ctx.getString(2131230954);
            }
            SingleBtnAlertDlgListenerWithCancel tempListener = new SingleBtnAlertDlgListenerWithCancel() {
                public void onClick() {
                    if (listener != null) listener.onClick();
                }

                public void onCancel() {
                    this.onClick();
                }
            };
            String okButton = context.getString(2131230821);
            dialogDisplayed = (showSingleButtonDialogWithCancel(ctx, alertMessage, okButton, true, tempListener) != null);
            // When the window token was rejected, the listener's onCancel reports that nothing
            // appeared. This branch still returns true either way.
            if (!dialogDisplayed && listener != null) listener.onCancel();
            dialogDisplayed = true;
        }
        return dialogDisplayed;
    }

    /**
     * メンテナンス中のダイアログを表示する。<br>
     * メンテナンスメッセージ中のiframeのURLから本文を取得して表示する。
     * 表示中の場合は新たに表示せず、リスナーのみ追加する。
     *
     * @param ctx
     * @param listener
     * @return 表示したダイアログ
     */
    public static AlertDialog showMaintenanceModeDialog(Context ctx,
                                                        SingleBtnAlertDlgListener listener) {
        AlertDialog dialog = null;
        // 既にダイアログ表示中の場合はダイアログを表示しない。
        boolean canShowMaintenanceDlg = !(maintenanceDialogRef.get() != null
                && ! maintenanceDialogRef.isEnqueued());

        // The check ignores isShowing, so any reachable, not-enqueued reference counts as a dialog
        // in progress, including one whose body is still being fetched.
        if (canShowMaintenanceDlg) {
            AlertDialog.Builder builder;
            // Drops listeners left from any earlier maintenance dialog before this caller's
            // listener is registered.
            maintenanceListeners.clear();

            // リスナーセット
            if (listener != null) maintenanceListeners.add(listener);
            String originalOkButton = ctx.getString(2131230821);
            // Used only by the fixed-text fallback dialogs. Like the handlers on the
            // fetched-message dialog, it clears the reference, runs every queued listener in order
            // and empties the list.
            SingleBtnAlertDlgListenerWithCancel tempListener = new SingleBtnAlertDlgListenerWithCancel() {
                public void onClick() {
                    maintenanceDialogRef.clear();
                    for (SingleBtnAlertDlgListener listener : maintenanceListeners) {
                        listener.onClick();
                    }
                    maintenanceListeners.clear();
                }

                public void onCancel() {
                    this.onClick();
                }
            };

            // When no maintenance message is available, the fixed message with code H503 is shown
            // instead of fetching a body.
            String response = MGConnectionManager.getMaintenanceMessage();
            if (response != null) {
                MGConnectionManager.clearMaintenanceMessage();

                // iframeのsrc属性の値を取り出す
                final String stringResponse = response;
                // Takes the text between the first pair of double quotes after `<iframe src=`,
                // e.g. `<iframe src="X">` gives X. Without this tag and a double-quoted value,
                // the fixed text is shown.
                int idx = stringResponse.indexOf("<iframe src=");
                StringBuilder sb1 = new StringBuilder();
                if (idx >= 0) idx = stringResponse.indexOf('\"', idx);
                // quoted requires both an opening quote and a later closing quote, which keeps the
                // loop below inside the string. An empty pair, as in src="", yields an empty URL
                // rather than null, so a fetch is still attempted.
                boolean quoted = idx >= 0 && stringResponse.indexOf('\"', idx + 1) >= 0;
                // The pre-increment moves past the opening quote before the first read, so neither
                // quote is ever appended.
                while (quoted && stringResponse.charAt((++idx)) != '\"') {
                    sb1.append(stringResponse.charAt(idx));
                }
                final String urlStr = quoted ? sb1.toString() : null;
                if (urlStr == null) {
                    Log.e("PUBLIS", ">>>> MGDialogManager#showMaintenanceModeDialog::show static message because url is null.");
                    dialog = showCodedDialog(ctx,
                            ctx.getString(2131231471), "H503",
                            originalOkButton, tempListener);
                } else {
                    // This dialog is built but not shown here; onPostExecute shows it once the
                    // body has been fetched.
                    builder = new AlertDialog.Builder(ctx);
                    builder.setPositiveButton(originalOkButton,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // OK and cancel both clear the reference, run the queued
                                    // listeners in order and empty the list, so each listener runs
                                    // once.
                                    maintenanceDialogRef.clear();
                                    for (SingleBtnAlertDlgListener listener : maintenanceListeners) {
                                        listener.onClick();
                                    }
                                    maintenanceListeners.clear();
                                }
                            });
                    builder.setCancelable(true);
                    builder
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    maintenanceDialogRef.clear();
                                    for (SingleBtnAlertDlgListener listener : maintenanceListeners) {
                                        listener.onClick();
                                    }
                                    maintenanceListeners.clear();
                                }
                            });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            return shouldConsumeKey(keyCode);
                        }
                    });
                    final AlertDialog dlg = builder.create();
                    // Registered before it is shown. Until the fetch finishes it is not showing,
                    // so dismissDialogsForContext skips it during that time.
                    registerDialog(dlg, ctx);
                    // The body is fetched in doInBackground off the main thread; onPostExecute
                    // runs on the main thread, where the dialog can be shown.
                    new AsyncTask() {
                        /**
                         * メッセージ本文を取得する。
                         *
                         * @param aobj the parameters of the task.
                         * @return メッセージ本文、取得できなかった場合はnull
                         */
                        @Override
                        protected Object doInBackground(Object[] aobj) {

                            final int MGConnectionManager_CONNECT_TIMEOUT_IN_MS = 3 * 1000;
                            final int MGConnectionManager_RECEIVE_TIMEOUT_IN_MS = 5 * 1000;
                            MGConnectionManager$MGResponse respMsg = MGConnectionManager
                                    .requestWithTimeouts(urlStr, false, false,
                                            MGConnectionManager_CONNECT_TIMEOUT_IN_MS,
                                            MGConnectionManager_RECEIVE_TIMEOUT_IN_MS);
                            String result = null;
                            // Only a 200 status with a non-empty body counts; the bytes are
                            // decoded with the platform default charset. A missing response,
                            // another status or an empty body returns null, which onPostExecute
                            // turns into the fixed H503 message.
                            if (respMsg != null && respMsg.body != null) {
                                if (respMsg.httpStatus == 200
                                        && respMsg.body.length != 0) {
                                    result = new String(respMsg.body);
                                }
                            }
                            return result;
                        }

                        /**
                         * 取得したメッセージをダイアログに設定して表示する。
                         *
                         * @param result The result of the operation computed by {@link #doInBackground}.
                         */
                        @Override
                        protected void onPostExecute(Object result) {
                            String message = (String) result;
                            if (message == null) {
                                Log.e("PUBLIS", ">>>>> getMessageBodyAndShowDialog::result body == null!!");
                                message = formatCodeMessage(ctx.getString(2131231471), "H503");
                            }
                            // HTML line breaks such as <br>, <BR/> and <br /> become newlines; all
                            // other tags are left in the text as they are.
                            message = message.replaceAll("<[Bb][Rr]\\s*/?>", "\n");
                            dlg.setMessage(message);
                            // show() throws BadTokenException if the Context's window is gone by
                            // the time the fetch finishes; the exception is only printed.
                            try {
                                dlg.show();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                    // The reference is set right after execute(), before the dialog is visible.
                    // Calls made during the fetch therefore join this dialog's listener list
                    // instead of starting a second fetch.
                    maintenanceDialogRef = new WeakReference<Object>(dialog = dlg);
                }
            } else {
                Log.e("PUBLIS", ">>>> MGDialogManager#showMaintenanceModeDialog::show static message because reply body is null.");
                dialog = showCodedDialog(ctx,
                        ctx.getString(2131231471), "H503",
                        originalOkButton, tempListener);
            }

        } else {
            Log.e("PUBLIS", ">>>> MGDialogManager#showMaintenanceModeDialog::skip showing because dialog has already been displayed.");
            // 排他制御、リスナーセット
            if (listener != null) maintenanceListeners.add(listener);
            // Returns the pending or showing dialog; the caller's listener is queued and runs when
            // that dialog's OK or cancel fires.
            dialog = (AlertDialog) maintenanceDialogRef.get();
        }
        return dialog;
    }

    /**
     * メッセージの末尾にコードを付けた、OKボタンしかないDialogを表示する。
     */
    public static AlertDialog showCodedDialog(Context context, String message,
                                              String code, String button, SingleBtnAlertDlgListenerWithCancel alertListener) {
        // Always cancelable. The code is appended through formatCodeMessage, e.g. message M with
        // code H503 gives M(H503).
        return showSingleButtonDialogWithCancel(context, formatCodeMessage(message, code), button,
                true, alertListener);
    }

    /**
     * Appends the code in parentheses with no space, e.g. ("Error", "-14") gives "Error(-14)".
     */
    private static String formatCodeMessage(String message, String code) {
        StringBuilder sb = new StringBuilder(message);
        sb.append("(").append(code).append(")");
        return sb.toString();
    }

    /**
     * OKボタンしかないDialogを表示する。
     */
    public static AlertDialog showSingleButtonDialog(Context context, String message,
                                                     String okButton, final SingleBtnAlertDlgListener listener) {
        // Adapts a plain listener by routing cancel to onClick, so the listener cannot tell OK
        // from cancel; a null listener is allowed.
        return showSingleButtonDialogWithCancel(context, message, okButton, true,
                new SingleBtnAlertDlgListenerWithCancel() {
                    public void onClick() {
                        if (listener != null) listener.onClick();
                    }

                    public void onCancel() {
                        this.onClick();
                    }
                });
    }

    /**
     * OKボタンしかないDialogを表示する。<br>
     * キャンセル時はリスナーのonCancel()が呼ばれる。
     */
    public static AlertDialog showSingleButtonDialogWithCancel(Context context, String message,
                                                               String okButton, boolean cancelable,
                                                               final SingleBtnAlertDlgListenerWithCancel alertListener) {
        // Returns null if show() throws BadTokenException, for example when the Context's window
        // is no longer valid. Nothing is registered in that case.
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (alertListener != null) alertListener.onClick();
            }
        });
        // With cancelable false, the back key and outside taps do not cancel, so onCancel runs
        // only if cancel() is called in code.
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (alertListener != null) alertListener.onCancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            /**
             * @return 消費するキーコードのときはtrue
             */
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return shouldConsumeKey(keyCode);
            }
        });
        try {
            dialog = builder.show();
            // Registration happens only after show() succeeds, and only cancelable dialogs join
            // cancelableDialogs.
            if (cancelable) cancelableDialogs.put(dialog, null);
            registerDialog(dialog, context);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static AlertDialog showTwinButtonDialog(Context context, String message, String okButton,
                                                   String ngButton, final TwinBtnAlertDlgListener listener) {
        // Cancel is reported as onResult(false), the same as the NG button.
        return showTwinButtonDialogWithCancel(context, message, okButton, ngButton, true,
                new TwinBtnAlertDlgListenerWithCancel() {
                    public void onResult(boolean isOk) {
                        if (listener != null) listener.onResult(isOk);
                    }

                    public void onCancel() {
                        this.onResult(false);
                    }
                });
    }

    /**
     * OK、NG2ボタンDialogを表示する。<br>
     * cancelableがtrueの場合はキャンセル可能なダイアログとして登録する。
     */
    public static AlertDialog showTwinButtonDialogWithCancel(Context context, String message,
                                                             String okButton, String ngButton, boolean cancelable,
                                                             final TwinBtnAlertDlgListenerWithCancel alertListener) {
        // One flag controls both whether the user can cancel and whether the dialog joins
        // cancelableDialogs; showTwinButtonDialogFull lets the two differ.
        return showTwinButtonDialogFull(context, message, okButton, ngButton, cancelable, cancelable, alertListener);
    }

    /**
     * registerCancelableDlg may be true while cancelable is false. The user then cannot cancel the
     * dialog, but cancelCancelableDialogs still can, because Dialog.cancel() ignores the
     * cancelable flag.
     */
    public static AlertDialog showTwinButtonDialogFull(Context context, String message,
                                                       String okButton, String ngButton, boolean cancelable, boolean registerCancelableDlg,
                                                       final TwinBtnAlertDlgListenerWithCancel alertListener) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (alertListener != null) alertListener.onResult(true);
            }
        });
        builder.setNegativeButton(ngButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (alertListener != null) alertListener.onResult(false);
            }
        });
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (alertListener != null) alertListener.onCancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            /**
             * @return 消費するキーコードのときはtrue
             */
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return shouldConsumeKey(keyCode);
            }
        });
        try {
            dialog = builder.show();
            if (registerCancelableDlg) cancelableDialogs.put(dialog, null);
            registerDialog(dialog, context);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * キー押下チェック。<br>
     * 戻るキー、方向キー、決定キー以外のキー入力を消費する。
     *
     * @param keyCode 受け取ったキーコード
     * @return 消費すべきキーコードのときはtrue
     */
    public static boolean shouldConsumeKey(int keyCode) {
        // Keys returning false still reach the dialog's own handling, e.g. back can still cancel a
        // cancelable dialog. Any other key code, such as a letter, returns true and is swallowed.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :
            case KeyEvent.KEYCODE_ENTER :
            case KeyEvent.KEYCODE_DPAD_UP :
            case KeyEvent.KEYCODE_DPAD_DOWN :
            case KeyEvent.KEYCODE_DPAD_LEFT :
            case KeyEvent.KEYCODE_DPAD_RIGHT :
            case KeyEvent.KEYCODE_DPAD_CENTER :
                result = false;
                break;
            default :
        }
        return result;
    }

    /**
     * ダイアログに、戻るキー、方向キー、決定キー以外のキー入力を消費するリスナーを設定する。
     *
     * @return 引数のダイアログ
     */
    public static Dialog disableBackKey(Dialog dialog) {
        // Back stays usable, since shouldConsumeKey returns false for it. This replaces any key
        // listener already set on the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return shouldConsumeKey(keyCode);
            }
        });
        return dialog;
    }

    /**
     * プログレスダイアログを生成する。
     *
     * @param context   ProgressDialogを生成するためのcontext
     */
    @Deprecated
    public static ProgressDialog createProgressDialog(Context context) {
        // Returned unshown; it is registered now, so dismissDialogsForContext covers it once the
        // caller shows it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        disableBackKey(progressDialog);
        registerDialog(progressDialog, context);
        return progressDialog;
    }

    /**
     * @param context    ProgressDialogを生成するためのcontext
     * @param message      表示するメッセージ
     * @param cancelable       trueならキャンセル可能とし、キャンセルボタンを付ける
     */
    public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        disableBackKey(progressDialog);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(onCancelListener);
        // The second button calls cancel(), so it runs onCancelListener just as the back key does.
        if (cancelable) progressDialog.setButton2(context.getString(2131230822),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        registerDialog(progressDialog, context);
        return progressDialog;
    }


    /**
     * ダイアログを表示したContextのハッシュ値を登録する。
     *
     * @param dialog      登録するダイアログ
     * @param context context
     */
    public static void registerDialog(Dialog dialog, Context context) {
        // Registering the same dialog again overwrites its hash, so the last Context given wins.
        Integer cHash = Integer.valueOf(context.hashCode());
        dialogContextHashes.put(dialog, cHash);
    }

    /**
     * 画面の短辺の90%をWindowの幅に設定する。
     *
     * @param context context
     */
    public static void setWindowWidthToScreenRatio(Context context, Window window) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(new DisplayMetrics());
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        float ratio = 0.9f;
        // Uses the shorter side: a 1080x1920 screen gives (int)(1080 * 0.9f) = 972 pixels in
        // portrait and the same width in landscape.
        if (displayWidth > displayHeight) {
            setWindowWidth(window, (int) (displayHeight * ratio));
        } else {
            setWindowWidth(window, (int) (displayWidth * ratio));
        }
    }

    /**
     * windowのサイズを変更する。
     *
     * @param width 指定するwidth。widthが-1なら変更しない。
     */
    public static void setWindowWidth(Window window, int width) {
        WindowManager.LayoutParams params = window.getAttributes();
        // With -1 the width is left unchanged, but the attributes are still written back to the
        // window.
        if (width != -1) params.width = width;
        window.setAttributes(params);
    }

    /**
     * エラーダイアログを表示すべきエラーコードかどうかを判定する。
     *
     * @param errCode
     * @return 表示すべき場合はtrue
     */
    static boolean shouldShowErrorDialog(int errCode) {
        // Codes 5 and -7 are suppressed; every other value, including 0, returns true.
        return !(5 == errCode || -7 == errCode);
    }

    /**
     * プログレスダイアログを表示する。
     * 既に表示中の場合、fromSyncがtrueならタイトルとメッセージを更新する。
     */
    public final void showProgress(String title, String message, boolean fromSync) {
        // A call made while a dialog is current never creates another one. It updates title and
        // message only when fromSync is true and otherwise does nothing.
        if (progressDialog != null) {
            if (fromSync) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            }
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMax(100);
            progressDialog.incrementProgressBy(30);
            progressDialog.incrementSecondaryProgressBy(70);
            progressDialog.setIndeterminate(false);

            // Not cancelable, so the back key passes through shouldConsumeKey without closing the
            // dialog; dismissProgress closes it.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return shouldConsumeKey(keyCode);
                }
            });
            registerDialog(progressDialog, context);
            progressDialog.show();

        }
    }

    /**
     * プログレスダイアログを閉じます。
     */
    public final void dismissProgress() {
        // Does nothing when no dialog is current, so a second call has no further effect.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 指定されたContextで表示されたダイアログのうち、表示中のものをすべてdismissする。
     */
    public static void dismissDialogsForContext(Context context) {
        // Matches dialogs by Context hash code. Only dialogs currently showing are dismissed;
        // entries are not removed from the map.
        int confirmingContextHash = context.hashCode();
        // 走査中に一覧が変化しないようにコピーしておく
        Set dialogs = Collections.unmodifiableSet((new HashSet(dialogContextHashes.keySet())));
        for (Iterator iterator = dialogs.iterator(); iterator.hasNext(); ) {
            Dialog dialog = (Dialog) iterator.next();
            if (dialog.isShowing()) {
                // The copied set holds strong references, so each dialog's weak-map entry still
                // exists here, and get returns the Integer that registerDialog stored.
                int contextHash = ((Integer) dialogContextHashes.get(dialog)).intValue();
                if (confirmingContextHash == contextHash) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * キャンセル可能として登録されたダイアログを、メインスレッドでキャンセルする。
     */
    public static void cancelCancelableDialogs() {
        // Can be called from any thread; the work is posted to the main looper. The copy is taken
        // when the Runnable runs, so dialogs registered after the post are also cancelled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // 登録済みのダイアログをコピーしておく
                Set dialogsSet = Collections.unmodifiableSet(new HashSet(cancelableDialogs.keySet()));
                // キャンセル前に一覧をクリアする
                cancelableDialogs.clear();

                // Because the map was emptied first, dialogs that cancel listeners open during
                // this loop stay registered for a later call.
                Iterator iterator = dialogsSet.iterator();
                while (iterator.hasNext()) {
                    AlertDialog dialog = (AlertDialog) iterator.next();
                    // Dialogs that are already hidden are skipped, so their cancel listeners do
                    // not run.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }
        });
    }

    /**
     * Unlike the other builders, this one sets no key listener or cancelable flag and does not add
     * the dialog to cancelableDialogs. It returns null if show() throws BadTokenException.
     */
    public static AlertDialog showSingleChoiceDialog(Context context, String title, CharSequence[] items,
                                                     int checkedItem, String button, DialogInterface.OnClickListener onClickListener,
                                                     DialogInterface.OnClickListener onPositiveButtonClickListener) {

        AlertDialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setPositiveButton(button, onPositiveButtonClickListener);
            builder.setSingleChoiceItems(items, checkedItem, onClickListener);
            dialog = builder.create();
            dialog.show();
            registerDialog(dialog, context);

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return dialog;

    }
}
