/*
 * Starts the magazine viewer's preference and mini-browser activities directly with hand-built
 * intents, after launching the app and accepting its terms. The preference test opens the screen
 * with an orientation extra of 1 and checks that the landscape-scroll option is disabled. It then
 * unchecks page numbers and fires the reset option's click listener, and expects the default to
 * return both in the default shared preferences and on the checkbox. The browser test checks the
 * loaded URL, the window width and the close button.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The magazine viewer's own screens, started with the intents the viewer builds for them (the viewer
 * itself stops at the refused licence, see ViewerStarterTest): its preferences and its mini browser.
 */
@RunWith(RobolectricTestRunner.class)
public class MGViewerScreensTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void preferencesOfAFixedOrientationMagazineAndTheirReset() throws Exception {
        AppTestHost.launchAndAgree();
        // the option menu's intent for a magazine whose orientation is fixed
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MGPreferenceActivity.class).putExtra("mgv_orientation", 1);
        MGPreferenceActivity prefs = Robolectric.buildActivity(MGPreferenceActivity.class, intent).setup().get();
        String pageNumbers = prefs.getString(R.string.mgv_pref_show_pagenum_key);
        // With "mgv_orientation" at 1, the landscape-scroll preference is shown disabled.
        assertFalse(prefs.findPreference(prefs.getString(R.string.mgv_pref_landscape_scroll_key)).isEnabled());
        ((CheckBoxPreference) prefs.findPreference(pageNumbers)).setChecked(false);

        Preference reset = prefs.findPreference(prefs.getString(R.string.mgv_pref_init_setting_key));
        // The reset listener is called directly, with the reset preference itself as the argument,
        // as a click would do.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        // false is passed as getBoolean's fallback, so a key left missing after the reset fails
        // instead of passing. Only a stored true counts.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean(pageNumbers, false));
        // The checkbox on screen must follow the reset too, not only the stored value.
        assertTrue(((CheckBoxPreference) prefs.findPreference(pageNumbers)).isChecked());
    }

    @Test
    public void miniBrowserOpensTheLinkInAWindowAndCloses() throws Exception {
        AppTestHost.launchAndAgree();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MGMiniBrowserActivity.class).putExtra("url", "http://example.org/map");
        MGMiniBrowserActivity browser = Robolectric.buildActivity(MGMiniBrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.mg_mini_browser_webview);
        assertEquals("http://example.org/map", shadowOf(web).getLastLoadedUrl());
        // The window is 80% of the display width, truncated to int. For example, a 1000-pixel-wide
        // display gives a width of 800.
        assertEquals((int) (browser.getResources().getDisplayMetrics().widthPixels * 0.8), browser.getWindow().getAttributes().width);
        browser.findViewById(R.id.mg_mini_browser_bar_close).performClick();
        // The close button in the bar finishes the activity.
        assertTrue(browser.isFinishing());
    }
}
