/*
 * List-write runner that closes out a restore. Every item still marked cached is uncached and
 * reset to its original status, its pending purchase listener is told the restore ended, and the
 * pending entry is removed.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import java.util.List;

class MGPurchaseContentsManager$17$2 implements MGContentsManager$ContentsListOperationRunner {
   final int reason;
   final MGPurchaseContentsManager$17 observer;

   MGPurchaseContentsManager$17$2(MGPurchaseContentsManager$17 observer, int reason) {
      this.observer = observer;
      this.reason = reason;
   }

   @Override
   public final int run(List list) {
      for (MGOnlineContentsListItem item : (List<MGOnlineContentsListItem>) list) {
         if (item.isCached()) {
            item.setCached(false);
            item.resetToOriginalStatus();
            MGPurchaseContentsManager$BuyContentsInfo info = this.observer.manager.getBuyContentsInfo(item.contentsId);
            if (info != null) {
               if (info.listener != null) {
                  // Reason 107 reports -100 to the listener; any other reason, such as 6, reports
                  // -101.
                  int resultCode = -101;
                  if (this.reason == 107) {
                     resultCode = -100;
                  }
                  Log.i("PUBLIS", "### finishRestoreTransaction call listener cid=" + item.contentsId + ", listener=" + info.listener);
                  info.listener.onConnectionNotify(0, resultCode, item.contentsId, null);
               }
               // The pending entry is removed whenever one exists, even if it had no listener.
               this.observer.manager.deleteContentsNotifyListener(item.contentsId);
            }
         }
      }
      // Returns 0 whatever was reset.
      return 0;
   }
}
