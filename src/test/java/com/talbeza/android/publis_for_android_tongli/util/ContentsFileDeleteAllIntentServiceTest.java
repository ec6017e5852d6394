/*
 * Checks the delete-all flow. Files are laid out in the first storage path, the deletion screen is
 * built, and the service it starts is run synchronously on the test thread. The test then checks
 * which files remain and that the screen closes once the finish broadcast is delivered.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.preference.ContentsFileDeleteAllActivity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: deleting every content folder (sign-out), as the deletion screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class ContentsFileDeleteAllIntentServiceTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void deletesEveryContentFolderButTmpThenTheScreenCloses() throws Exception {
        Activity main = AppTestHost.launchAndAgree();
        File storage = new File(MGFileManager.getStoragePaths()[0]);
        File book = new File(storage, "c001/book.jar");
        File tmp = new File(storage, "tmp/part.jar");
        File plain = new File(storage, "info_1_0_0.json");
        // The non-short-circuit | runs both mkdirs and createNewFile. The assertion holds if
        // either one created something, so a folder left from an earlier run still passes.
        assertTrue(book.getParentFile().mkdirs() | book.createNewFile());
        assertTrue(tmp.getParentFile().mkdirs() | tmp.createNewFile());
        // True whether the file is new or was already there.
        assertTrue(plain.createNewFile() | plain.exists());

        // Drops services started at launch, so the next started service is the one the deletion
        // screen starts.
        shadowOf(main.getApplication()).clearStartedServices();
        Activity screen = Robolectric.buildActivity(ContentsFileDeleteAllActivity.class).setup().get();
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(ContentsFileDeleteAllIntentService.class.getName(), start.getComponent().getClassName());
        // The intent is handled directly, so deletion has finished before the assertions run.
        Robolectric.buildIntentService(ContentsFileDeleteAllIntentService.class, start).create().handleIntent();

        assertFalse(book.getParentFile().exists());
        assertTrue(tmp.exists());
        // The tmp folder and a plain file at the top of storage both stay. Only the content folder
        // c001 is removed.
        assertTrue(plain.exists());
        // the finish broadcast closes the progress screen
        AppTestHost.settle();
        assertTrue(screen.isFinishing());
    }
}
