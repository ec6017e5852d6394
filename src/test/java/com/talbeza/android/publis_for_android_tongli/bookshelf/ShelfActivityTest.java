/*
 * Exercises ShelfActivity against the test host's server after granting the device two titles,
 * c002 and c003. Each test opens the Shelf tab on shelf index 0, then drives it the way a user
 * would: swipes and back keys are sent straight to the activity, menu items go through the
 * Robolectric shadow, and list rows through performItemClick. The cells helper rebuilds every grid
 * row from the adapter to read the book ids in adapter order, and can tap one on the way. Shelf
 * lists are read back from BookshelfDB, so assertions check what was stored as well as what is
 * shown. Every step that changes the screen is followed by AppTestHost.settle() before anything is
 * asserted.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import static com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps.dialogText;
import static com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.util.DidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

/** The Shelf tab: its shelves of owned books, shelf management, and the All shelf's batch jobs. */
@RunWith(RobolectricTestRunner.class)
public class ShelfActivityTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test grants titles to the device.
        AppTestHost.server();
    }

    /** The user owns c002 (a series volume) and c003 (the store's own call) and left the app on the All shelf. */
    private static ShelfActivity openShelf() throws Exception {
        // The grants are keyed by this device id, so the shelf sees c002 and c003 as owned.
        String deviceId = DidUtils.getDeviceId(RuntimeEnvironment.getApplication());
        StoreServer.grant(deviceId, "c002");
        StoreServer.grant(deviceId, "c003");
        // Shelf index 0 is the one the tests expect to see first: the All shelf.
        ShelfUtils.setCurrentShelfId(0);
        return (ShelfActivity) ShelfPartSteps.openTab(R.id.tab_strategy_shelf);
    }

    private static String title(ShelfActivity shelf) {
        // The header text is used throughout as the check for which shelf is showing.
        return ((TextView) shelf.shelfView.findViewById(R.id.shelf_title)).getText().toString();
    }

    /** The grid's cells (as the adapter binds them), tapping the one showing tapId. */
    private static List<String> cells(ShelfActivity shelf, String tapId) {
        List<String> ids = new ArrayList<String>();
        // Each adapter position is one grid line; getView with a null convertView builds a fresh
        // line, so the cells read here are bound from the current data.
        for (int i = 0; i < shelf.gridAdapter.getCount(); i++) {
            BookGridLineView line = (BookGridLineView) shelf.gridAdapter.getView(i, null, shelf.gridView);
            // A line holds cells until getBookItemView returns null; a cell with a null contentsId
            // is an empty slot and is skipped.
            for (int c = 0; line.getBookItemView(c) != null; c++) {
                BookGridLineView$BookItemView cell = line.getBookItemView(c);
                if (cell.contentsId != null) {
                    ids.add(cell.contentsId);
                    // A null tapId never equals an id, so cells(shelf, null) only reads the grid.
                    if (cell.contentsId.equals(tapId)) {
                        cell.findViewById(R.id.cell_click_area).performClick();
                    }
                }
            }
        }
        // Ids are returned in display order, which lets the sort test compare lists rather than
        // sets.
        return ids;
    }

    private static void swipe(ShelfActivity shelf, float fromX, float toX) throws Exception {
        // Both events share the same down time; the up comes 100 ms later at the same height, y =
        // 200.
        long t = SystemClock.uptimeMillis();
        // A swipe from x 300 to x 10 moves on to the next shelf (All to Series in these tests),
        // and 10 to 300 moves back.
        shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
        AppTestHost.settle();
    }

    private static void back(ShelfActivity shelf) throws Exception {
        // Calls onKeyDown directly with a back key-down, rather than dispatching a key event
        // through the window.
        shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestHost.settle();
    }

    private static void menu(ShelfActivity shelf, int itemId) throws Exception {
        shadowOf(shelf).clickMenuItem(itemId);
        AppTestHost.settle();
    }

    private static void pick(MenuView menu, int position) throws Exception {
        ((ListView) menu.findViewById(R.id.bookshelf_menu_list)).performItemClick(null, position, position);
        AppTestHost.settle();
    }

    private static Bookshelf shelfNamed(String name) {
        // Shelves come back as Objects and are cast; a missing name gives null, which callers
        // would dereference.
        for (Object shelf : BookshelfDB.getShelves()) {
            if (((Bookshelf) shelf).getName().equals(name)) {
                return (Bookshelf) shelf;
            }
        }
        return null;
    }

    private static List<String> myShelves() {
        List<String> names = new ArrayList<String>();
        for (Object shelf : BookshelfDB.getShelves()) {
            // Only MY_SHELF shelves are collected, kept in database order, so the result shows
            // both the names and the order of the user's shelves.
            if (((Bookshelf) shelf).getShelfType() == Bookshelf$ShelfType.MY_SHELF) {
                names.add(((Bookshelf) shelf).getName());
            }
        }
        return names;
    }

    private static void addShelf(ShelfActivity shelf, ListView rows, String name) throws Exception {
        // The row at BookshelfArray.SPECIAL_INDEX opens the edit panel for a new shelf; the name
        // is typed and confirmed with the add button.
        rows.performItemClick(null, BookshelfArray.SPECIAL_INDEX, 0);
        ((EditText) shelf.editView.findViewById(R.id.bookshelf_edit_name)).setText(name);
        shelf.editView.findViewById(R.id.bookshelf_edit_add).performClick();
        AppTestHost.settle();
    }

    /** Drags the row at position from by its handle onto the row at position to. */
    private static void drag(ListView rows, int from, int to) throws Exception {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position.
        View source = rows.getChildAt(from - rows.getFirstVisiblePosition());
        View handle = source.findViewById(R.id.ddlist_row_handle);
        // The press starts at the centre of the row's handle, which is where a drag has to begin.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // Two pixels below the target row's top keeps the drop point inside that row.
        float y = rows.getChildAt(to - rows.getFirstVisiblePosition()).getTop() + 2;
        long t = SystemClock.uptimeMillis();
        // Down on the handle, a move to the target row 50 ms later, then up there at 100 ms.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, source.getTop() + source.getHeight() / 2f, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        AppTestHost.settle();
    }

    @Test
    public void shelfShowsOwnedBooksSwitchesSearchesAndStartsDownloads() throws Exception {
        ShelfActivity shelf = openShelf();
        assertEquals(shelf.getString(R.string.preset_shelf_all), title(shelf));
        // Compared as sets, because the default order of the All shelf is not what this test
        // checks.
        assertEquals(new HashSet<String>(Arrays.asList("c002", "c003")), new HashSet<String>(cells(shelf, null)));

        // The toggle switches the grid to the list view; the second click below switches it back
        // so the grid helpers work again.
        shelf.findViewById(R.id.shelf_view_toggle).performClick();
        AppTestHost.settle();
        assertEquals(View.VISIBLE, shelf.listView.getVisibility());
        assertEquals(View.GONE, shelf.gridView.getVisibility());
        shelf.findViewById(R.id.shelf_view_toggle).performClick();
        AppTestHost.settle();

        // Series follows All, and swiping back returns to All.
        swipe(shelf, 300, 10);
        assertEquals(shelf.getString(R.string.preset_shelf_series), title(shelf));
        swipe(shelf, 10, 300);
        assertEquals(shelf.getString(R.string.preset_shelf_all), title(shelf));

        // The search field lives inside the grid view, so it is looked up there.
        EditText search = shelf.gridView.findViewById(R.id.shelf_search_field);
        search.setText("river");
        AppTestHost.settle();
        // With "river" typed, only c003 is left in the grid.
        assertEquals(Arrays.asList("c003"), cells(shelf, null));
        // Clearing the search brings both books back before c003 is tapped below.
        search.setText("");
        AppTestHost.settle();

        // An owned title that is not on the device yet is asked for; the store stand-in refuses its licence.
        List<String> changes = ShelfPartSteps.statusChanges();
        cells(shelf, "c003");
        AppTestHost.settle();
        // The message shows every recorded change when the waiting state is missing.
        assertTrue(changes.toString(), changes.contains("c003=DOWNLOAD_NOTIFY_WAITING"));
        // The refused licence means c003 never reaches the downloaded state.
        assertNotEquals(ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED,
                MGContentsManager.getOnlineContentsItem("c003").getContentsStatus());
    }

    @Test
    public void shelvesAreAddedReorderedEditedDeletedAndBooksSortedAndMoved() throws Exception {
        ShelfActivity shelf = openShelf();
        // The delete menu item opens the shelf list used for adding, moving, editing and removing
        // shelves.
        menu(shelf, R.id.menu_shelf_delete);
        ListView rows = shelf.shelfListView.findViewById(R.id.bookshelf_list);
        // Header rows come before the shelves, so first is the list position of the first user
        // shelf.
        int first = rows.getHeaderViewsCount();

        // A 65-character name is refused with the invalid-name toast and nothing is stored.
        addShelf(shelf, rows, "x".repeat(65));
        assertEquals(shelf.getString(R.string.bookshelf_error_invalid_name), ShadowToast.getTextOfLatestToast());
        // Sixty-four x's plus two spaces is accepted and stored as the 64 x's alone, so the length
        // limit is checked after the trailing spaces go.
        addShelf(shelf, rows, "x".repeat(64) + "  ");
        addShelf(shelf, rows, "Two");
        assertEquals(Arrays.asList("x".repeat(64), "Two"), myShelves());

        // Dragging the second shelf row onto the first swaps the two shelves in the database.
        drag(rows, first + 1, first);
        assertEquals(Arrays.asList("Two", "x".repeat(64)), myShelves());

        // After the swap the row at first + 1 is the long name; tapping it opens the edit panel,
        // where the update button renames it to One.
        rows.performItemClick(null, first + 1, 0);
        ((EditText) shelf.editView.findViewById(R.id.bookshelf_edit_name)).setText("One");
        shelf.editView.findViewById(R.id.bookshelf_edit_update).performClick();
        AppTestHost.settle();
        assertEquals(Arrays.asList("Two", "One"), myShelves());

        // The row's checkbox is ticked, then its remove button deletes the ticked shelf, One.
        rows.getAdapter().getView(first + 1, null, rows).findViewById(R.id.bookshelf_item_checkbox).performClick();
        rows.getAdapter().getView(first + 1, null, rows).findViewById(R.id.bookshelf_item_remove_button).performClick();
        AppTestHost.settle();
        assertEquals(Arrays.asList("Two"), myShelves());

        // Back closes the shelf list before the sort menu is opened.
        back(shelf);
        menu(shelf, R.id.menu_shelf_sort);
        // Sort choice 1 stores PURCHASED_DATE on the All shelf and orders the grid c002, c003.
        pick(shelf.sortMenuView, 1);
        assertEquals(Arrays.asList("c002", "c003"), cells(shelf, null));
        assertEquals(Bookshelf$SortType.PURCHASED_DATE, BookshelfDB.getAllShelf().getSortType());

        // Choice 0 of the pick menu lets books be selected; c003 is tapped and the edit button
        // offers the shelf list as a destination.
        menu(shelf, R.id.menu_shelf_pick);
        pick(shelf.debugMenuView, 0);
        cells(shelf, "c003");
        shelf.shelfView.findViewById(R.id.shelf_edit_button).performClick();
        AppTestHost.settle();
        // Choosing row first, the shelf Two, adds c003 to it and switches the screen to that
        // shelf.
        rows.performItemClick(null, first, 0);
        AppTestHost.settle();
        assertEquals("Two", title(shelf));
        assertEquals(Arrays.asList("c003"), shelfNamed("Two").getBooks());
    }

    @Test
    public void allShelfDownloadsEveryOwnedBookAndDeletesOnlyFilesOnTheDevice() throws Exception {
        ShelfActivity shelf = openShelf();
        List<String> changes = ShelfPartSteps.statusChanges();
        // The batch download dialog starts with the number of owned books, 2.
        menu(shelf, R.id.menu_shelf_download_all);
        assertTrue(dialogText().startsWith(String.format(shelf.getString(R.string.shelf_download_count), 2)));
        // Confirming toasts that the batch started and puts both titles into the waiting state.
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(shelf.getString(R.string.shelf_download_all_started), ShadowToast.getTextOfLatestToast());
        assertTrue(changes.toString(), changes.contains("c002=DOWNLOAD_NOTIFY_WAITING"));
        assertTrue(changes.toString(), changes.contains("c003=DOWNLOAD_NOTIFY_WAITING"));

        menu(shelf, R.id.menu_shelf_pick);
        // Choice 1 of the pick menu is delete mode, in which the move button shows.
        pick(shelf.debugMenuView, 1);
        View delete = shelf.shelfView.findViewById(R.id.shelf_move_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Its licence was refused once: c003 is back to owned and not on the device, so it cannot be picked.
        assertEquals(ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED,
                MGContentsManager.getOnlineContentsItem("c003").getContentsStatus());
        cells(shelf, "c003");
        // The tap on c003 selects nothing, because only books on the device can be picked for
        // deletion.
        assertTrue(shelf.currentShelf.getSelectedBookNames().isEmpty());
        delete.performClick();
        assertEquals(shelf.getString(R.string.shelf_delete_confirm), dialogText());
        // Confirming with nothing selected ends selection mode (mode 0) and hides the button,
        // while the All shelf still lists both owned books.
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(0, shelf.gridAdapter.getSelectionMode());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(2, BookshelfDB.getAllShelf().getBooks().size());
    }

    /** With 10 MB or less free, confirming the batch download past its space warning starts nothing. */
    @Test
    public void allShelfDownloadStartsNothingOnAnAlmostFullDevice() throws Exception {
        ShelfActivity shelf = openShelf();
        // The root file system reports 1 << 20 blocks with 1 free and 1 available, which puts free
        // space under the limit named in the test's comment.
        ShadowStatFs.registerStats("/", 1 << 20, 1, 1);
        List<String> changes = ShelfPartSteps.statusChanges();
        menu(shelf, R.id.menu_shelf_download_all);
        // The confirmation ends with the low-space warning.
        assertTrue(dialogText().endsWith(shelf.getString(R.string.shelf_download_space)));
        press(Dialog.BUTTON_POSITIVE);
        assertNotEquals(shelf.getString(R.string.shelf_download_all_started), ShadowToast.getTextOfLatestToast());
        // Confirming still starts no download: no status change is recorded and the started toast
        // is not shown.
        assertTrue(changes.toString(), changes.isEmpty());
    }

    @Test
    public void seriesShelfOpensTheSeriesOwnShelfAndSwipesWrapAround() throws Exception {
        ShelfActivity shelf = openShelf();
        swipe(shelf, 300, 10);
        // On the Series shelf only c002 is listed; tapping it opens that series' own shelf.
        assertEquals(Arrays.asList("c002"), cells(shelf, "c002"));
        AppTestHost.settle();
        assertEquals("Star Sailors", title(shelf));
        assertEquals(Bookshelf$ShelfType.EACH_SERIES_SHELF, shelf.currentShelf.getShelfType());
        // Back from a series' own shelf returns to the Series shelf, not to All.
        back(shelf);
        assertEquals(shelf.getString(R.string.preset_shelf_series), title(shelf));
        // A forward swipe from the Series shelf wraps around to All.
        swipe(shelf, 300, 10);
        assertEquals(shelf.getString(R.string.preset_shelf_all), title(shelf));
    }

    /** A sign-in or sign-out sends every tab back to its root: the shelf tab shows the All shelf's books again. */
    @Test
    public void backToRootShowsTheAllShelfAndItsBooks() throws Exception {
        ShelfActivity shelf = openShelf();
        // Starts away from the root, on the Series shelf, so the reset is visible.
        swipe(shelf, 300, 10);
        assertEquals(Arrays.asList("c002"), cells(shelf, null));
        // Called directly, as a sign-in or sign-out would; the All title and both books must come
        // back.
        shelf.backToRoot();
        AppTestHost.settle();
        assertEquals(shelf.getString(R.string.preset_shelf_all), title(shelf));
        assertEquals(new HashSet<String>(Arrays.asList("c002", "c003")), new HashSet<String>(cells(shelf, null)));
    }
}
