/*
 * Image-archive book whose RendererImage opens the archive at bookId and builds the page list; its
 * title is taken from the archive file's modification date.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.ibunko.IBunkoBook;

import java.io.File;
import java.io.IOException;
import java.sql.Date;

public final class BookImage extends IBunkoBook {

	public BookImage(String path) {
		super(path);
		this.filePath = null;
		this.mimeType = null;
		
		renderer = new RendererImage();
	}

    @Override
    public boolean isOpen() {
    	// A failed archive open returns false before any title is set.
    	try {
			((RendererImage)renderer).openArchive(bookId);
		} catch (IOException e) {
			String message = "zip file load failed: " + bookId;
			Log.warn();
			return false;
		}
    	
    	File file = new File(bookId);
    	Date date = new Date(file.lastModified());
    	// java.sql.Date inherits a 1900-based year and a 0-based month, hence the +1900 and +1;
    	// the fields are not zero-padded.
    	this.title = String.format("%d-%d-%d", date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        return true;
    }

    @Override
    public boolean canPaginate(TaskBroker taskBroker) {
    	((RendererImage)renderer).initPages();
        return true;
    }

    @Override
    public void close() {
    }

}
