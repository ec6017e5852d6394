/*
 * Handles check order results for pending purchases. Failures pass straight to the purchase
 * listener, and a check order listener that claims the result ends the purchase. Codes 5 and 6
 * reset the item and restart billing. Other codes clear the pending entry, except -11 when errors
 * are shown, before the purchase listener is told.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

class MGPurchaseContentsManager$18 implements MGTaskManager$ConnectionNotifyListener {
   final MGPurchaseContentsManager manager;

   MGPurchaseContentsManager$18(MGPurchaseContentsManager manager) {
      this.manager = manager;
   }

   @Override
   public final boolean onConnectionNotify(int status, int code, String contentsId, List list) {
      boolean handled = false;
      MGPurchaseContentsManager$BuyContentsInfo info = this.manager.getBuyContentsInfo(contentsId);
      // A non-zero status is forwarded unchanged, and the pending entry is kept.
      if (status != 0) {
         if (info != null && info.listener != null) {
            handled = info.listener.onConnectionNotify(status, code, contentsId, list);
         }
      } else if (info != null && !info.ignoreCheckOrder && info.checkOrderListener.onCheckOrderResult(code,
            MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.PUBLIS_CHECK_ORDER, list)) {
         this.manager.deleteContentsNotifyListener(contentsId);
         handled = true;
      } else {
         switch (code) {
         // A -11 with showErrors set keeps the pending entry; otherwise -11 falls through to
         // removal like other codes.
         case -11:
            if (info != null && info.showErrors) {
               break;
            }
            // falls through
         default:
            this.manager.deleteContentsNotifyListener(contentsId);
            break;
         case 5:
         // Codes 5 and 6 rewind the item and restart billing, returning true without telling the
         // listener and keeping the pending entry.
         case 6: {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
            if (item != null) {
               item.setPrepared(false);
               item.setCached(false);
               item.setProgress(0);
               this.manager.restartBilling(item);
            }
            return true;
         }
         }
         // info was read before deleteContentsNotifyListener ran, so its listener is still
         // notified afterwards.
         if (info != null && info.listener != null) {
            handled = info.listener.onConnectionNotify(status, code, contentsId, list);
         }
      }
      return handled;
   }
}
