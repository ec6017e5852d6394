/*
 * Checks how the app opens store content from a com-access-view link, and how it fails. For each
 * of three titles the test marks the item as downloaded, taps the link, and checks which viewer
 * class the started intent names and the CONTENT_ID it carries. It then creates that viewer, which
 * must finish at once with the licence-error toast; the item's real status is put back in a
 * finally block. The font test puts a folder where the font archive should be written and checks
 * that the download reports one failure code and leaves no dialog open.
 */
package com.talbeza.android.publis_for_android_tongli.viewer;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.openStore;
import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.DownloadFont;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.magazine.MGViewerActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.wallpaper.WallpaperViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store content opened by its com-access-view link: the viewer fits the content, and refuses it without a licence. */
@RunWith(RobolectricTestRunner.class)
public class ViewerStarterTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void eachViewerStopsAtTheRefusedLicenceAndTellsTheUser() throws Exception {
        StoreActivity store = openStore();
        // Each case pairs a content id with the viewer class its link must start.
        String[][] cases = {{"c003", ReaderActivity.class.getName()}, {"c001", MGViewerActivity.class.getName()},
                {"c006", WallpaperViewerActivity.class.getName()}};
        for (String[] c : cases) {
            // downloaded earlier: the shelf lists it as on the device, but the store refuses its licence
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(c[0]);
            // The real status is saved so the finally block can restore it.
            ContentsListStatus$ContentsStatus status = item.getContentsStatus();
            // Marked as downloaded so the link starts a viewer instead of a download.
            item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED);
            try {
                tapLink(store, "com-access-view:///" + c[0]);
                Intent intent = shadowOf(store).getNextStartedActivity();
                // The content id is the assertion message, naming the case that failed.
                assertEquals(c[0], c[1], intent.getComponent().getClassName());
                assertEquals(c[0], intent.getStringExtra("CONTENT_ID"));
                // a viewer that finishes in onCreate is not started or resumed, only destroyed
                ActivityController<? extends Activity> viewer = Robolectric.buildActivity(Class.forName(c[1]).asSubclass(Activity.class), intent).create();
                assertTrue(c[0], viewer.get().isFinishing());
                viewer.destroy();
                // The store context supplies the expected text of the licence-error toast.
                assertEquals(store.getString(R.string.viewer_license_error), ShadowToast.getTextOfLatestToast());
            } finally {
                item.setContentsStatus(status); // the app's item list outlives this test in the JVM
            }
        }
    }

    @Test
    public void fontDownloadWhoseArchiveCannotBeWrittenFailsAtOnce() throws Exception {
        Activity activity = AppTestHost.launchAndAgree();
        // The archive path the font download writes to.
        File zip = new File(DownloadFont.fontZip);
        assertTrue(zip.mkdirs()); // a folder where the archive goes: it cannot be opened for writing
        try {
            List<Integer> results = new ArrayList<>();
            // Each code the download reports is appended to results.
            new DownloadFont(activity, DownloadFont.TYPE.ALL, BookInfo.FileMode.FILEMODE_AOZORA).startDownload(results::add);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppTestHost.settle();
            // The failure is reported exactly once, with the code -4.
            assertEquals(List.of(-4), results);
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no progress dialog is left up
        } finally {
            // Removes the folder so the archive path is free for later tests.
            zip.delete();
        }
    }
}
