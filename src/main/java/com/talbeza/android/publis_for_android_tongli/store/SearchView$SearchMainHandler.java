/*
 * Applies finished search results to the search view's widgets. Message 3 fills the main result
 * list and brings the result layout to the front. Message 4 routes a list-based result to the
 * title, tag or author list. postResult queues results, and access$000 drops both kinds still
 * pending so that an outdated result is not shown. Once the view is finished, every message is
 * ignored.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

//検索結果をビューに反映するハンドラ
class SearchView$SearchMainHandler extends Handler {

    //保留中の検索結果メッセージ(3, 4)を取り消す
    static void access$000(SearchView$SearchMainHandler handler) {
        handler.cancelPending(3);
        handler.cancelPending(4);
    }

    public final void cancelPending(int msgID){
        if(hasMessages(msgID))
            removeMessages(msgID);
    }

    public final void postResult(int msgID, Object obj){
        // A zero delay queues the message behind any that are already waiting, so results are
        // applied in the order they were posted.
        sendMessageDelayed(Message.obtain(this, msgID, obj), 0L);
    }

    public void handleMessage(Message msg) {
        // Results that arrive after the view is finished are dropped before any view work is done.
        if(searchView.isFinished) {
            return;
        }

        switch(msg.what) {
            case 3:
                SearchView$SearchResultInfo info = (SearchView$SearchResultInfo)msg.obj;
                ArrayList results = info.results;
                // Old result views are reset before the list is refilled. An empty result shows a
                // message row in the list instead.
                searchView.resetResultViews();
                if(results.isEmpty())
                    StoreUtils.showMessageInList(searchView.context, searchView.resultListView, searchView.context.getString(0x7f080338));
                else
                    searchView.showResultList(results, searchView.resultListView);

                // The result list goes into the result layout, which becomes the front view in the
                // result container while the initial view is hidden behind it.
                searchView.resultLayout.addView(searchView.resultListView);
                searchView.currentListView = searchView.resultListView;
                searchView.backView = searchView.initialView;
                searchView.backView.setVisibility(View.GONE);
                searchView.parentLayout = searchView.resultContainer;
                searchView.parentLayout.addView(searchView.resultLayout);
                searchView.resultLayout.setVisibility(View.VISIBLE);
                searchView.frontView = searchView.resultLayout;
                searchView.frontView.bringToFront();

                searchView.isResultShown = true;
                // The indicator view is hidden unless its saved state says it should stay visible.
                if(!searchView.indicatorState.isVisible)
                    searchView.indicatorView.setVisibility(View.GONE);

                break;

            case 4:
                SearchView$SearchResultInfo info4 = (SearchView$SearchResultInfo)msg.obj;
                SearchView$SearchType searchFlag2 = info4.type;
                ArrayList results2 = info4.results;
                // The flag becomes false when the author, title or tag list is already current,
                // and it is passed on to access$2100.
                boolean isStartListBasedSearch = true;
                if(searchView.currentListView != null && (searchView.currentListView.equals(searchView.authorListView) || searchView.currentListView.equals(searchView.titleListView) || searchView.currentListView.equals(searchView.tagListView)))
                    isStartListBasedSearch = false;
                // Title results use the title heading. Tag searches use the current tag's code as
                // the heading and share the title section view. Every other type goes to the
                // author list.
                if(searchFlag2 == SearchView$SearchType.TITLE)
                    SearchView.access$2100(searchView, searchView.context.getString(0x7f080335), results2, searchView.titleListView, searchView.titleSectionView, isStartListBasedSearch);
                else if((searchFlag2 == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_TITLE) ||
                        (searchFlag2 == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_SORTCODE))
                    SearchView.access$2100(searchView, searchView.currentTagItem.getTagCode(), results2, searchView.tagListView, searchView.titleSectionView, isStartListBasedSearch);
                else
                    SearchView.access$2100(searchView, searchView.context.getString(0x7f080336), results2, searchView.authorListView, searchView.authorSectionView, isStartListBasedSearch);
                break;

            default:
                break;
        }
    }

    final SearchView searchView;

    private SearchView$SearchMainHandler(SearchView searchview) {
        super();
        searchView = searchview;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    SearchView$SearchMainHandler(SearchView searchview, byte unused) {
        this(searchview);
    }

}
