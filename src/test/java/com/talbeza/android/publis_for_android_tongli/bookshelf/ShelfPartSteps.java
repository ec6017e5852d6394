/*
 * Shared navigation steps for the shelf, file browser and settings tests. openTab launches the app
 * past its terms and returns the child activity the tab host now shows, tapRow and follow then
 * reach deeper screens, and dialogText and press handle the dialog on top. Every step that acts on
 * the app ends with AppTestHost.settle so the next step sees finished work. statusChanges attaches
 * a recording observer to the purchase manager for the rest of the app's life.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the shelf, file browser and settings tests share: the ways the app reaches its screens. */
public final class ShelfPartSteps {

    /**
     * Only static steps, so no instances.
     */
    private ShelfPartSteps() {
    }

    /** Starts the app, agrees to the terms and opens the tab with this radio button id. */
    public static Activity openTab(int tabId) throws Exception {
        // The main activity is an ActivityGroup; each tab runs as a child activity in its
        // LocalActivityManager, so the current child is the tab just opened.
        ActivityGroup main = (ActivityGroup) AppTestHost.launchAndAgree();
        main.findViewById(tabId).performClick();
        AppTestHost.settle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the row of the activity's list whose first text starts with title. */
    public static void tapRow(Activity activity, String title) throws Exception {
        // Takes the first visible ListView in the window, so a screen with several lists is
        // searched only in the first.
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh to read its first visible TextView; the match is by prefix,
            // so "Book" would also match "Books on this device".
            View row = list.getAdapter().getView(i, null, list);
            TextView text = find(row, TextView.class);
            if (text != null && text.getText().toString().startsWith(title)) {
                // The clicked row's position doubles as its id.
                list.performItemClick(row, i, i);
                AppTestHost.settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Creates, starts and resumes the activity that from asked for last. */
    public static Activity follow(Activity from) throws Exception {
        // Reading the next started intent consumes it; starts made through the application context
        // are found only on the application's shadow.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the activity visible, in that
        // order.
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        AppTestHost.settle();
        return activity;
    }

    /** The message of the dialog on screen, or null when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Dialogs without the standard message view give null rather than failing.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button (Dialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the dialog on screen. */
    public static void press(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppTestHost.settle();
    }

    /** The first view of this type in the tree, skipping hidden branches. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Both INVISIBLE and GONE stop the search below this view; the search is depth-first,
        // parent before children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From now on, records each title status the purchase manager announces, as "cid=STATUS". */
    public static List<String> statusChanges() {
        // A synchronized list, so notifications added from any thread and read by the test do not
        // race.
        final List<String> changes = Collections.synchronizedList(new ArrayList<String>());
        ((PBApplication) RuntimeEnvironment.getApplication()).getPurchaseContentsManager().addObserver((o, arg) -> {
            ObserverNotificationInfo info = (ObserverNotificationInfo) arg;
            // Notifications without a status entry are ignored.
            if (info.contentsStatusInfo != null) {
                changes.add(info.contentsStatusInfo.contentsId + "=" + info.contentsStatusInfo.status);
            }
        });
        return changes;
    }
}
