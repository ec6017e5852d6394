/*
 * Observer variant that deletes each file in the watched directory once the file is closed after
 * being opened without writing. Every other event is ignored.
 */
package com.talbeza.android.util;

import android.os.FileObserver;

class ScreenShotUtil$ScreenShotProtectorCreaterForSamsung$1 extends ScreenShotUtil$ScreenShotProtectFileObserver {
    ScreenShotUtil$ScreenShotProtectorCreaterForSamsung$1(String path) {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        String fileName;
        switch (event) {
        case FileObserver.CLOSE_NOWRITE:
            fileName = path;
            delete(fileName);
            break;
        }
    }
}
