/*
 * Toggles the activity between a locked screen orientation and the orientation it had before. The
 * orientation requested at construction is remembered. Each call to applyOrientation does one of
 * two things. If the requested orientation is one of the four fixed values (portrait 1, landscape
 * 0, reverse portrait 9, reverse landscape 8), it restores the remembered value. Otherwise it
 * saves the current request and locks to the fixed orientation that matches the display rotation
 * and the configuration.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Display;

public class ActivityOrientationController {

    private final Activity activity;
    int savedOrientation;

    public ActivityOrientationController(Activity activity) {
        this.savedOrientation = 0;
        this.activity = activity;
        // The first unlock restores the orientation the activity requested when this controller
        // was built.
        this.savedOrientation = this.activity.getRequestedOrientation();
    }

    public final void applyOrientation() {
        boolean isCurrentOrientationFixed = false;
        int i = 1;

        // These are the four fixed ActivityInfo orientations, so any other value (for example -1,
        // unspecified) counts as unlocked.
        if (this.activity.getRequestedOrientation() == 1 || this.activity.getRequestedOrientation() == 0 || this.activity.getRequestedOrientation() == 9 || this.activity.getRequestedOrientation() == 8) {
            isCurrentOrientationFixed = true;
        }
        if (isCurrentOrientationFixed) {
            Log.i("PUBLIS", Integer.toString(savedOrientation));
            this.activity.setRequestedOrientation(savedOrientation);
            return;
        }
        savedOrientation = this.activity.getRequestedOrientation();
        Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
        // Uses the display rotation (0 to 3 quarter turns) on API 8 and later, and the older
        // getOrientation call before that.
        int i2 = Build.VERSION.SDK_INT >= 8 ? defaultDisplay.getRotation() : defaultDisplay.getOrientation();
        int i3 = this.activity.getResources().getConfiguration().orientation;
        Activity activity = this.activity;
        // Lock the orientation matching the current rotation and configuration
        switch (i2) {
            // The lock is chosen from rotation and Configuration.orientation (1 is portrait). For
            // example, rotation 1 with a portrait configuration gives 9 (reverse portrait), and
            // otherwise gives 0 (landscape). Rotation 3 keeps the initial 1 when portrait and
            // gives 8 otherwise.
            case 0:
                if (i3 != 1) {
                    i = 0;
                }
                i2 = i;
                break;
            case 1:
                if (i3 == 1) {
                    i = 9;
                } else {
                    i = 0;
                }
                i2 = i;
                break;
            case 2:
                if (i3 != 1) {
                    i = 8;
                } else {
                    i = 9;
                }
                i2 = i;
                break;
            case 3:
                if (i3 != 1) {
                    i = 8;
                }
                i2 = i;
                break;
            default:
                Log.w("PUBLIS", "did not find ANGLE!! Are you sure?");
                i2 = -1;
                break;
        }
        activity.setRequestedOrientation(i2);
    }
}
