package com.talbeza.android.publis_for_android_tongli.common;

// Result of the storage operations of MGFileManager
public enum MGFileManager$StorageUpdateResult {
    /**
     * Only OK and ERROR are set here; others arrive via StorageManager.
     */
    OK,
    ERROR,
    SETTING_REQUEST,
    STORAGE_SELECTING,
    ;
}
