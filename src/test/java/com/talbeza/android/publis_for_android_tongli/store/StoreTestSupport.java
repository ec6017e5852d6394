/*
 * Shared helpers that walk the view tree as the user sees it. Only visible views count, searches
 * go depth first in child order, and each action ends with AppTestHost.settle() so results are in
 * place before the caller asserts. The Store tab's activity is taken from MainActivity's
 * LocalActivityManager, and web page links are tapped by passing the url to the web view's client.
 * A visible label is turned into either a click on its first clickable ancestor or an item click
 * on its list.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/** What the store tests share: the app started on its Store tab, and finding and tapping what the user sees. */
public final class StoreTestSupport {
    private StoreTestSupport() {
    }

    /** The app started from its launcher, terms agreed, on the Store tab it opens with. */
    public static StoreActivity openStore() throws Exception {
        MainActivity main = (MainActivity) AppTestHost.launchAndAgree();
        AppTestHost.settle();
        return store(main);
    }

    public static StoreActivity store(MainActivity main) {
        // The tab's activity is looked up by the tab id turned into a string. The cast fails if
        // that entry holds a different activity.
        return (StoreActivity) main.getLocalActivityManager().getActivity(String.valueOf(R.id.tab_strategy_store));
    }

    /** A tap on a link of the Store tab's web page. */
    public static void tapLink(StoreActivity store, String url) throws Exception {
        WebView web = store.findViewById(R.id.webcontent_view_with_footer);
        // Calls the client's shouldOverrideUrlLoading directly, so the app's link handling runs
        // without loading any page; the returned flag is ignored.
        web.getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppTestHost.settle();
    }

    /** The texts of the TextViews shown under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with all its children, and empty texts
        // are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The texts of every row of the list shown under root, laid out or not. */
    public static List<String> rows(View root) {
        // Uses the first visible AbsListView. If none is shown, find returns null and the next
        // line throws.
        AbsListView list = find(root, AbsListView.class);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so rows off
            // screen are read too; within a row only visible texts are kept.
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    /** The first view of the type shown under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first visible TextView whose whole text equals text, searching depth first; a
     * partial match is not found.
     */
    private static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the row or button that shows text, as the user makes it. */
    public static void tap(View root, String text) throws Exception {
        View view = withText(root, text);
        if (view == null) {
            // The message lists the visible texts, so a failing test shows what was on screen.
            throw new AssertionError("not shown: " + text + " in " + texts(root));
        }
        // Climbs from the label to the first clickable ancestor. A label inside an adapter row is
        // instead clicked as that list's item, with its position and id, as a list tap would be.
        // If no ancestor is clickable or a list, the climb runs past the top of the tree and fails
        // with an exception.
        while (!view.isClickable()) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppTestHost.settle();
                return;
            }
            view = (View) parent;
        }
        view.performClick();
        AppTestHost.settle();
    }

    /** A finger put down on the view and lifted. */
    public static void touch(View view) throws Exception {
        // Down and up at the same point (5, 5) near the view's top-left corner, so the view sees a
        // tap rather than a move. Both events go to the view itself, not through its parents.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        AppTestHost.settle();
    }
}
