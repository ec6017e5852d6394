/*
 * Concrete creator subclass with no behavior beyond its constructors. The byte argument only
 * selects the package-visible overload and is never read.
 */
package com.talbeza.android.util;

class ScreenShotUtil$ScreenShotProtectorCreaterForSamsung
    extends ScreenShotUtil$AbsScreenShotProtectorCreater {
    private ScreenShotUtil$ScreenShotProtectorCreaterForSamsung() {
        super((byte) 0);
    }

    ScreenShotUtil$ScreenShotProtectorCreaterForSamsung(byte marker) {
        this();
    }
}
