/*
 * A synchronized first-in-first-out queue of online contents items, paired with a cover-loaded
 * listener. Every method locks the same instance, so one thread can add items while another takes
 * them with peek() or next(). Items keep insertion order, and the head is index 0.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;

class MGPurchaseContentsManager$CoverRetreiveRegister
{
	private final ArrayList<MGOnlineContentsListItem> items;
	private MGPurchaseContentsManager$coverLoadedListener listener;
	
	public MGPurchaseContentsManager$CoverRetreiveRegister(int size)
	{
		this.listener = null;
		// size only sets the initial capacity, and the list still grows past it.
		this.items = new ArrayList<>(size);
	}
	
	public final synchronized MGOnlineContentsListItem peek()
	{
		return this.items.isEmpty() ? null : this.items.get(0);
	}
	
	public final synchronized MGOnlineContentsListItem next()
	{
		// Removes and returns the head, or null when the list is empty.
		return this.items.isEmpty() ? null : this.items.remove(0);
	}
	
	public final synchronized void add(MGOnlineContentsListItem item)
	{
		this.items.add(item);
	}
	
	public final synchronized void setListener(MGPurchaseContentsManager$coverLoadedListener listener)
	{
		this.listener = listener;
	}
	
	public final synchronized void clear()
	{
		this.items.clear();
	}
	
	public final synchronized void remove(MGOnlineContentsListItem item)
	{
		this.items.remove(item);
	}
	
	public final synchronized boolean isEmpty()
	{
		return this.items.isEmpty();
	}
	
	public final synchronized MGPurchaseContentsManager$coverLoadedListener getListener()
	{
		return this.listener;
	}
}
