/*
 * Tests call server from @BeforeClass and then launch or launchAndAgree in each test. settle is
 * the shared wait after any action that hands work to other threads. Other test classes compare
 * URLs against the string that server returns.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import storeserver.StoreServer;

/**
 * Starts the app the way the host does, for the start command and the tests: the store stand-in on
 * loopback first (call {@link #server()} from @BeforeClass, before any app class reads the setting),
 * then the manifest's launcher activity; {@link #settle()} lets the app's threads and the main
 * looper run.
 */
public final class AppTestHost {

    public static String server() {
        return StoreServer.startOnce();
    }

    /** The launcher activity of the manifest, created, started and resumed. */
    public static Activity launch() throws Exception {
        // Robolectric's file systems report no free space unless told; the device has some.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test starts whichever activity
        // the manifest names as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity from create through resume to visible, and settle then lets its
        // startup work run.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        return activity;
    }

    /** Launches the app and agrees to the terms of use, as a first-time user does. */
    public static Activity launchAndAgree() throws Exception {
        Activity activity = launch();
        // The newest dialog after launch is taken to be the terms dialog, and its positive button
        // accepts the terms.
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        eula.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        return activity;
    }

    /** Lets the app's worker threads run and the main looper deliver what they post. */
    public static void settle() throws InterruptedException {
        // Ten rounds of a 300 ms real sleep, giving worker threads about three seconds in all.
        // Each round then advances the main looper's clock by one second and runs what they posted
        // meanwhile.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
