/*
 * Holds the viewer's preference defaults and resets the default SharedPreferences:
 * setDefaultSettings writes the defaults once, guarded by a saved flag that clearPreferences
 * removes along with everything else.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talbeza.android.publis_for_android_tongli.R;

/**
 * 設定情報を保持するクラス。
 */
class MGPreference {
	/**
	 * Compile-time defaults; setDefaultSettings reads the page-number and amiami values from them.
	 */
	public final static boolean PREFERENCE_USE_SCREEN_ROTATE_LOCK = false;
	public final static boolean PREFERENCE_USE_SHOW_PAGE_NUMBER = true;
	public final static boolean PREFERENCE_USE_SHOW_AMIAMI = true;
	public final static boolean PREFERENCE_USE_SHOW_YUBI_ICON = true;

    boolean mScreenRotateLock;
    boolean mUseLandscapeScroll;
    boolean mShowAmiAmi;
    boolean mShowPageNum;
    boolean mShowYubiIcon;

    public static void clearPreferences (Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences (context);
        // Removes every key in the default preferences, not just the viewer's, and commits
        // synchronously.
        pref.edit ().clear ().commit ();
    }

    public static void setDefaultSettings (Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences (context);

        // The saved flag makes this a one-time write; clearPreferences must run first for the
        // defaults to be written again.
        if (pref.getBoolean (context.getString (R.string.mgv_pref_is_saved_key), false)) {
            // デフォルト値の設定・保存は実行済み
            return;
        }

        SharedPreferences.Editor edit = pref.edit ();
        // Rotate lock and landscape scroll are written as the literal values true and false.
        edit.putBoolean (context.getString (R.string.mgv_pref_screen_rotate_lock_key), true);
        edit.putBoolean (context.getString (R.string.mgv_pref_show_pagenum_key), PREFERENCE_USE_SHOW_PAGE_NUMBER);
        edit.putBoolean (context.getString (R.string.mgv_pref_show_amiami_key), PREFERENCE_USE_SHOW_AMIAMI);
        edit.putBoolean (context.getString (R.string.mgv_pref_landscape_scroll_key), false);
        // イニシャライズ済みフラグ
        edit.putBoolean (context.getString (R.string.mgv_pref_is_saved_key), true);

        // 設定値を保存。
        edit.commit ();
    }

}
