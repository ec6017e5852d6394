/*
 * Binds one enquete menu position to its action. The enquete dialog's item callback offers each
 * clicked position to the entries in order, and the first entry whose index matches runs its
 * listener.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.DialogInterface;

class EndFunction$Enquete$EnquateDlgItem
{
	private final int index;
	private final EndFunction$Enquete$EnquateDlgItem$ItemType type;
	private final DialogInterface.OnClickListener listener;

	public EndFunction$Enquete$EnquateDlgItem(int index, EndFunction$Enquete$EnquateDlgItem$ItemType type,
			DialogInterface.OnClickListener listener)
	{
		this.index = index;
		this.type = type;
		this.listener = listener;
	}

	/**
	 * The listener is called with a null dialog only when which equals this entry's index.
	 */
	public final boolean handleClick(int which)
	{
		boolean result = false;
		if (which == index) {
			listener.onClick(null, which);
			result = true;
		}
		return result;
	}
}
