/*
 * A dialog click listener that sends the Message given at construction to its target, whichever
 * button was pressed.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.content.DialogInterface;
import android.os.Message;

class RememberClickListener implements DialogInterface.OnClickListener {

	private final Message remember;
	final WebView webView;

	RememberClickListener(WebView paramWebView, Message paramMessage) {
		webView = paramWebView;
		remember = paramMessage;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		remember.sendToTarget();
	}
}
