/*
 * Asks the server which item follows a given content and checks that item locally.
 * fetchNextContent sends the target id and the stored contents id to
 * MGConnectionManager.getNextContents and reads the response body as the next id. It accepts that
 * id only if a local online-contents item exists, is flagged, and is not an unpurchased promotion
 * item. On success, nextContentId is set so that a subclass can use it in onPostExecute.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;

/**
 * 次巻の存在をサーバーに問い合わせ、データベース内に存在するかを確認するバックグラウンド処理。
 */
public class EndFunction$NextContentTaskBase
	extends AsyncTask<String, Void, Long>
{
	protected String nextContentId = null;
	protected final Context context;
	protected final MGPurchaseContentsManager purchaseManager;
	private final String contentsId;

	public EndFunction$NextContentTaskBase(Context context, MGPurchaseContentsManager manager, String targetId)
	{
		this.context = context;
		this.purchaseManager = manager;
		contentsId = targetId;
	}

	/**
	 * @return	0なら次巻あり、1ならサーバーに次巻なし、-1ならエラー
	 */
	protected Long fetchNextContent(String... targetIds)
	{
		if (targetIds.length == 0)  return -1L;

		String targetId = targetIds[0];

		Long result = -1L;

		MGConnectionManager$MGResponse response = MGConnectionManager.getNextContents(targetId, contentsId);
		if (response == null) {
			result = -1L;
		} else {
			// A parsed code of 0 means a body to check, and -1 maps to result 1; any other code,
			// or a null response, gives -1.
			switch (MGConnectionManager.parseResultCode(response.resultCode)) {
			case 0:
				// The body bytes become a String in the platform's default charset.
				String nextContent = new String(response.body);
				// 次巻のデータベース内存在確認
				MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(nextContent);
				// The result stays -1 unless the checks below pass, so a rejected next id counts
				// as an error rather than as having no next item.
				result = -1L;
				if (item != null  &&  StoreUtils.isFlagged(item)) {
					StoreConfig.isPromotionEnabled();
					if (!EndFunction.isPromotionItem(item)  ||  MGPurchaseContentsManager.isPurchased(item.contentsId)) {
						Log.i("PUBLIS", "Next = " + nextContent);
						nextContentId = nextContent;
						return 0L;
					}
				}
				break;

			case -1:
				// 次巻なし
				result = 1L;
				break;

			default:
				result = -1L;
				break;
			}
		}
		return result;
	}

	@Override
	protected Long doInBackground(String... targetIds)
	{
		return fetchNextContent(targetIds);
	}
}
