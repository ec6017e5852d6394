/*
 * Static global settings: library, data, font and config file locations built from one data
 * prefix, plus an external-storage directory, default animations, scale limits and a debug switch.
 * The final fields are fixed when the class is initialized, while the non-final ones can be
 * reassigned at run time by any caller.
 */
package com.talbeza.android.nfbookreader;

import android.os.Environment;

import com.talbeza.android.nfbookreader.aozora.UnitUtils$Unit;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;

public final class StaticConfig {

    public static final String ocfIdentifier = "com.talbeza.android.publis_for_android_tongli.OCF";

    /**
     * Each path below is this prefix with a relative name appended and no separator inserted, so
     * the prefix has to end with one.
     */
    public static final String dataDirPrefix = SLIM.DATA_PATH;
    /**
     * Evaluated once, at class initialization, from the storage directory reported at that moment.
     */
    public static final String externalDataDir = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.talbeza.android.publis_for_android_tongli";

    public static final String dalvozoLibPath =
            dataDirPrefix + "lib/libmorisawa.so";

    public static final String rrLibPath =
            dataDirPrefix + "lib/librr_access_20130802.wgl.e.so";
    public static final String sgrLibPath =
            dataDirPrefix + "lib/libsgr_access_20130802.wgl.e.so";
    public static final String ma31LibPath =
            dataDirPrefix + "lib/libma31_access_20130802.wgl.e.so";

    public static final String rrDataPath =
            dataDirPrefix + "rr_access_20130802.wgl";
    public static final String sgrDataPath =
            dataDirPrefix + "sgr_access_20130802.wgl";
    public static final String ma31DataPath =
            dataDirPrefix + "ma31_access_20130802.wgl";

    public static String shinGoFontPath =
            dataDirPrefix + "libOTFShinGo.otf";
    public static String ryuminFontPath =
            dataDirPrefix + "lib/libOTFRyumin.so";

    public static String rrKey = "e";
    public static String sgrKey = "e";

    public static final String configPlistPath =
        dataDirPrefix + "config.plist";

    /**
     * Stored as ordinals, so reordering PageView$AnimationType changes these defaults.
     */
    public static final int defaultPageAnimation =
        PageView$AnimationType.SLIDE.ordinal();
    /**
     * By default scrolling uses the same animation as page turns.
     */
    public static final int defaultScrollAnimation =
        PageView$AnimationType.SLIDE.ordinal();

    /**
     * These are mutable defaults; any code may reassign them, and every later reader sees the new
     * value.
     */
    public static float minScale = 1.0f;
    public static float maxScale = 3.0f;

    public static int iconResId = 2130837872;
    public static int altIconResId = 2130837871;

    public static int themeAttrId = 2130771968;

    /**
     * Holds the same array as R.styleable.FigureScrollable, not a copy. final fixes only the
     * reference, so the elements stay writable.
     */
    public static final int figureScrollableStyle[] = R.styleable.FigureScrollable;

    public static final UnitUtils$Unit pixelUnit = UnitUtils$Unit.PIXEL;
    public static final UnitUtils$Unit pointUnit = UnitUtils$Unit.POINT;

    public static boolean enableDebug = false;

}
