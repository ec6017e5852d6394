/*
 * Checks the Store tab of a freshly launched app: the lines of the RSS ticker, the page loaded in
 * the web view, the Free list and the detail it opens. It also checks how com-access-webview links
 * change the loaded page, both with a url parameter and without one.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.news.RSSTextView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** Store tab: the news ticker, the web sub-tab on the store's page, the Free list; a tap opens the detail. */
    @Test
    public void storeTabShowsTickerWebPageAndFreeList() throws Exception {
        StoreActivity store = openStore();
        RSSTextView ticker = store.findViewById(R.id.textview_rss_title);
        StringBuilder lines = new StringBuilder();
        // Every ticker child's text is followed by a bar. A match on the text between two bars is
        // therefore a whole line, and not the first one.
        for (int i = 0; i < ticker.getChildCount(); i++) {
            lines.append(((android.widget.TextView) ticker.getChildAt(i)).getText()).append('|');
        }
        assertTrue(lines.toString(), lines.indexOf("|Star Sailors volume 2 is out|") > 0);
        WebView web = store.findViewById(R.id.webcontent_view_with_footer);
        // getLastLoadedUrl is the shadow's record of the most recent loadUrl. It is compared with
        // the server's base address followed by the page path.
        assertEquals(AppTestHost.server() + "app/news.html", shadowOf(web).getLastLoadedUrl());

        tap(store.activityView, "Free");
        List<String> free = rows(store.activityView);
        assertTrue(free.toString(), free.contains("Star Sailors 1") && free.contains("Old Tales"));
        assertFalse(free.contains("Quiet River"));

        tap(store.activityView, "Old Tales");
        ContentsDetailView detail = find(store.activityView, ContentsDetailView.class);
        assertEquals("Old Tales", ((android.widget.TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    /** com-access-webview links load their url parameter in the same web view; without one the page stays. */
    @Test
    public void webViewLinkLoadsInPlace() throws Exception {
        StoreActivity store = openStore();
        WebView web = store.findViewById(R.id.webcontent_view_with_footer);
        tapLink(store, "com-access-webview://?url=" + AppTestHost.server() + "app/help.html");
        assertEquals(AppTestHost.server() + "app/help.html", shadowOf(web).getLastLoadedUrl());
        tapLink(store, "com-access-webview://");
        assertEquals(AppTestHost.server() + "app/help.html", shadowOf(web).getLastLoadedUrl());
    }
}
