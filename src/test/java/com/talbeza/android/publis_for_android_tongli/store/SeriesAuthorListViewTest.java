/*
 * Opens the detail of c001 from the Store tab and follows its Series and Author buttons to
 * SeriesAuthorListView. It checks which titles each list includes and leaves out, and that a
 * listed title opens its own detail.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesAuthorListViewTest {
    /**
     * Sends a back key straight to the store activity and settles, closing one level of the
     * stacked store screens.
     */
    private static void back(StoreActivity store) throws Exception {
        store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestHost.settle();
    }

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The detail's series and author buttons list the titles of the same series and of the same author. */
    @Test
    public void seriesAndAuthorLists() throws Exception {
        StoreActivity store = openStore();
        tapLink(store, "com-access-store://?id=c001");
        tap(store.activityView, "Series");
        SeriesAuthorListView series = find(store.activityView, SeriesAuthorListView.class);
        List<String> texts = texts(series);
        assertEquals("Series", texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Star Sailors 1", "Star Sailors 2")));
        assertFalse(texts.contains("Quiet River"));

        tap(series, "Star Sailors 2");
        ContentsDetailView detail = find(store.activityView, ContentsDetailView.class);
        assertEquals("Star Sailors 2", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // The first back closes Star Sailors 2's detail and the second closes the series list, so
        // c001's detail is shown again for the Author tap.
        back(store);
        back(store);
        tap(find(store.activityView, ContentsDetailView.class), "Author");
        texts = texts(find(store.activityView, SeriesAuthorListView.class));
        // The author list's heading comes from a string resource, read through the activity so the
        // test follows the resource text.
        assertEquals(store.getString(R.string.author_list_title), texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Star Sailors 1", "Star Sailors 2")));
        assertFalse(texts.contains("Old Tales"));
    }
}
