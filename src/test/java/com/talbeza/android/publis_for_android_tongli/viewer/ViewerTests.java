/*
 * Shared steps the viewer tests use to reach a viewer: getting to the file browser from Settings,
 * and tapping a file to start whatever viewer the browser picks. Also giving a reader a drawing
 * surface, drawing frames so animations settle, writing test files, and finding views by type.
 * Each step settles the app's queued work through AppTestHost.settle before the next step reads
 * state. Started activities are always built from the intents the app itself fired.
 */
package com.talbeza.android.publis_for_android_tongli.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps;
import com.talbeza.android.publis_for_android_tongli.browsefile.FolderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** Shared steps of the viewer tests: the ways the app itself reaches its viewers. */
public final class ViewerTests {

    private ViewerTests() {
    }

    /** Starts the app, agrees to the terms and opens Settings > local files: the file browser. */
    public static FolderActivity openFileBrowser() throws Exception {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // a device with 4 GB free
        ActivityGroup main = (ActivityGroup) AppTestHost.launchAndAgree();
        // Switches the main ActivityGroup to its settings tab. The settle lets the child activity
        // start before getCurrentActivity reads it.
        main.findViewById(R.id.tab_strategy_setting).performClick();
        AppTestHost.settle();
        Activity settings = main.getLocalActivityManager().getCurrentActivity();
        String title = settings.getString(R.string.setting_local_files);
        // The row is found by its localized title. The intent it fires is then used to build the
        // browser.
        ShelfPartSteps.tapRow(settings, title);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
    }

    /** Taps the file in the browser's list and starts the activity the browser starts for it. */
    public static Activity tap(FolderActivity browser, File file) throws Exception {
        // Lists the file's folder first, so its name appears among the list items.
        browser.onDirectoryChanged(file.getParentFile());
        ListView list = browser.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are plain name strings, and every row equal to the file's name is clicked.
            if (file.getName().equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        AppTestHost.settle();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        // Nothing has started yet and an AlertDialog is up. Its negative button is the one that
        // lets opening continue.
        if (intent == null && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            // fonts are missing: agree to download them from the stand-in; the reader opens after
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Up to 10 settles, stopping at the first activity that starts.
            for (int i = 0; i < 10 && intent == null; i++) {
                AppTestHost.settle();
                intent = shadowOf(browser).getNextStartedActivity();
            }
        }
        // Returns null when nothing was started, even after the retries.
        if (intent == null) {
            return null;
        }
        // The viewer class comes from the intent, so the browser's choice decides what is built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity viewer = Robolectric.buildActivity(type, intent).setup().get();
        AppTestHost.settle();
        return viewer;
    }

    /** What the device does for a shown reader: creates its page surface and draws frames. */
    public static com.talbeza.android.nfbookreader.PageView show(Activity reader) throws Exception {
        com.talbeza.android.nfbookreader.PageView page = find(reader.getWindow().getDecorView(), com.talbeza.android.nfbookreader.PageView.class);
        // The surface callbacks are called by hand with the view's own size, as the device would
        // call them.
        page.surfaceCreated(page.getHolder());
        page.surfaceChanged(page.getHolder(), 0, page.getWidth(), page.getHeight());
        frames(reader);
        return page;
    }

    /** Draws the window for a while, as the display does, so that running animations end. */
    public static void frames(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // One ARGB_8888 bitmap the size of the window is reused for every pass. The window needs a
        // nonzero size, since createBitmap rejects a width or height of 0.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 20 passes, each sleeping 50 ms and advancing the main looper by 100 ms. That is about 1
        // s of real time and 2 s of looper time.
        for (int i = 0; i < 20; i++) {
            root.draw(new Canvas(frame));
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    public static File write(File dir, String name, byte[] data) throws IOException {
        // Creates missing folders. An existing file with that name is overwritten.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Depth-first search that checks view itself first. Returns the first match in child order, or
     * null if there is none.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
