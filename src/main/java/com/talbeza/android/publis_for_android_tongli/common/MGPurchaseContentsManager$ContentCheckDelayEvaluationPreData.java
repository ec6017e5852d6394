/*
 * Immutable bundle of a content check's options, held until the full check runs.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * The arguments of a delayed content check, kept until the full check runs.
 */
class MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData
{
    final MGTaskManager$ConnectionNotifyListener listener;
    final boolean checkFiles;
    final boolean addToHead;
    final boolean isSwitching;
    final boolean isAutoDownload;
    final boolean checkVersion;
    /**
     * Not settable through the constructor, so this and needsWait are false in every instance.
     */
    final boolean forceDownload = false;
    final boolean needsWait = false;

    /**
     * Five adjacent booleans: their order is checkFiles, addToHead, isSwitching, isAutoDownload,
     * checkVersion, and swapping any of them still compiles.
     */
    MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData(MGTaskManager$ConnectionNotifyListener listener,
            boolean checkFiles, boolean addToHead, boolean isSwitching, boolean isAutoDownload, boolean checkVersion) {
        this.listener = listener;
        this.checkFiles = checkFiles;
        this.addToHead = addToHead;
        this.isSwitching = isSwitching;
        this.isAutoDownload = isAutoDownload;
        this.checkVersion = checkVersion;
    }
}
