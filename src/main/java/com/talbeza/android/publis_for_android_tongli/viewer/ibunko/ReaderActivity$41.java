/*
 * Gives the bookmark dialog the activity's current bookmark entry, and allows going back only once
 * the book is loaded. Both answers are read from the activity's state at the moment of each call.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkDialog;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;

class ReaderActivity$41 implements BookMarkDialog.BookMarkDialogInterface {
    final ReaderActivity      activity;

    ReaderActivity$41(ReaderActivity readeractivity) {
        super();
        activity = readeractivity;
    }


    @Override
    public final BookMarkListItem getBookMarkItem()
    {
        return activity.getBookmarkInfo();
    }

    @Override
    public final boolean isBackAllowed()
    {
        return activity.isBookLoaded();
    }
}
