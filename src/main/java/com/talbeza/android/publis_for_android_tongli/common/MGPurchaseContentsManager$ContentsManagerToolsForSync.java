/*
 * Two calls that the sync asks of the contents manager: an availability check and a sync request
 * that reports through a result listener.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * What the sync of the user's contents list asks of the contents manager.
 */
public interface MGPurchaseContentsManager$ContentsManagerToolsForSync
{
    boolean isSyncAvailable();

    boolean requestUserDependedSync(MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener listener);
}
