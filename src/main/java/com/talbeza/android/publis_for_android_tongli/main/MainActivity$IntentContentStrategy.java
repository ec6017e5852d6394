/*
 * Wraps one tab. It launches the tab's activity through a LocalActivityManager under the tab
 * identifier written as a decimal string, keeps the decor view of the returned window, and later
 * looks the activity up by that same string. MainActivity keeps one per tab and finds the chosen
 * one with matches. It hides the previous view and then calls startActivityView on the new one.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;

/**
 * タブに対応するActivityをLocalActivityManagerで起動・取得するクラスです。
 */
class MainActivity$IntentContentStrategy {
    private final Class activityClass;
    private final Context context;
    private final int identifier;
    private final LocalActivityManager localActivityManager;
    private View view = null;
    private int flags = 0;

    public MainActivity$IntentContentStrategy(
            final Context Context,
            final int identifier,
            final Class activityClass,
            final LocalActivityManager localActivityManager) {

        this.context = Context;
        this.identifier = identifier;
        this.activityClass = activityClass;

        this.localActivityManager = localActivityManager;
        if (this.localActivityManager == null) {
            Log.e("iBunkoHD", "can not get LocalActivityManager.");
        }
    }

    public final View getView() {
        return view;
    }

    public final boolean matches(final int identifier) {
        return (this.identifier == identifier);
    }

    public final View startActivityView() {
        // 識別子とIntentを指定してActivityを起動し、そのDecorViewを保持する
        final Intent intent = new Intent(this.context, this.activityClass);
        // The launched activity can read its own tab identifier from this extra.
        intent.putExtra("MainActivity.ActivityIdentifer", this.identifier);
        if (this.flags != 0) {
            intent.addFlags(this.flags);
        }

        // For example, identifier 5 becomes the id "5". getActivity formats the number the same
        // way, so both refer to the same managed activity.
        final String strIdentifier = String.format("%d", this.identifier);
        final Window window = this.localActivityManager.startActivity(strIdentifier, intent);
        // A null window leaves view null, so getView returns null and hideView does nothing until
        // a later start returns a window.
        this.view = (window == null) ? null : window.getDecorView();

        return this.view;
    }

    public final boolean isActive() {
        // True while the manager still holds an activity under this tab's id string. switchTab
        // reads it before starting the activity, to tell a fresh launch from a re-selection.
        return (this.getActivity() != null);
    }

    public final void hideView() {
        if (this.view != null) {
            this.view.setVisibility(View.GONE);
        }
    }

    public final Activity getActivity() {
        final String strIdentifier = String.format("%d", this.identifier);
        return this.localActivityManager.getActivity(strIdentifier);
    }
}
