package com.talbeza.android.nfbookreader;

import java.util.EventListener;

/**
 * Called when a page flip or neighbour scroll fails.
 */
public interface PageView$PageChangeFailureListener extends EventListener
{
	public abstract void onPageChangeFailed();
}
