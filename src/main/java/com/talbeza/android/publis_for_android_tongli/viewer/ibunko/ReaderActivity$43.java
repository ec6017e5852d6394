/*
 * Runnable that moves the activity's page view to the page number captured at construction, so the
 * jump can be posted and run later.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

class ReaderActivity$43 implements Runnable {
    final ReaderActivity      activity;
    final int                 whichPage;

    ReaderActivity$43(ReaderActivity readeractivity, int i) {
        super();
        activity = readeractivity;
        whichPage = i;
    }

    @Override
    public void run()
    {
        activity.pageView.jumpToPage(whichPage);
    }
}
