/*
 * Item click handler for the news list.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.view.View;
import android.widget.AdapterView;

class NewsPvListView$2 implements AdapterView.OnItemClickListener {
    final NewsPvListView view;

    NewsPvListView$2(NewsPvListView view1) {
        super();
        view = view1;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // If the view is active and the URI action handles the link, nothing else runs. Otherwise
        // an "article" item opens in a web view, and any other type is treated as a video link.
        if (! view.active || ! view.uriAction.handleUri(((RSSTextView.RssItem)view.items.get(arg2)).getLink())) {
            if (((RSSTextView.RssItem)view.items.get(arg2)).getType().equals("article")) {
                NewsPvListView.showWebView(view, ((RSSTextView.RssItem)view.items.get(arg2)).getLink());
            }else {
                NewsPvListView.startIntroVideo(view, (RSSTextView.RssItem)view.items.get(arg2));
            }
        }
    }

}
