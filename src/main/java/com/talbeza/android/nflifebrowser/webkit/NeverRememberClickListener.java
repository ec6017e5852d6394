/*
 * A dialog click listener that sends the Message given at construction to its target, whichever
 * button was pressed.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.content.DialogInterface;
import android.os.Message;

class NeverRememberClickListener implements DialogInterface.OnClickListener {

	private final Message neverRemember;
	final WebView webView;

	NeverRememberClickListener(WebView paramWebView, Message paramMessage) {
		webView = paramWebView;
		neverRemember = paramMessage;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		neverRemember.sendToTarget();
	}

}
