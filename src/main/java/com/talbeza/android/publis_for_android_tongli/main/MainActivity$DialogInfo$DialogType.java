/*
 * The kinds of dialog that MainActivity queues while paused and shows in onResume.
 */
package com.talbeza.android.publis_for_android_tongli.main;

public enum MainActivity$DialogInfo$DialogType {
    APPLICATION_VERSION_UP,
    SERVER_ERROR,
    DOWNLOAD_ERROR
}
