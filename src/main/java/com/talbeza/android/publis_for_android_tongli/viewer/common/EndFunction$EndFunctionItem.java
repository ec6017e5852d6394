/*
 * Binds one menu position to a click listener. The main dialog's item callback offers the clicked
 * position to each item in list order until one handleClick returns true.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.DialogInterface;

class EndFunction$EndFunctionItem
{
	private final int index;
	private final EndFunction$EndFunctionItem$ItemType type;
	private final DialogInterface.OnClickListener listener;

	public EndFunction$EndFunctionItem(int index, EndFunction$EndFunctionItem$ItemType type, DialogInterface.OnClickListener listener)
	{
		this.index = index;
		this.type = type;
		this.listener = listener;
	}

	/**
	 * The listener is called with a null dialog only when which equals the stored index; that
	 * index is the item's position in the list the EndFunction constructor built.
	 */
	public final boolean handleClick(int which)
	{
		boolean result = false;
		if (index == which) {
			listener.onClick(null, which);
			result = true;
		}
		return result;
	}
}
