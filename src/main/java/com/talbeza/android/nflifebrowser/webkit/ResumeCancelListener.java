/*
 * A dialog cancel listener that sends the Message given at construction to its target when the
 * dialog is cancelled.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.content.DialogInterface;
import android.os.Message;

class ResumeCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		resumeMsg.sendToTarget();
	}

	private final Message resumeMsg;
	final WebView webView;

	ResumeCancelListener(WebView paramWebView, Message paramMessage) {
		webView = paramWebView;
		resumeMsg = paramMessage;
	}
}
