package com.talbeza.android.publis_for_android_tongli.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfProbeTest {
    @BeforeClass
    public static void server() { AppTestHost.server(); }

    static ShelfActivity open() throws Exception {
        String did = com.talbeza.android.publis_for_android_tongli.util.DidUtils.getDeviceId(org.robolectric.RuntimeEnvironment.getApplication());
        storeserver.StoreServer.grant(did, "c002");
        storeserver.StoreServer.grant(did, "c003");
        ActivityGroup main = (ActivityGroup) AppTestHost.launchAndAgree();
        main.findViewById(R.id.tab_strategy_shelf).performClick();
        AppTestHost.settle();
        return (ShelfActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    static void dumpDialog(String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println(tag + " DIALOG " + d + " showing=" + (d != null && d.isShowing()));
        if (d != null && d.isShowing()) print(d.getWindow().getDecorView(), "   ");
        System.out.println(tag + " TOAST " + ShadowToast.getTextOfLatestToast());
    }

    static void print(View v, String ind) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(ind + v.getClass().getSimpleName() + ": " + ((TextView) v).getText() + (v.isShown() ? "" : " (hidden)"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind);
    }

    static void tapBook(ShelfActivity s, String cid) {
        for (int i = 0; i < s.gridAdapter.getCount(); i++) {
            View row = s.gridAdapter.getView(i, null, s.gridView);
            if (row instanceof BookGridLineView) {
                BookGridLineView line = (BookGridLineView) row;
                for (int c = 0; c < 6; c++) {
                    BookGridLineView$BookItemView item = line.getBookItemView(c);
                    if (item != null) System.out.println("  cell " + i + "/" + c + " " + item.contentsId);
                    if (item != null && cid.equals(item.contentsId)) { item.findViewById(R.id.cell_click_area).performClick(); return; }
                }
            }
        }
        System.out.println("  NO CELL " + cid);
    }

    static void swipe(Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    static void state(ShelfActivity s, String tag) {
        System.out.println(tag + " title=" + ((TextView) s.shelfView.findViewById(0x7f0b01d8)).getText()
            + " shelf=" + (s.currentShelf == null ? null : s.currentShelf.getName() + s.currentShelf.getBooks())
            + " grid=" + s.gridView.getVisibility() + " list=" + s.listView.getVisibility() + " gridCount=" + s.gridAdapter.getCount() + " listCount=" + s.listAdapter.getCount()
            + " shelves=" + BookshelfDB.getInstance().getShelves().size());
    }

    @Test
    public void tab() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ShelfActivity s = open();
        org.robolectric.shadows.ShadowLog.stream = null;
        state(s, "OPEN");
        s.findViewById(R.id.shelf_view_toggle).performClick();
        AppTestHost.settle();
        state(s, "TOGGLED");
        s.findViewById(R.id.shelf_view_toggle).performClick();
        AppTestHost.settle();
        state(s, "TOGGLED2");
        View root = s.getWindow().getDecorView();
        System.out.println("WIDTH " + root.getWidth() + " slide " + s.slideLayout.getWidth());
        swipe(s, 300, 10);
        AppTestHost.settle();
        state(s, "SWIPED");
        swipe(s, 10, 300);
        AppTestHost.settle();
        state(s, "SWIPEDBACK");
        EditText search = (EditText) s.gridView.findViewById(R.id.shelf_search_field);
        System.out.println("SEARCH FIELD " + search);
        search.setText("River");
        AppTestHost.settle();
        state(s, "SEARCH");
        search.setText("");
        AppTestHost.settle();
        state(s, "UNSEARCH");
        tapBook(s, "c001");
        AppTestHost.settle();
        dumpDialog("TAP");
        Intent next = shadowOf(s).getNextStartedActivity();
        System.out.println("NEXT " + next + " svc=" + shadowOf(s.getApplication()).getNextStartedService());
        MGOnlineContentsListItem it = MGContentsManager.getOnlineContentsItem("c001");
        System.out.println("C001 " + it.getContentsStatus() + " " + it.isDownloadComplete());
    }

    @Test
    public void manage() throws Exception {
        ShelfActivity s = open();
        shadowOf(s).clickMenuItem(R.id.menu_shelf_delete);
        AppTestHost.settle();
        BookshelfListView lv = s.shelfListView;
        System.out.println("LIST mode=" + lv.getEditMode() + " shown=" + lv.isShown() + " headers=" + lv.headerCount);
        ListView dd = (ListView) lv.findViewById(R.id.bookshelf_list);
        dd.performItemClick(null, BookshelfArray.SPECIAL_INDEX, 0);
        AppTestHost.settle();
        System.out.println("EDIT shown=" + (s.editView != null && s.editView.isShown()));
        EditText name = (EditText) s.editView.findViewById(R.id.bookshelf_edit_name);
        name.setText("0123456789012345678901234567890123456789012345678901234567890123X");
        s.editView.findViewById(R.id.bookshelf_edit_add).performClick();
        System.out.println("LONG toast=" + ShadowToast.getTextOfLatestToast() + " shelves=" + BookshelfDB.getInstance().getShelves().size());
        name.setText("Mine");
        s.editView.findViewById(R.id.bookshelf_edit_add).performClick();
        AppTestHost.settle();
        System.out.println("ADDED shelves=" + BookshelfDB.getInstance().getShelves().size() + " mode=" + lv.getEditMode() + " listShown=" + lv.isShown());
        for (Object o : BookshelfDB.getInstance().getShelves()) System.out.println("  SH " + ((Bookshelf) o).getName() + " " + ((Bookshelf) o).getShelfType());
        dd.performItemClick(null, BookshelfArray.SPECIAL_INDEX, 0);
        name.setText("Second");
        s.editView.findViewById(R.id.bookshelf_edit_add).performClick();
        AppTestHost.settle();
        for (Object o : BookshelfDB.getInstance().getShelves()) System.out.println("  SH2 " + ((Bookshelf) o).getName() + " " + ((Bookshelf) o).getShelfType());
        System.out.println("ADAPTER count=" + dd.getAdapter().getCount() + " headers=" + dd.getHeaderViewsCount());
        // edit first my shelf: mode 4 click on a shelf row
        dd.performItemClick(null, lv.headerCount, 0);
        AppTestHost.settle();
        System.out.println("EDIT2 shown=" + s.editView.isShown() + " name=" + name.getText());
        name.setText("Renamed");
        s.editView.findViewById(R.id.bookshelf_edit_update).performClick();
        AppTestHost.settle();
        for (Object o : BookshelfDB.getInstance().getShelves()) System.out.println("  SH3 " + ((Bookshelf) o).getName());
        // delete: check then remove
        View row = dd.getAdapter().getView(lv.headerCount, null, dd);
        row.findViewById(R.id.bookshelf_item_checkbox).performClick();
        row = dd.getAdapter().getView(lv.headerCount, null, dd);
        System.out.println("REMOVE vis=" + row.findViewById(R.id.bookshelf_item_remove_button).getVisibility());
        row.findViewById(R.id.bookshelf_item_remove_button).performClick();
        AppTestHost.settle();
        for (Object o : BookshelfDB.getInstance().getShelves()) System.out.println("  SH4 " + ((Bookshelf) o).getName());
        System.out.println("DBSHELVES " + s.databaseManager.getBookshelves());
        // sort
        s.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        AppTestHost.settle();
        state(s, "BACK");
        shadowOf(s).clickMenuItem(R.id.menu_shelf_sort);
        AppTestHost.settle();
        ListView menu = (ListView) s.sortMenuView.findViewById(R.id.bookshelf_menu_list);
        System.out.println("SORT items=" + menu.getCount() + " type=" + s.currentShelf.getSortType());
        menu.performItemClick(null, 2, 2);
        AppTestHost.settle();
        state(s, "SORTED");
        System.out.println("SORT type=" + s.currentShelf.getSortType() + " db=" + BookshelfDB.getAllShelf().getSortType());
        // pick + move
        shadowOf(s).clickMenuItem(R.id.menu_shelf_pick);
        AppTestHost.settle();
        ListView pick = (ListView) s.debugMenuView.findViewById(R.id.bookshelf_menu_list);
        System.out.println("PICK items=" + pick.getCount());
        pick.performItemClick(null, 0, 0);
        AppTestHost.settle();
        state(s, "PICKMODE");
        System.out.println("mode grid=" + s.gridAdapter.getSelectionMode() + " list=" + s.listAdapter.getDisplayMode());
        tapBook(s, "c003");
        AppTestHost.settle();
        System.out.println("SELECTED " + s.currentShelf.getSelectedBookNames());
        s.shelfView.findViewById(R.id.shelf_edit_button).performClick();
        AppTestHost.settle();
        System.out.println("MOVE list mode=" + lv.getEditMode() + " shown=" + lv.isShown());
        dd.performItemClick(null, lv.headerCount, 0);
        AppTestHost.settle();
        state(s, "MOVED");
        for (Object o : BookshelfDB.getInstance().getShelves()) System.out.println("  SH5 " + ((Bookshelf) o).getName() + ((Bookshelf) o).getBooks());
    }

    @Test
    public void batch() throws Exception {
        ShelfActivity s = open();
        shadowOf(s).clickMenuItem(R.id.menu_shelf_download_all);
        AppTestHost.settle();
        dumpDialog("BATCH");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) { ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick(); AppTestHost.settle(); }
        dumpDialog("BATCH2");
        System.out.println("SVC " + shadowOf(s.getApplication()).getNextStartedService());
        for (String c : new String[]{"c001","c002","c003"}) System.out.println("  " + c + " " + MGContentsManager.getOnlineContentsItem(c).getContentsStatus());
        // delete from All: pick mode then delete button
        shadowOf(s).clickMenuItem(R.id.menu_shelf_pick);
        AppTestHost.settle();
        ((ListView) s.debugMenuView.findViewById(R.id.bookshelf_menu_list)).performItemClick(null, 0, 0);
        AppTestHost.settle();
        tapBook(s, "c001");
        System.out.println("SELECTED " + s.currentShelf.getSelectedBookNames() + " moveVis=" + s.shelfView.findViewById(R.id.shelf_move_button).getVisibility());
        s.shelfView.findViewById(R.id.shelf_move_button).performClick();
        AppTestHost.settle();
        dumpDialog("DEL");
        d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) { ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick(); AppTestHost.settle(); }
        dumpDialog("DEL2");
        state(s, "DELETED");
    }
}
