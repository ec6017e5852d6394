/*
 * Drives the reader's settings screen from an open text book. Each test writes a book into the
 * app's external "data" folder, opens it from the file browser, picks the settings menu item and
 * builds SettingViewerActivity from the intent the reader started. After a change, the settings
 * screen is backed out of and taken through pause, stop and destroy, the reader's shadow finishing
 * flag is cleared and the main loop settled. The reader's page count or page colour can then be
 * compared with what it was before. shownWithText finds option buttons by their visible label.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.publis.PublisPageViewTest;
import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.browsefile.FolderActivity;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.talbeza.android.publis_for_android_tongli.viewer.ViewerTests;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The reader's settings screen: a changed font size is stored and the book is laid out anew. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewerActivityTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The shown view whose text is the given string, searched under root. */
    static View shownWithText(View root, String text) {
        // contentEquals compares character content, so a spanned or styled CharSequence still
        // matches a plain label.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches depth first in child order, so the first match wins. It returns null when no
        // view in the tree shows the text, and a caller that uses the result directly then fails
        // with a NullPointerException.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void otherFontSizeIsStoredAndTheBookIsLaidOutAgain() throws Exception {
        FolderActivity browser = ViewerTests.openFileBrowser();
        // Two hundred copies of the line give a book of several pages, so the last page number has
        // room to move when the font size changes.
        File book = ViewerTests.write(new File(browser.getExternalFilesDir(null), "data"), "field.txt",
                "Stars over the field, and the wind in the grass.\n".repeat(200).getBytes("UTF-8"));
        Activity reader = ViewerTests.tap(browser, book);
        PageView page = ViewerTests.show(reader);
        // The page count under the current font size, compared with the count after the change.
        int pages = page.getPageNoManager().getLastPageNo();

        shadowOf(reader).clickMenuItem(R.id.viewer_setting);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        // The reader passes the preference layout to show as the "data" extra, and for a plain
        // text book it is the novel layout.
        assertEquals(R.xml.setting_viewer_novel, intent.getIntExtra("data", 0));
        ActivityController<SettingViewerActivity> controller = Robolectric.buildActivity(SettingViewerActivity.class, intent).setup();
        SettingViewerActivity settings = controller.get();
        AppTestHost.settle();
        // the size the reader does not use now: XS, or XL when XS is in use
        boolean smallest = "0".equals(String.valueOf(PublisPreferenceManager.getInstance().getPreferenceValue(R.string.preference_font_size_key)));
        // Picking the size that is not in use makes the click a real change of preference.
        // Clicking the current size would leave the page count unchanged and fail the last
        // assertion.
        View size = shownWithText(settings.getWindow().getDecorView(),
                settings.getString(smallest ? R.string.setting_viewer_xlarge : R.string.setting_viewer_xsmall));
        size.performClick();
        assertTrue(((ToggleButton) size).isChecked());
        settings.onBackPressed();
        controller.pause().stop().destroy();
        // Clears the shadow's finishing flag on the reader before it is shown again.
        shadowOf(reader).resetIsFinishing();
        AppTestHost.settle();
        page = ViewerTests.show(reader);
        // Only a different count is required, so a change to either a larger or a smaller size
        // passes.
        assertNotEquals(pages, page.getPageNoManager().getLastPageNo());
    }

    @Test
    public void lineSpacingSummaryIsItsValueAndUnit() throws Exception {
        FolderActivity browser = ViewerTests.openFileBrowser();
        File book = ViewerTests.write(new File(browser.getExternalFilesDir(null), "data"), "short.txt",
                "Stars over the field.\n".getBytes("UTF-8"));
        Activity reader = ViewerTests.tap(browser, book);
        ViewerTests.show(reader);
        shadowOf(reader).clickMenuItem(R.id.viewer_setting);
        SettingViewerActivity settings = Robolectric.buildActivity(SettingViewerActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        AppTestHost.settle();
        View title = shownWithText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_viewer_line_spacing));
        // The summary TextView sits next to the title under the same parent and is found by the
        // platform's android.R.id.summary id.
        TextView summary = ((View) title.getParent()).findViewById(android.R.id.summary);
        Object value = PublisPreferenceManager.getInstance().getPreferenceValue(R.string.preference_line_spacing_key);
        // The summary is the stored value with the unit string appended directly, with no
        // separator. For example, a value of 1.5 and a unit "x" would read "1.5x".
        assertEquals(value + settings.getString(R.string.setting_viewer_line_spacing_unit), summary.getText().toString());
    }

    @Test
    public void whiteOnBlackDrawsTheReadersPageOnBlack() throws Exception {
        FolderActivity browser = ViewerTests.openFileBrowser();
        File book = ViewerTests.write(new File(browser.getExternalFilesDir(null), "data"), "night.txt",
                "Stars over the field.\n".getBytes("UTF-8"));
        // The colour preference is set before the reader opens, so the page starts from a known
        // colour value and the white-on-black click below is a change from it.
        PublisPreferenceManager.getInstance().setPreferenceValue(R.string.preference_color_key, 0); // a run before may have kept another
        Activity reader = ViewerTests.tap(browser, book);
        ViewerTests.show(reader);
        shadowOf(reader).clickMenuItem(R.id.viewer_setting);
        ActivityController<SettingViewerActivity> controller = Robolectric.buildActivity(SettingViewerActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        SettingViewerActivity settings = controller.get();
        AppTestHost.settle();
        shownWithText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_viewer_white_on_black)).performClick();
        settings.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(reader).resetIsFinishing();
        AppTestHost.settle();
        // shownColour samples the page the reader draws once the settings screen is gone, and
        // black is expected from the white-on-black choice.
        assertEquals(Color.BLACK, PublisPageViewTest.shownColour(ViewerTests.show(reader)));
    }
}
