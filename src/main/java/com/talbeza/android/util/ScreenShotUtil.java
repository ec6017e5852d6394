/*
 * Static holder for screen-capture protection state. At class load it fills a list with one
 * instance of each creator subclass. It also holds a slot for a file observer, an enabled flag
 * starting true, a counter starting at zero, and a fixed list of package-name strings. The private
 * constructor keeps the class from being instantiated.
 */
package com.talbeza.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreenShotUtil {
    private static ScreenShotUtil$ScreenShotProtectFileObserver fileObserver = null;

    private static boolean enabled = true;
    private static int counter = 0;

    private static ArrayList protectors = new ArrayList();

    static {
        // The static block adds exactly two entries in a fixed order, so index 0 and index 1
        // always hold the two creator types.
        protectors.add(new ScreenShotUtil$ScreenShotProtectorCreaterForSamsung((byte) 0));
        protectors.add(new ScreenShotUtil$ScreenShotProtectorCreaterForSharp((byte) 0));
    }

    /**
     * Arrays.asList returns a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public final static List screenshotAppPackages = Arrays.asList(
            "jp.tomorrowkey.android.screencaptureshortcutfree",    // 無料版
            "com.bw.picme.local",
            "com.geeksoft.screenshot",
            "com.edwardkim.android.screenshotitfullnoroot",
            "com.edwardkim.android.screenshotitfull",
            "com.edwardkim.android.screenshotitfree",
            "com.ScreenCapture21",
            "com.ScreenCapture22",
            "fahrbot.apps.screen.pro1",
            "com.protocol.x.shot",
            "fahrbot.apps.screen.demo",
            "net.srcz.android.screenshot",
            "com.jojoagogogo.screenshotserver",
            "jp.sakira.screengrab",
            "net.tedstein.AndroSS"
            );

    private ScreenShotUtil() {}
}
