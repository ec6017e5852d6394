/*
 * Observes billing purchase results and turns each purchased entry into a checked result for its
 * contents item. update routes by result code and by whether entries are present. Code 6 with
 * entries is handled on a background task, and entries with other codes are handled in place.
 * Codes 6 and 107 also finish the restore transaction, and an empty result falls back to the
 * single pending purchase. finishRestoreTransaction resets cached items and requests a
 * user-dependent contents list sync.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts$PurchaseState;
import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingPurchaseResult;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

class MGPurchaseContentsManager$17 implements Observer {
   final MGPurchaseContentsManager manager;

   MGPurchaseContentsManager$17(MGPurchaseContentsManager manager) {
      this.manager = manager;
   }

   /**
    * Records that restore transactions have run, resets items left cached through a list write,
    * then asks the sync manager for a user-dependent contents list sync, in that order.
    */
   private void finishRestoreTransaction(int reason) {
      Log.i("PUBLIS", "### finishRestoreTransaction reason=" + reason);
      // The flag is written only for reason 6 and only while absent, so a 107 finish never sets
      // it.
      if (reason == 6 && this.manager.databaseManager.getPreference("APPDATA_KEY_ALREADY_RUN_RESTORE_TRANSACTIONS") == null) {
         this.manager.databaseManager.setPreference("APPDATA_KEY_ALREADY_RUN_RESTORE_TRANSACTIONS", Boolean.TRUE.toString());
      }
      MGPurchaseContentsManager$17$2 runner = new MGPurchaseContentsManager$17$2(this, reason);
      MGContentsManager.runContentsListWrite(runner);
      this.manager.syncManager.requestSync(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);
   }

   /**
    * Called from the background task's post-execute step.
    */
   static void access$000(MGPurchaseContentsManager$17 observer, int reason) {
      observer.finishRestoreTransaction(reason);
   }

   /**
    * Called from the background task's doInBackground, off the main thread.
    */
   static void access$200(MGPurchaseContentsManager$17 observer, BillingPurchaseResult result) {
      observer.handlePurchasedData(result);
   }

   /**
    * Applies one checked billing result to the item for contentsId. A null contentsId is replaced
    * by the only pending purchase, except for the two restore-finish results. A missing or already
    * prepared item is only logged, except that refunds are processed for prepared items too.
    */
   private void checkBillingResultAndDoCheckOrder(MGPurchaseContentsManager$BILLING_RESULT checkedResult, BillingPurchaseResult result, String contentsId) {
      Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder");
      if (contentsId == null && checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_OK_RESTORE_TRANSACTION
            && checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_NG_RESTORE_TRANSACTION) {
         Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder contentsId == null");
         // With zero or several pending purchases no entry can be chosen, so the result is
         // dropped.
         if (!this.hasSinglePurchase()) {
            Log.e("PUBLIS", "## checkBillingResultAndDoCheckOrder size != 1 size=" + this.manager.buyContentsInfoMap.size());
            return;
         }
         contentsId = (String) this.manager.buyContentsInfoMap.keySet().iterator().next();
      }

      Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder cid=" + contentsId);
      MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
      if (item != null && (!item.isPrepared() || checkedResult == MGPurchaseContentsManager$BILLING_RESULT.RESULT_REFUNDED)) {
         MGPurchaseContentsManager$BuyContentsInfo info = this.manager.getBuyContentsInfo(item.contentsId);
         MGTaskManager$ConnectionNotifyListener listener;
         if (info != null) {
            listener = info.listener;
         } else {
            listener = null;
         }

         // Final results remove the pending entry, while restore, refund and ignore keep it; the
         // listener was read beforehand, so later branches can still notify it.
         if (checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_DO_RESTORE_TRANSACTION
               && checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_REFUNDED
               && checkedResult != MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE) {
            this.manager.deleteContentsNotifyListener(item.contentsId);
         }

         switch (checkedResult) {
         case RESULT_DO_RESTORE_TRANSACTION:
            Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder RESULT_DO_RESTORE_TRANSACTION cid=" + contentsId);
            // Marked cached so that the runner in finishRestoreTransaction later finds it, resets
            // it and notifies its pending listener.
            item.setCached(true);
            this.manager.restartBilling(item);
            return;
         case RESULT_OK:
            Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder RESULT_OK cid=" + contentsId);
            if (info != null) {
               item.setPrepared(true);
               Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder requestCheckOrder cid=" + contentsId);
               // A check order listener that returns true takes over the result, and no check
               // order request is sent.
               if (info.checkOrderListener != null && info.checkOrderListener.onCheckOrderResult(0,
                     MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType.BILLING, null)) {
                  return;
               }
               this.manager.downloadManager.requestCheckOrder(item.contentsId, false, listener, info.forceCheck, info.showErrors, true, false);
               return;
            }
            // Without a pending entry, an item not yet downloaded is marked purchased and not
            // downloaded, with the current time as its last open date.
            if (!item.isDownloadComplete()) {
               Date date = new Date();
               this.manager.setLastOpenDate(item.contentsId, date);
               item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED);
            }
            return;
         case RESULT_NG_WITH_MESSAGE:
            String message = this.getErrorMessage(result);
            // Only code 107 on a type other than 1000 yields a message; otherwise this falls to
            // the generic failure report below.
            if (message != null) {
               item.resetToOriginalStatus();
               MGPurchaseContentsManager.access$900(this.manager, message, item, listener);
               return;
            }
            break;
         case RESULT_NG:
         case RESULT_CANCEL:
            // Back to the price, as the other failures do.
            item.resetToOriginalStatus();
            break;
         case RESULT_OK_RESTORE_TRANSACTION:
            Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder RESULT_OK_RESTORE_TRANSACTION cid=" + contentsId);
            if (!item.isDownloadComplete()) {
               // Restored items keep their own last date instead of the current time, and the
               // listener is then given -101.
               this.manager.setLastOpenDate(item.contentsId, item.getLastDate());
               item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED);
            }
            MGPurchaseContentsManager.access$200(-101, item, listener);
            return;
         case RESULT_REFUNDED:
            Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder RESULT_REFUNDED cid=" + contentsId);
            if (item.isDownloadComplete()) {
               Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder do refund action cid=" + contentsId);
               if (item.matchesStatusMask(67)) {
                  MGPurchaseContentsManager.access$600(this.manager, item, listener);
                  return;
               }
               MGPurchaseContentsManager.access$1800(this.manager, item, listener);
               return;
            }
            Log.i("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder not do refund action cid=" + contentsId);
            // A refund for an item not yet downloaded only resets its status.
            item.resetToOriginalStatus();
            return;
         default:
            // Any other checked result, such as RESULT_IGONORE or RESULT_NG_RESTORE_TRANSACTION,
            // is logged and leaves the item unchanged.
            Log.e("PUBLIS", "## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder default checkedResult=" + checkedResult);
            return;
         }

         // Failed or cancelled purchase: report the result to the waiting listener
         int resultCode = checkedResult == MGPurchaseContentsManager$BILLING_RESULT.RESULT_CANCEL ? -101 : -100;
         // Reached from RESULT_NG, RESULT_CANCEL, or RESULT_NG_WITH_MESSAGE without a message:
         // cancel gives -101, the others -100.
         MGPurchaseContentsManager.access$200(resultCode, item, listener);
      } else {
         Log.e("PUBLIS", new StringBuilder("## MGPurchaseContentsManager checkBillingResultAndDoCheckOrder item == null or isBillingAlreadyReplyed == true, cid=")
               .append(item != null ? item.contentsId : null).toString());
      }
   }

   /**
    * Checks each entry in order, deriving the checked result from the whole result and the entry's
    * purchase state, and using the entry's product id as contents id; null entries are logged by
    * index and skipped.
    */
   private void handlePurchasedData(BillingPurchaseResult result) {
      for (int i = 0; i < result.items.size(); i++) {
         BillingPurchaseResult.PurchasedData data = (BillingPurchaseResult.PurchasedData) result.items.get(i);
         if (data == null) {
            Log.e("PUBLIS", "## MGPurchaseContentsManager mObserver received purchased_data == null cnt=" + i);
         } else {
            this.checkBillingResultAndDoCheckOrder(MGPurchaseContentsManager.access$000(result, BillingConsts$PurchaseState.fromInt(data.state)), result, data.productId);
         }
      }
   }

   /**
    * Exactly one pending purchase is the only case in which an entry without a product id can be
    * matched.
    */
   private boolean hasSinglePurchase() {
      return this.manager.buyContentsInfoMap.size() == 1;
   }

   /**
    * Returns a string resource only for result code 107 on results whose type is not 1000; every
    * other case gives null.
    */
   private String getErrorMessage(BillingPurchaseResult result) {
      String message = null;
      if (result.type != 1000) {
         switch (result.code) {
         case 107:
            message = this.manager.context.getString(2131231565);
            break;
         default:
            break;
         }
      }
      return message;
   }

   @Override
   public void update(Observable observable, Object data) {
      BillingPurchaseResult result = (BillingPurchaseResult) data;
      Log.i("PUBLIS", "## MGPurchaseContentsManager mObserver");
      if (result.items != null && result.items.size() != 0) {
         Log.i("PUBLIS", "## MGPurchaseContentsManager mObserver result.mPurchasedData.size=" + result.items.size());
         // Code 6 entries go to a background task, which also finishes the restore; entries with
         // other codes are checked here on the calling thread.
         if (result.code != 6) {
            this.handlePurchasedData(result);
            // A 107 with entries still finishes the restore, so cached items left over are
            // reported with -100.
            if (result.code == 107) {
               this.finishRestoreTransaction(result.code);
            }
         } else {
            new MGPurchaseContentsManager$17$1(this, result).execute(new Void[]{null});
         }
      } else if (result.code == 6) {
         this.finishRestoreTransaction(result.code);
      } else if (result.code == 107) {
         // An empty 107 shows its message only while purchases are pending, with no item or
         // listener attached, and the restore is finished either way.
         if (this.manager.buyContentsInfoMap != null && !this.manager.buyContentsInfoMap.isEmpty()) {
            MGPurchaseContentsManager.access$900(this.manager, this.getErrorMessage(result), null, null);
         }
         this.finishRestoreTransaction(result.code);
      } else {
         Log.i("PUBLIS", "## MGPurchaseContentsManager mObserver :: result.mPurchasedData == null or empty size=" + this.manager.buyContentsInfoMap.size());
         // Any other empty result is applied to the single pending purchase with no purchase
         // state; with zero or several pending purchases it is ignored.
         if (this.hasSinglePurchase()) {
            Log.i("PUBLIS", "## MGPurchaseContentsManager mObserver :: size == 1");
            this.checkBillingResultAndDoCheckOrder(MGPurchaseContentsManager.access$000(result, null), result,
                  (String) this.manager.buyContentsInfoMap.keySet().iterator().next());
         }
      }
   }
}
