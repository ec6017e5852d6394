/*
 * Decides in the background whether a target content can be opened, and how, then acts on the UI
 * thread. doInBackground looks the id up through MGPurchaseContentsManager. It rejects items that
 * are missing or unflagged, items whose id does not match, and unpurchased promotion items. Every
 * other item is classed as free, purchased (or openable), or purchasable, and is remembered in
 * purchaseItem. onPostExecute holds the EndFunction lock while it stores that item as
 * selectedItem, and then it starts the download through purchaseClick, shows a purchase
 * confirmation, or posts a status text.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.util.WindowUtil;

class EndFunction$EndFunctionPrepareTask
	extends AsyncTask<String, Void, Long> {

	final EndFunction function;
	/**
	 * Result codes are returned as Long and compared through intValue in onPostExecute.
	 */
	private final long RESULT_ERROR = -1;
	private final long RESULT_FREE = 0;
	private final long RESULT_PURCHASED = 1;
	private final long RESULT_PURCHASABLE = 2;
	/**
	 * Set only on the non-error paths, so it is still null when the result is RESULT_ERROR.
	 */
	private MGOnlineContentsListItem purchaseItem = null;

	EndFunction$EndFunctionPrepareTask(EndFunction function) {
		super();
		this.function = function;
	}


	@Override
	protected Long doInBackground(String... targetIds) {
		// Called with no id at all, the task reports an error.
		if (targetIds.length == 0)  return RESULT_ERROR;

		String targetId = targetIds[0];

		// 購入可能か無料ならコンテンツをDLする前処理を実行する
		MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(targetId);

		if (item == null  ||  !StoreUtils.isFlagged(item))  return RESULT_ERROR;
		StoreConfig.isPromotionEnabled();
		// isPromotionItem is false whenever promotions are disabled; otherwise a promotion item
		// passes only if it was already purchased.
		if (EndFunction.isPromotionItem(item)  &&  !MGPurchaseContentsManager.isPurchased(item.contentsId)) {
			return RESULT_ERROR;	// コンテンツ未発見
		}


		// The item looked up must carry exactly the requested id; for example, asking for A and
		// getting an item whose contentsId is B gives RESULT_ERROR.
		if (item == null  ||  item.contentsId == null  ||  !targetId.equals(item.contentsId))  return RESULT_ERROR;
		if (!item.isFree()) {
			// Paid items that are already bought or that are openable take the same download route
			// as free ones.
			if (MGPurchaseContentsManager.isPurchased(item.contentsId) || item.isOpenable()) {
				purchaseItem = item;
				return RESULT_PURCHASED;
			} else if (!MGPurchaseContentsManager.isPurchased(item.contentsId)) {
				purchaseItem = item;
				return RESULT_PURCHASABLE;
			} else {
				return RESULT_ERROR;
			}
		} else {
			purchaseItem = item;
			return RESULT_FREE;
		}
	}


	@Override
	protected void onPostExecute(final Long result) {

		// Storing the item under the lock the callbacks use makes later connection and download
		// notices match it.
		synchronized (function) {
			function.selectedItem = purchaseItem;

			// Free and purchased results all go to purchaseClick with the current streaming flag;
			// the streaming branch differs only by its log line.
			if (result.intValue() == RESULT_FREE) {
				function.purchaseClick(purchaseItem, function.streaming);
			}
			else if (result.intValue() == RESULT_PURCHASED  &&  function.streaming) {
				// ストリーミングで開く
				Log.i("PUBLIS", "EndFunctionDlg.onPostExecute() Streaming");
				function.purchaseClick(purchaseItem, function.streaming);
			}
			else if (result.intValue() == RESULT_PURCHASED  &&  !function.streaming) {
				function.purchaseClick(purchaseItem, function.streaming);
			}
			else if (result.intValue() == RESULT_PURCHASABLE) {
				// With MGConnectionManager's cache mode on, no purchase dialog is built and only a
				// status text is posted.
				if (MGConnectionManager.isCacheEnabled()) {
					// オフライン状態ならメッセージを表示して処理を抜ける
					function.handler.sendStatusText(function.context.getString(2131230950));
				}
				else {
					// 購入可能な場合、購入確認のメッセージを表示
					String price = "";
					// With zero decimal places, the raw integer price fills one format string;
					// otherwise the price is divided by 100 and fills another, so getPrice 1250
					// becomes 12.5.
					if (purchaseItem.getDecimalPlaces() == 0) {
						price = String.format(function.context.getString(2131230830),
								Integer.valueOf(purchaseItem.getPrice()));
					} else {
						price = String.format(function.context.getString(2131230829),
								Double.valueOf(purchaseItem.getPrice() / 100.0));
					}
					// The positive button calls purchaseClick with the selectedItem set above. The
					// negative button and cancel both post sendDismiss, which clears selectedItem
					// and busy, and then reshow the main dialog.
					function.purchaseDialog = new AlertDialog.Builder(function.context)
					.setTitle(2131231349)
					.setMessage(String.format(function.context.getString(2131231350), purchaseItem.getTitle(), price))
					.setPositiveButton(2131231021, function.positiveListener)
					.setNegativeButton(2131231022, function.negativeListener)
					.setOnCancelListener(function.purchaseCancelListener)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0,
								int keyCode, KeyEvent event) {
							return MGDialogManager.shouldConsumeKey(keyCode);
						}
					})
					.create();
					MGDialogManager.disableBackKey(function.purchaseDialog);
					MGDialogManager.registerDialog(function.purchaseDialog, function.context);
					WindowUtil.setFullScreen(function.purchaseDialog.getWindow(), true);
					// The dialog is built and registered whatever the activity state, but shown
					// only while the activity is not finishing.
					if (function.isActivityAlive()) {
						function.purchaseDialog.show();
					}
				}
			}
			else {
				// 処理継続できない
				function.handler.sendStatusText(function.context.getString(2131231344));
			}
		}
	}
}
