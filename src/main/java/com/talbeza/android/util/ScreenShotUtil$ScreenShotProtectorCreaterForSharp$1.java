/*
 * Observer variant that deletes each file in the watched directory once the file is closed after
 * being written. Every other event is ignored.
 */
package com.talbeza.android.util;

import android.os.FileObserver;

class ScreenShotUtil$ScreenShotProtectorCreaterForSharp$1 extends ScreenShotUtil$ScreenShotProtectFileObserver {
    ScreenShotUtil$ScreenShotProtectorCreaterForSharp$1(String path) {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        String fileName;
        switch (event) {
        case FileObserver.CLOSE_WRITE:
            fileName = path;
            delete(fileName);
            break;
        }
    }
}
