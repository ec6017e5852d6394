/*
 * Singleton Observable that tracks agreement to the EULA: isEulaRequired reads the saved flag,
 * showEulaDialog asks the user, and notifyResult sends the choice as a Boolean to the registered
 * Observers.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;

import java.util.Observable;

/**
 * 利用規約（EULA）への同意を管理するクラス。
 * 同意の有無はデータベースの設定値に保存し、ダイアログでの選択結果（Boolean）をObserverへ通知する。
 */
public class EulaTools extends Observable {

    private static final String EULA_AGREED_KEY = "EULA_AGREED";
    private static final EulaTools instance = new EulaTools();

    /** 表示中の同意ダイアログと、それを表示したActivity */
    private AlertDialog dialog;
    private Activity owner;

    private EulaTools() {
    }

    public static EulaTools getInstance() {
        return instance;
    }

    /**
     * 同意がまだなければtrue
     */
    public static boolean isEulaRequired(Context context, MGDatabaseManager databaseManager) {
        // Only the stored string 1 counts as agreed; a missing value means the dialog is still
        // required.
        return !"1".equals(databaseManager.getPreference(EULA_AGREED_KEY));
    }

    /**
     * 同意ダイアログを表示する（同じActivityで表示中なら何もしない）。同意すると保存してtrue、拒否するとfalseを通知する。
     */
    public final void showEulaDialog(Activity activity, final MGDatabaseManager databaseManager, DialogInterface.OnShowListener onShowListener) {
        // A request from a different Activity builds a new dialog and replaces the stored
        // reference.
        if (dialog != null && dialog.isShowing() && owner == activity) {
            return;
        }
        owner = activity;
        // Not cancelable, so the back key cannot close it; only the two buttons end it, and each
        // one reports a result.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Saved before notifying, so Observers that call isEulaRequired already
                        // see the agreement.
                        databaseManager.setPreference(EULA_AGREED_KEY, "1");
                        notifyResult(true);
                    }
                })
                .setNegativeButton(R.string.eula_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        notifyResult(false);
                    }
                })
                .create();
        dialog.setOnShowListener(onShowListener);
        dialog.show();
    }

    final void notifyResult(boolean agreed) {
        // Clearing the reference lets the next showEulaDialog call show a new dialog.
        dialog = null;
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(Boolean.valueOf(agreed));
    }
}
