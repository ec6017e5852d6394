/*
 * Checks that the Link tab's web view loads the help page from the host that AppTestHost.server
 * started.
 */
package com.talbeza.android.publis_for_android_tongli.link;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The Link tab shows the help page, from the host the store setting names. */
    @Test
    public void linkTabShowsHelpPage() throws Exception {
        MainActivity main = (MainActivity) AppTestHost.launchAndAgree();
        main.findViewById(R.id.tab_strategy_link).performClick();
        AppTestHost.settle();
        // Tab screens are hosted by the LocalActivityManager under their tab id written as a
        // string, so this is how the tab's LinkActivity is found.
        LinkActivity link = (LinkActivity) main.getLocalActivityManager().getActivity(String.valueOf(R.id.tab_strategy_link));
        WebView web = link.findViewById(R.id.default_webview);
        // The expected URL is the server's base joined with app/help.html, so the page has to come
        // from the same host the store uses.
        assertEquals(AppTestHost.server() + "app/help.html", shadowOf(web).getLastLoadedUrl());
    }
}
