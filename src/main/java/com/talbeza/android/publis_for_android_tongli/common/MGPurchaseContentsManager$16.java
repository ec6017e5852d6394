/*
 * Provides user-dependent contents sync for the purchase manager. isSyncAvailable decides whether
 * a sync may start. requestUserDependedSync checks that under the user sync lock and update lock,
 * and posts the list-update start to the main thread when no update is running. It then fetches
 * the user contents list, with a callback that is told whether this call started the update. The
 * static bridge runs a transactional list write and returns its count.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.connect.UserContentsListConnect;

import java.util.Map;

class MGPurchaseContentsManager$16 implements MGPurchaseContentsManager$ContentsManagerToolsForSync {
   final MGPurchaseContentsManager manager;

   MGPurchaseContentsManager$16(MGPurchaseContentsManager manager) {
      this.manager = manager;
   }

   /**
    * Bridge for the nested classes: wraps the map and flag in a list-write runner and returns the
    * count that runner reports.
    */
   static int access$000(MGPurchaseContentsManager$16 tools, Map contentsMap, boolean notifyChanges) {
      return MGContentsManager.runContentsListWrite(new MGPurchaseContentsManager$16$6(tools, contentsMap, notifyChanges));
   }

   @Override
   public final boolean isSyncAvailable() {
      // True only when the network is not starting and either no list update is running or the
      // list update flag is set; for example, an update in progress with the flag clear gives
      // false.
      boolean available = false;
      if (!this.manager.networkConnection.isNetworkStarting()) {
         MGContentsManager.userSyncLock.lock();
         check: {
            try {
               synchronized (this.manager.updateLock) {
                  if (!this.manager.isContentsListUpdating() || this.manager.listUpdateFlag) {
                     break check;
                  }
               }
            } finally {
               MGContentsManager.userSyncLock.unlock();
            }
            return available;
         }
         available = true;
      }
      return available;
   }

   @Override
   public final boolean requestUserDependedSync(final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener listener) {
      boolean started = false;
      Log.i("PUBLIS", "MGPurchaseContentsManager:requestUserDependedSync() start");
      MGContentsManager.userSyncLock.lock();
      try {
         synchronized (this.manager.updateLock) {
            // An unavailable sync is reported to the listener as RESULT_NG at once, and no fetch
            // is made.
            if (!this.isSyncAvailable()) {
               listener.onSyncResult(MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG, null);
               return started;
            }
            if (!this.manager.isContentsListUpdating()) {
               MGPurchaseContentsManager.clearStatics();
               this.manager.mainThreadHandler.post(new MGPurchaseContentsManager$16$1(this));
               started = true;
            }
         }
      } finally {
         MGContentsManager.userSyncLock.unlock();
      }

      // Reached whenever sync was available, including while an update is already running; the
      // started flag lets the callback know whether this call began it.
      new UserContentsListConnect(this.manager.accountManager, this.manager.secretKey).fetchList(new MGPurchaseContentsManager$16$2(this, started, listener));
      return true;
   }
}
