/*
 * Handles the purchased entries of a restore result off the main thread, then finishes the restore
 * transaction with the result code once that work is done.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingPurchaseResult;

class MGPurchaseContentsManager$17$1 extends AsyncTask {
   final BillingPurchaseResult result;
   final MGPurchaseContentsManager$17 observer;

   MGPurchaseContentsManager$17$1(MGPurchaseContentsManager$17 observer, BillingPurchaseResult result) {
      super();
      this.observer = observer;
      this.result = result;
   }

   @Override
   protected Object doInBackground(Object ... params) {
      // Priority 1 is Thread.MIN_PRIORITY, so the handling yields to other threads.
      Thread.currentThread().setPriority(1);
      MGPurchaseContentsManager$17.access$200(this.observer, this.result);
      return null;
   }

   @Override
   protected void onPostExecute(Object unused) {
      // onPostExecute runs after doInBackground has returned, so the restore is finished only
      // after every entry was checked.
      MGPurchaseContentsManager$17.access$000(this.observer, this.result.code);
   }
}
