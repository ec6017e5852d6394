/*
 * Callbacks the store logic uses to tell a list view that items, contents or the list changed.
 */
package com.talbeza.android.publis_for_android_tongli.store;

public interface StoreCommon$NotifyUpdateListListener {
    void onActionStarted();

    void onContentsUpdated();

    void onItemUpdated();

    void onListChanged();

    void prepareUpdate();

    boolean isUpdating();
}
