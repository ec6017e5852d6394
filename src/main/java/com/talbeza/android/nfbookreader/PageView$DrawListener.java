/*
 * Notified when a page layout begins and when drawing ends.
 */
package com.talbeza.android.nfbookreader;

import java.util.EventListener;

public interface PageView$DrawListener extends EventListener
{
	void onDrawBegin();
	
	void onDrawEnd();
}
