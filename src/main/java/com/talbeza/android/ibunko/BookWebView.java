/*
 * Book whose only work is naming itself after the modification date of the file at path; it
 * reports isOpen as false, no valid pages and null content, and close does nothing.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class BookWebView extends Book {

	////////////////////////
	// メンバ定義
	////////////////////////
	private final String path;

	// コンストラクタ
	public BookWebView(String path) {
		super();
		this.path = path;
		this.filePath = "";
		this.mimeType = "";
	}

	@Override
    public boolean isOpen() {
    	// File.lastModified returns 0 for a missing file, so the title then shows the epoch date
    	// in the default time zone.
    	File file = new File(this.path);
    	Date date = new Date(file.lastModified());
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	this.title = sdf.format(date);
        return false;
    }

    @Override
    public boolean isPageValid(int layoutIndex, int pageIndex) {
        return false;
    }

	@Override
	public PaginatedContent createContent(TaskBroker taskBroker) {
        return null;
	}

	@Override
    public void close() {
    }

}
