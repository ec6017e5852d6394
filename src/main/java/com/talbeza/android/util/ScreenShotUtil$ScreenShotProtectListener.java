/*
 * Callback that the file observer invokes after it attempts to delete a watched file.
 */
package com.talbeza.android.util;

public interface ScreenShotUtil$ScreenShotProtectListener {
    void onFileDeleted();
}
