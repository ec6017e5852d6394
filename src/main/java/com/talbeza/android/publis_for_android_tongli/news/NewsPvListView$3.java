/*
 * RSS cache observer that refreshes the news list on each notification. It hides the progress bar,
 * then either shows the empty message or rebinds the list that matches the view's list type,
 * reusing the stored feed URL.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

class NewsPvListView$3 implements Observer {

    final NewsPvListView view;

    NewsPvListView$3(NewsPvListView view1) {
        super();
        view = view1;
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.v("PUBLIS", "NewsPvList::update called");
        view.progressBar.setVisibility(View.GONE);
        if (RSSItemCache.isEmpty()) {
            view.showEmptyMessage();
        }else {
            ArrayList list = null;
            if (view.listType == NewsPvListView$NewsPvListType.NEWS_LIST) {
                list = RSSItemCache.getArticleItems();
            }else {
                list = RSSItemCache.getOtherItems();
            }
            view.setItems(list, view.feedUrl);
        }
    }

}
