/*
 * Drives the launched app from the Top tab's news ticker to the in-app browser. It then checks
 * that a link in the app's own scheme opens a store title over the page. Robolectric only records
 * the activity the ticker starts, so the test builds DefaultWebActivity from that intent itself.
 * It reads the WebView's client from the shadow and calls shouldOverrideUrlLoading directly.
 */
package com.talbeza.android.publis_for_android_tongli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the in-app browser started by BrowserStarter, and the store links of its pages. */
@RunWith(RobolectricTestRunner.class)
public class DefaultWebActivityTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test launches the app.
        AppTestHost.server();
    }

    @Test
    public void newsTickerOpensTheArticleInTheBrowserWhoseStoreLinksOpenOverThePage() throws Exception {
        Activity main = AppTestHost.launchAndAgree();
        main.findViewById(R.id.tab_strategy_top).performClick();
        AppTestHost.settle();
        // the news ticker of the Top tab
        Activity top = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        View ticker = top.findViewById(R.id.top_rss_textview);
        // A single ACTION_DOWN at (1,1) is enough to start the browser; no ACTION_UP is sent.
        ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(DefaultWebActivity.class.getName(), web.getComponent().getClassName());
        // The URL is passed as the assertion message, and it must lie under the server's articles/
        // path.
        assertTrue(web.getDataString(), web.getDataString().startsWith(AppTestHost.server() + "articles/"));

        DefaultWebActivity browser = Robolectric.buildActivity(DefaultWebActivity.class, web).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.webcontent_view_with_footer);
        // The browser must load the intent's URL unchanged.
        assertEquals(web.getDataString(), shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();

        // a store link wrapped in the app's own scheme opens the title over the page
        assertTrue(client.shouldOverrideUrlLoading(page, "com-access-MV55://?uri=" + Uri.encode("com-access-store://?id=c003")));
        assertTrue(browser.currentView instanceof ContentsDetailView);
    }
}
