/*
 * Notified when the content operator reports content failure or error.
 */
package com.talbeza.android.nfbookreader;

import java.util.EventListener;

public interface PageView$BadContentListener extends EventListener
{
	public abstract void onBadContent();
}
