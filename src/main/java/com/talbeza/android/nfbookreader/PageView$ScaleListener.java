package com.talbeza.android.nfbookreader;

import java.util.EventListener;

/**
 * Called when a drag starts on the page view.
 */
public interface PageView$ScaleListener extends EventListener
{
	public abstract void onScaleChanged();
}
