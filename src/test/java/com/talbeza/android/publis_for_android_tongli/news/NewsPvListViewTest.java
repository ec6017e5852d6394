/*
 * Opens the Store, touches the news ticker and checks that the feed's articles, but not its
 * videos, fill the news list. Tapping an article loads its page into a web view, and the
 * com-access-pv link starts PvListActivity, which lists the videos. The StoreTestSupport helpers
 * (touch, find, rows, tap, tapLink) do the taps and read the row texts.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsPvListViewTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** A tap on the ticker lists the feed's articles; an article opens its page. com-access-pv lists the videos. */
    @Test
    public void newsAndPvListsFromTheFeed() throws Exception {
        StoreActivity store = openStore();
        View screen = store.getWindow().getDecorView();
        touch(store.findViewById(R.id.textview_rss_title));
        NewsPvListView news = find(screen, NewsPvListView.class);
        List<String> articles = rows(news);
        // The first row holds the feed's first article title.
        assertEquals("Harbor Atlas May issue", articles.get(0));
        assertTrue(articles.toString(), articles.contains("Star Sailors volume 2 is out") && articles.contains("Old Tales is free to read"));
        // The video entry of the same feed is kept out of the news list.
        assertFalse(articles.contains("Star Sailors trailer"));

        tap(news, "Star Sailors volume 2 is out");
        WebView page = find(screen, WebView.class);
        // The article's page is loaded from the test server's articles path.
        assertEquals(AppTestHost.server() + "articles/002.html", shadowOf(page).getLastLoadedUrl());

        tapLink(store, "com-access-pv://");
        Intent pvList = shadowOf(store).getNextStartedActivity();
        // The started intent is only recorded, so PvListActivity is built from it by hand and
        // settled.
        Activity pv = Robolectric.buildActivity(PvListActivity.class, pvList).setup().get();
        AppTestHost.settle();
        assertEquals("Star Sailors trailer", rows(pv.getWindow().getDecorView()).get(0));
        tap(pv.getWindow().getDecorView(), "Star Sailors trailer");
        // Tapping a video starts an activity whose data ends with the video's id.
        assertTrue(shadowOf(pv).getNextStartedActivity().getDataString().endsWith("v=starsailors01"));
    }
}
