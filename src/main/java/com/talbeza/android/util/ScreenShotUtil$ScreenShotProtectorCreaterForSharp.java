/*
 * Concrete creator subclass with only constructors. Its byte argument picks the package-visible
 * overload and is not read.
 */
package com.talbeza.android.util;

class ScreenShotUtil$ScreenShotProtectorCreaterForSharp
    extends ScreenShotUtil$AbsScreenShotProtectorCreater {
    private ScreenShotUtil$ScreenShotProtectorCreaterForSharp() {
        super((byte) 0);
    }

    ScreenShotUtil$ScreenShotProtectorCreaterForSharp(byte marker) {
        this();
    }
}
