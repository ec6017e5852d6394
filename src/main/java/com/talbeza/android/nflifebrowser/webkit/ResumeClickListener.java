/*
 * A dialog click listener that sends the Message given at construction to its target, whichever
 * button was pressed.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.content.DialogInterface;
import android.os.Message;

class ResumeClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		resumeMsg.sendToTarget();
	}

	private final Message resumeMsg;
	final WebView webView;

	ResumeClickListener(WebView paramWebView, Message paramMessage) {
		webView = paramWebView;
		resumeMsg = paramMessage;
	}
}
