package com.talbeza.android.publis_for_android_tongli;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the app under Robolectric as the host does, from the
 * manifest's Application and launcher entry, with the store stand-in on loopback, then prints
 * what the screen shows and saves screenshots in target/ (start-1.png, and start-2.png after the
 * EULA is agreed to). Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (add -Dstart.log=true for the app's log).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        System.out.println("store stand-in: " + AppTestHost.server());
    }

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property and is true only for the text "true",
        // ignoring case.
        if (Boolean.getBoolean("start.log")) {
            // Sends Robolectric's captured android.util.Log output to standard out.
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Activity activity = AppTestHost.launch();
        show(activity, 1);

        // getLatestDialog may return null; the instanceof test also rules that out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            System.out.println("-- tapping the dialog's positive button (agree)");
            ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
            AppTestHost.settle();
            // A second screen and screenshot happen only when a dialog was agreed to; otherwise
            // the run ends after step 1.
            show(activity, 2);
        }
    }

    private static void show(Activity activity, int step) throws Exception {
        System.out.println("== screen " + step + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The most recent toast shown in this test, or null when none was shown.
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        // A view that was never laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so no screenshot is taken then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // Falls back to "target" when build.dir is unset; step 2 gives target/start-2.png.
            File png = new File(System.getProperty("build.dir", "target"), "start-" + step + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + png);
        }
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents are printed as
        // well.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the output is a flat list in tree order
                // rather than a nested outline.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
