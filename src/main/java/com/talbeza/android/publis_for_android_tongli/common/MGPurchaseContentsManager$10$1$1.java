/*
 * Inner test for the status-copy choice in $10; it reads the cached and incoming items held by its
 * $10$1 parent, not the item passed to matches.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$10$1$1 implements MGOnlineContentsListItem$ContentsStatusCheckable
{
	final MGPurchaseContentsManager$10$1 parent;
	
	MGPurchaseContentsManager$10$1$1(final MGPurchaseContentsManager$10$1 parent)
	{
		this.parent = parent;
	}

	@Override
	public final boolean matches(final MGOnlineContentsListItem item)
	{
		// All three must hold: the cached copy is not fully downloaded, the incoming item is
		// downloading or waiting for download notification, and the manager is not buying that
		// contentsId.
		return (!parent.existingItem.isDownloadComplete()					// ダウンロードしていないこと
				&& (parent.item.isDownloadingStatus()					// ダウンロード中か
						|| parent.item.isDownloadNotifyWaiting())			// ダウンロード待ちの状態であり
				&& !parent.owner.manager.isBuying(parent.item.contentsId));
	}
}
