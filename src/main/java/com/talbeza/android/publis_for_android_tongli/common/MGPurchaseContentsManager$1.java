/*
 * Status filter given where a MGOnlineContentsListItem$ContentsStatusCheckable is expected;
 * matches ORs four predicates of the item, so one true predicate is enough and the later ones are
 * then skipped.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * 購入済み・未購入・ダウンロード待ちなど、いずれかのステータスに該当するアイテムかを判定する
 */
class MGPurchaseContentsManager$1 implements MGOnlineContentsListItem$ContentsStatusCheckable
{
	final MGPurchaseContentsManager manager;
	
	MGPurchaseContentsManager$1(MGPurchaseContentsManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final boolean matches(final MGOnlineContentsListItem item)
	{
		// The item must be non-null, because each predicate is called on it directly.
		return (item.isPurchasedNotDownloaded()
				|| item.isNotPurchasedNotDownloaded()
				|| item.isDownloadWaiting()
				|| item.isPurchasedAndDownloaded());
	}
}
