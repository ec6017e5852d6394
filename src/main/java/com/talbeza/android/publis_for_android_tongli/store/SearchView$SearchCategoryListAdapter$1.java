/*
 * Reacts to one change notification: it unregisters itself from the observable and then schedules
 * a single adapter refresh 400 ms later.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.Observable;
import java.util.Observer;

class SearchView$SearchCategoryListAdapter$1 implements Observer {

    SearchView$SearchCategoryListAdapter$1(SearchView$SearchCategoryListAdapter searchcategorylistadapter) {
        super();
        adapter = searchcategorylistadapter;
    }

    public void update(Observable observable, Object data) {
        observable.deleteObserver(this);
        // Posted runnables carry message code 0, so this drops any refresh still waiting, and a
        // burst of updates yields one redraw.
        adapter.handler.removeMessages(0);
        adapter.handler.postDelayed(new SearchView$SearchCategoryListAdapter$1$1(this), (long)400);
    }

    final SearchView$SearchCategoryListAdapter adapter;
}
