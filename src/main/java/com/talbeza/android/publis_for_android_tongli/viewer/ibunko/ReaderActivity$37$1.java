/*
 * On the UI handler's thread, ends the end-function preparation phase and, if the end function was
 * requested during preparation, sends message 5 to the UI handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.os.Message;

class ReaderActivity$37$1 implements Runnable {
	final ReaderActivity$37 listener;

	ReaderActivity$37$1(ReaderActivity$37 readeractivity$37) {
		super();
		listener = readeractivity$37;
	}

	@Override
	public void run() {
		// Only the first run after preparation clears the flag; later runs find it false and do
		// nothing.
		if (listener.activity.endFunctionPreparing) {
			listener.activity.endFunctionPreparing = false;
			if (listener.activity.endFunctionRequested) {
				Message message = new Message();
				message.what = 5;
				listener.activity.uiHandler.sendMessage(message);
			}
		}
	}
}
