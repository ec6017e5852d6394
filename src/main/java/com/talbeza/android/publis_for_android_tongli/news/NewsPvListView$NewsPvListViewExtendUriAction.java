/*
 * URI action extension that opens web-view requests inside the owning news list as a child web
 * screen and reports every URL as handled.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.ExtendUriAction;

class NewsPvListView$NewsPvListViewExtendUriAction extends ExtendUriAction {
    final NewsPvListView view;

    public NewsPvListView$NewsPvListViewExtendUriAction(NewsPvListView view1, Context context) {
        super(context);
        view = view1;
    }

    @Override
    public boolean openWebView(final String url) {
        NewsPvListView.showWebView(view, url);
        return true;
    }
}
