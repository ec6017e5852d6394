/*
 * Holds one pair of incoming and cached items from $10.operate and passes the decision to $10$1$1
 * through the incoming item's checkBoolean.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$10$1 implements MGOnlineContentsListItem$ContentsStatusCheckable
{
	final MGPurchaseContentsManager$10 owner;
	final MGOnlineContentsListItem item;
	final MGOnlineContentsListItem existingItem;

	MGPurchaseContentsManager$10$1(
			final MGPurchaseContentsManager$10 owner,
			final MGOnlineContentsListItem item,
			final MGOnlineContentsListItem existingItem)
	{
		this.owner        = owner;
		this.item         = item;
		this.existingItem = existingItem;
	}

	@Override
	public final boolean matches(final MGOnlineContentsListItem listItem)
	{
		// The answer comes from item.checkBoolean with a $10$1$1 built over this object, whatever
		// listItem is passed in.
		return item.checkBoolean(new MGPurchaseContentsManager$10$1$1(this));
	}
}
