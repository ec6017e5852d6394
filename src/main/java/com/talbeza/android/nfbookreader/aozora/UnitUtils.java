/*
 * Converts a length in one of the UnitUtils$Unit units into device pixels, using display metrics
 * read from the default display when the object is built. convertX and convertY pass the
 * horizontal or vertical dpi to one shared switch, so physical units can convert differently per
 * axis. PIXEL and any unmatched unit return the value unchanged.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 単位変換用のクラスです。
 */
public class UnitUtils {
    private DisplayMetrics _metrics = new DisplayMetrics();

    public UnitUtils(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display          d = wm.getDefaultDisplay();
        // The metrics are filled only here, so the conversions keep using the display values read
        // at construction.
        d.getMetrics(_metrics);
    }
    private float convert(float value, UnitUtils$Unit unit, float dpi) {
        switch (unit) {
        case PIXEL:
            break;
        case CM:
            // Centimetres become inches first: 2.54 cm at 160 dpi is 1 inch, so 160 pixels.
            value = value / 2.54f * dpi;
            break;
        case INCH:
            value *= dpi;
            break;
        case POINT:
            value = value * dpi / 72;
            break;
        // DIP ignores the dpi argument and multiplies by scaledDensity, so convertX and convertY
        // agree for it.
        case DIP:
            value = value * _metrics.scaledDensity;
            break;
        case IPHONE_PIXEL:
            value = value * dpi / 163;
            break;
        default:
            break;
        }
        return value;
    }
    /**
     * 指定単位での長さを、x軸方向のdpiで変換します。
     */
    public final float convertX(float value, UnitUtils$Unit unit) {
        return convert(value, unit, _metrics.xdpi);
    }
    /**
     * 指定単位での長さを、y軸方向のdpiで変換します。
     */
    public final float convertY(float value, UnitUtils$Unit unit) {
        return convert(value, unit, _metrics.ydpi);
    }
}
