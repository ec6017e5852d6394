/*
 * Follows a bookmark through its life in the reader. A long text file is opened through the file
 * browser, the reader goes to page 3, and the bookmark list is opened from the menu for a result.
 * The helpers open the list as a started-for-result activity, fill and save the memo dialog, and
 * deliver long-press menu choices. The result of tapping a bookmark is handed back to the reader
 * by hand, and the reader is then expected on the bookmarked page.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.browsefile.FolderActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.ViewerTests;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Bookmarks of a book in the reader: add, list, edit the memo, delete. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkDialogTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /**
     * The reader's latest for-result start. It is kept so the list's result can later be delivered
     * against the same intent.
     */
    static ShadowActivity.IntentForResult started;

    /** The bookmark list the reader's menu opens, started for a result as the reader asks. */
    static ActivityController<BookMarkDialog> open(Activity reader) {
        shadowOf(reader).clickMenuItem(R.id.viewer_bookmark);
        started = shadowOf(reader).getNextStartedActivityForResult();
        ActivityController<BookMarkDialog> controller = Robolectric.buildActivity(BookMarkDialog.class, started.intent);
        // Gives the list a calling activity, as a started-for-result activity has, before setup
        // runs its lifecycle.
        shadowOf(controller.get()).setCallingActivity(reader.getComponentName());
        return controller.setup();
    }

    static void saveMemo(String memo) {
        // Acts on the latest dialog, which must be the memo editor that the previous action
        // opened.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.mg_edit_memo_text)).setText(memo);
        edit.findViewById(R.id.mg_edit_memo_save).performClick();
        // Saving is expected to dismiss the editor.
        assertFalse(edit.isShowing());
    }

    /** The user's choice from a row's long-press menu. */
    static void choose(BookMarkDialog bookmarks, int itemId, final int row) {
        // The menu item reports row as both position and id, so the dialog acts on that list row.
        bookmarks.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, row);
            }
        });
    }

    @Test
    public void addListEditAndDeleteABookmark() throws Exception {
        FolderActivity browser = ViewerTests.openFileBrowser();
        // 200 repeats make the book long enough to have a page 3.
        File book = ViewerTests.write(new File(browser.getExternalFilesDir(null), "data"), "river.txt",
                "The boy looked out at the river of light.\n".repeat(200).getBytes("UTF-8"));
        Activity reader = ViewerTests.tap(browser, book);
        PageView page = ViewerTests.show(reader);
        // The header bookmarks the page currently shown, so page 3 is shown before the list is
        // opened.
        page.jumpToPage(3);
        ViewerTests.frames(reader);

        // add: the header takes the page shown as a new bookmark, with a memo
        ActivityController<BookMarkDialog> controller = open(reader);
        BookMarkDialog bookmarks = controller.get();
        ListView list = bookmarks.findViewById(R.id.bookmark_list);
        assertEquals(0, list.getCount());
        bookmarks.headerLayout.performClick();
        saveMemo("river page");
        assertEquals(1, list.getCount());
        // Destroyed before reopening, so the next open has to read the bookmark from storage.
        controller.pause().stop().destroy();

        // list: opened again, the stored bookmark is there; edit its memo
        controller = open(reader);
        bookmarks = controller.get();
        list = bookmarks.findViewById(R.id.bookmark_list);
        assertEquals(1, list.getCount());
        BookMarkListItem item = (BookMarkListItem) list.getItemAtPosition(0);
        assertEquals("river page", item.getMemo());
        // Item id 0 opens the memo editor for row 0, which the saveMemo call right after relies
        // on.
        choose(bookmarks, 0, 0);
        saveMemo("the river");
        assertEquals("the river", ((BookMarkListItem) list.getItemAtPosition(0)).getMemo());

        // a tap on it takes the reader back to its page
        page.jumpToPage(1);
        // Page 1 is drawn first, so arriving at 3 afterwards can only come from the bookmark's
        // result.
        ViewerTests.frames(reader);
        list.performItemClick(null, 0, 0);
        assertTrue(bookmarks.isFinishing());
        controller.pause().stop().destroy();
        // The list's result code and intent are delivered to the reader by hand, against the
        // intent it was started with.
        shadowOf(reader).receiveResult(started.intent, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
        ViewerTests.frames(reader);
        assertEquals(3, page.getCurrentPageNum());

        // delete: the last bookmark gone, the list closes and nothing stays stored
        controller = open(reader);
        bookmarks = controller.get();
        // Deleting the only bookmark finishes the list.
        choose(bookmarks, R.id.bookmark_menu_delete, 0);
        assertTrue(bookmarks.isFinishing());
        controller.pause().stop().destroy();
        // Opened once more to check that nothing stayed stored.
        controller = open(reader);
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.bookmark_list)).getCount());
    }
}
