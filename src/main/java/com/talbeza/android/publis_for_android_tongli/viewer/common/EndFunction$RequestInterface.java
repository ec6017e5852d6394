/*
 * Callbacks through which the end dialogs reach their host, for example to open the next content
 * or to handle a URL.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.os.Bundle;

public interface EndFunction$RequestInterface
{
	void onDismiss();

	void handleNextContent(String targetId, Bundle startInfo);

	boolean handleUrl(String url);

	void onStartPurchase();

	boolean handlePurchaseUrl(String redirectUrl);

	void onCloseRequest();
}
