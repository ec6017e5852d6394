/*
 * Runs one contents-list write: a nested runner works through the list inside a database
 * transaction and collects updated items into a map. When the transaction returns a positive count
 * and notification was requested, each collected item is refreshed and reported under the shared
 * write lock. The count is returned either way.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MGPurchaseContentsManager$16$6 implements MGContentsManager$ContentsListOperationRunner {
   final MGPurchaseContentsManager$16 tools;
   final Map contentsMap;
   final boolean notifyChanges;

   MGPurchaseContentsManager$16$6(MGPurchaseContentsManager$16 tools, Map contentsMap, boolean notifyChanges) {
      this.tools = tools;
      this.contentsMap = contentsMap;
      this.notifyChanges = notifyChanges;
   }

   @Override
   public final int run(List list) {
      Map updatedItems = new HashMap<>();
      // The map starts empty, is handed to the nested transaction runner, and is read after the
      // transaction returns.
      int count = this.tools.manager.databaseManager.runInTransaction(new MGPurchaseContentsManager$16$6$1(this, list, updatedItems));
      if (count > 0 && this.notifyChanges) {
         MGContentsManager.sharedWriteLock.lock();
         try {
            for (MGOnlineContentsListItem item : (Collection<MGOnlineContentsListItem>) updatedItems.values()) {
               this.tools.manager.refreshOnlineContentsList(item, true, true);
               this.tools.manager.notifyItemChanged(item);
            }
         } finally {
            MGContentsManager.sharedWriteLock.unlock();
         }
      }
      return count;
   }
}
