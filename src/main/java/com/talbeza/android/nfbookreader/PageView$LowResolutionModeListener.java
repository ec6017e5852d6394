/*
 * Notified when the content callback reports low-resolution rendering.
 */
package com.talbeza.android.nfbookreader;

import java.util.EventListener;

public interface PageView$LowResolutionModeListener extends EventListener
{
	void onLowResolutionMode();
}
