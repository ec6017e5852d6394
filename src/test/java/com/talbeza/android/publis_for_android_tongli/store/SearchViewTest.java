/*
 * Tests the store's SearchView, opened by tapping Search on the Store tab. Typing a word lists
 * matching titles and authors under their headings. The author list and two tag lists are compared
 * row by row, and a back key sent to the store returns to the search screen between them.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    private static SearchView openSearch(StoreActivity store) throws Exception {
        tap(store.activityView, "Search");
        return find(store.activityView, SearchView.class);
    }

    /** Typing finds titles and authors; a found title opens its detail. */
    @Test
    public void typedWordFindsTitleAndAuthor() throws Exception {
        StoreActivity store = openStore();
        SearchView search = openSearch(store);
        ((EditText) search.findViewById(R.id.search_edit)).setText("river");
        AppTestHost.settle();
        // The typed word comes first because texts() also reads the visible EditText.
        assertEquals(Arrays.asList("river", "Titles", "Quiet River", "Authors", "Jun Hayase"), texts(search));

        tap(search, "Quiet River");
        ContentsDetailView detail = find(store.activityView, ContentsDetailView.class);
        assertEquals("Quiet River", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    /** By author lists each author once; a tag of group 01 lists in its own order, other tags by title under index letters. */
    @Test
    public void authorListAndTagOrders() throws Exception {
        StoreActivity store = openStore();
        SearchView search = openSearch(store);
        tap(search, "Search by author");
        assertEquals(Arrays.asList("A", "Anonymous", "H", "Harbor Atlas editors", "J", "Jun Hayase", "M", "Mina Oda", "S", "Store staff"),
                rows(search));

        // The back key goes straight to the store activity's onKeyDown and leaves the author list,
        // so the tag names are visible again for the next tap.
        store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(search, "Adventure");
        // Star Sailors 2 comes before Star Sailors 1, so the group 01 tag keeps its own order
        // rather than sorting by title.
        assertEquals(Arrays.asList("Star Sailors 2", "Star Sailors 1"), rows(search));

        store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(search, "Classics");
        assertEquals(Arrays.asList("O", "Old Tales"), rows(search));
    }
}
