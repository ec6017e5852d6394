/*
 * Status predicate that selects items already on the device in either form.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * ダウンロード済みのアイテムかを判定する (selectContent: a delayed-evaluation title already on the device)
 */
class MGPurchaseContentsManager$2 implements MGOnlineContentsListItem$ContentsStatusCheckable
{
	final MGPurchaseContentsManager manager;

	MGPurchaseContentsManager$2(MGPurchaseContentsManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final boolean matches(final MGOnlineContentsListItem item)
	{
		// True for a full purchased download or for a downloaded look-inside sample.
		return item.isPurchasedAndDownloaded() || item.isLookinsideDownloaded();
	}
}
