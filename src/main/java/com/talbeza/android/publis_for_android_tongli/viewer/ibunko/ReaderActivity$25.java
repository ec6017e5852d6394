/*
 * Background thread that restores a reading position returned in an intent, moves the page view
 * there, saves it as resume data for the current book, then sends message 4 to the UI handler. The
 * position format depends on the kind of book: EPUB uses a page reference string, PDF a page
 * position, and other books a line, word and image-page-count triple located through the Aozora
 * renderer. A missing value ends the run early without saving anything.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.Intent;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.nfbookreader.aozora.RendererAozora;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;

class ReaderActivity$25 extends Thread {
	final ReaderActivity activity;
	final Intent intent;

	ReaderActivity$25(ReaderActivity readeractivity, Intent intent) {
		super();
		activity = readeractivity;
		this.intent = intent;
	}

	@Override
	public void run() {
		String s = intent.getStringExtra("PageReference");
		// -2 marks an extra that is absent from the intent; on the non-EPUB, non-PDF path, any of
		// the three being -2 aborts.
		int startWord = intent.getIntExtra("StartWord", -2);
		int startLine = intent.getIntExtra("StartLine", -2);
		int nextImagePageCount = intent.getIntExtra("NextImagePageCount", -2);
		BookInfo bookinfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
		if (bookinfo == null) {
			Log.e("PUBLIS", "ReaderActivity:onActivityResult bookInfo is null");
			return;
		}
		int page;
		if (bookinfo.isEpub()) {
			if (s == null)
				return;
			activity.pageView.moveTo(s);
			// EPUB saves page -1 because the reference string itself locates the position.
			page = -1;
		} else if (ViewerUtil.isPdfBook()) {
			// the page position is stored in place of the start line
			startLine = intent.getIntExtra("PagePos", Integer.MIN_VALUE);
			if (startLine == Integer.MIN_VALUE)
				return;
			activity.postPageEvent(startLine);
			s = "";
			page = startLine;
		} else {
			if (startWord == -2 || startLine == -2 || nextImagePageCount == -2)
				return;
			page = ((RendererAozora) ((BookAozora) activity.pageView.getBook()).renderer).findPageByLocation(startLine, startWord, nextImagePageCount);
			// A negative result means the location was not found, so page 1 is posted instead.
			if (page >= 0)
				activity.postPageEvent(page);
			else
				activity.postPageEvent(1);
			// If a page is visible and it differs from the view's current page, the current page
			// is posted as well.
			if (activity.visiblePage != -1 && activity.visiblePage != activity.pageView.getCurrentPageNum())
				activity.postPageEvent(activity.pageView.getCurrentPageNum());
			s = "";
		}
		// s is non-null here: the EPUB branch returned on null, and the other branches set it to
		// an empty string.
		MGDatabaseManager$ResumePageData data = new MGDatabaseManager$ResumePageData(page, startLine, startWord,
				nextImagePageCount, s.toString());
		ViewerUtil.saveResumePageData(activity.bookmarkDatabase, activity.isLookInside, bookinfo.getBookId(), data);
		activity.uiHandler.sendEmptyMessage(4);
	}
}
