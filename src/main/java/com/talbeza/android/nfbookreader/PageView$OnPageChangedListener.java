/*
 * Gets the shown page number, then forward-blocked and backward-blocked flags.
 */
package com.talbeza.android.nfbookreader;

import java.util.EventListener;

public interface PageView$OnPageChangedListener extends EventListener
{
	public abstract void onPageChanged(int currentPage, boolean lastPage, boolean firstPage);
}
