package com.talbeza.android.nflifebrowser.webkit;

import android.graphics.Picture;

import java.io.File;
import java.io.FileOutputStream;

class SavePictureRunnable implements Runnable {

	/**
	 * Temporary file the picture is written to before it is renamed to the
	 * destination.
	 */
	private final File temp;

	private final Picture picture;
	private final File dest;
	final WebView webView;

	SavePictureRunnable(WebView paramWebView, File paramFile,
			Picture paramPicture, File paramFile2) {
		webView = paramWebView;
		temp = paramFile;
		picture = paramPicture;
		dest = paramFile2;
	}

	@Override
	public void run() {
		// After a successful rename temp no longer exists, so the final delete only clears a
		// leftover file.
		try {
			final FileOutputStream out = new FileOutputStream(temp);
			picture.writeToStream(out);
			out.close();
			// dest is only replaced after the whole picture has been written and closed.
			temp.renameTo(dest);
		} catch (final Exception e) {
			// A failed write is silently ignored.
		} finally {
			// Ensure that the temporary file is always deleted.
			temp.delete();
		}

	}
}
