/*
 * Runs book-list searches on the Looper given to it. requestSearch queues a message: what 1
 * carries a text query and what 2 a list search by SearchType, and a newer request drops any
 * queued one of the same kind. handleMessage wraps each request in a task passed to
 * MGContentsManager.runContentsListRead. createIndexContentsItems and addSortedItems turn contents
 * into sorted index items, dropping repeated authors and, in some cases, adding section headers.
 * pending and searching are volatile flags for reads from other threads.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.util.SearchUtils;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

// 有料書籍一覧データの非同期検索を行うためのHandler
class SearchView$SearchSubHandler extends Handler {

    final SearchView searchView;
    
    // 検索を一時保留すべきことを示すフラグ
    // 保留すべき状態の場合のみtrue
    volatile boolean pending = false;
    
    // インクリメンタル検索中（検索中に次の検索初め）を示すフラグ
    // volatileとすることで他スレッドからの参照タイミングの整合性をとる
    volatile boolean searching = false;

    /**
     * handleMessage runs on the thread of the looper passed here, not on the caller's thread.
     */
    public SearchView$SearchSubHandler(SearchView view, Looper looper) {
        super(looper);
        searchView = view;
    }

    // 検索対象の書籍から索引付きの項目一覧を作成する
    static ArrayList<SearchView$IndexContentsItem> createIndexContentsItems(SearchView$SearchSubHandler handler,
            SearchView$SearchType type, Collection<MGOnlineContentsListItem> contentsList,
            Comparator<SearchView$IndexContentsItem> comparator) {
        ArrayList<SearchView$IndexContentsItem> list = new ArrayList<SearchView$IndexContentsItem>();
        for (MGOnlineContentsListItem content : contentsList) {
            // Only contents that StoreUtils accepts as search targets and that are not flagged
            // hidden become items.
            if (StoreUtils.isSearchTarget(content) && !content.hasHiddenContentFlag()) {
                String sortKey = SearchView.getSortKey(type, content);
                String matchedText = SearchView.getMatchedText(type, content);
                if (matchedText != null && sortKey != null) {
                    String[] sortKeys;
                    String[] matchedTexts;
                    if (type == SearchView$SearchType.TITLE) {
                        matchedTexts = new String[1];
                        sortKeys = new String[1];
                        matchedTexts[0] = matchedText;
                        sortKeys[0] = sortKey;
                    } else if (type != SearchView$SearchType.SEARCH_LIST_ITEMS_BY_SORTCODE
                            && type != SearchView$SearchType.SEARCH_LIST_ITEMS_BY_TITLE) {
                        // 複数の値は"/"区切りで保持されている
                        matchedTexts = matchedText.split("/");
                        sortKeys = sortKey.split("/");
                    } else {
                        // Tag-list searches dereference tagSearchItem, so it must be set before
                        // this branch runs.
                        SearchView$TagSearchItem tagSearchItem = handler.searchView.tagSearchItem;
                        // Contents without the tag's raw text in the SEARCH_LIST_ITEMS group are
                        // skipped.
                        if (!content.hasTagInfo(SLIM_CONFIG.TagGroupType.SEARCH_LIST_ITEMS, tagSearchItem.rawText)) {
                            continue;
                        }
                        matchedTexts = new String[1];
                        sortKeys = new String[1];
                        matchedTexts[0] = matchedText;
                        sortKeys[0] = sortKey;
                    }
                    // The loop stops at the shorter array: matched "A/B" with sort key "a" yields
                    // one item.
                    for (int i = 0; i < sortKeys.length && i < matchedTexts.length; i++) {
                        // The section comes from the first character of the sort key, so each key
                        // must be non-empty.
                        String initial = "" + sortKeys[i].charAt(0);
                        StoreConfig.getInstance();
                        String sectionName = StringUtils.getIndexCharacter(initial);
                        list.add(new SearchView$IndexContentsItem(false, sectionName, content, type, matchedTexts[i],
                                sortKeys[i], handler.searchView.tagSearchItem));
                    }
                }
            }
        }
        // Sorting comes before deduplication and headers, since both compare neighbouring items.
        Collections.sort(list, comparator);
        if (type == SearchView$SearchType.AUTHOR) {
            removeDuplicateAuthors(list);
        }
        // && binds tighter than ||. Headers are added when there is no tag item, or when its group
        // code is not "01" and its flag is "1". So group "02" with flag "1" gets headers, and
        // group "01" never does.
        if (handler.searchView.tagSearchItem == null
                || !handler.searchView.tagSearchItem.getGroupCode().equals("01")
                        && handler.searchView.tagSearchItem.getGroupFlag().equals("1")) {
            handler.insertIndexHeaders(list);
        }
        return list;
    }
    
    private void removeSearchMessages(int what) {
        if(this.hasMessages(what)) {
            this.removeMessages(what);
        }
    }

    static void requestSearch(SearchView$SearchSubHandler handler, int what, SearchView$DoSearchRequestInfo info) {
        // Only what 1 sets pending: it is true when a request arrives while a query search is
        // marked as running.
        if (what == 1) {
            if (handler.searching) {
                handler.pending = true;
            } else {
                handler.pending = false;
            }
        }
        // A request replaces any queued message of the same kind, so only the latest one runs.
        handler.removeSearchMessages(what);
        handler.sendMessageDelayed(Message.obtain(handler, what, info), 0L);
    }

    static void addSortedItems(SearchView$SearchType type, Comparator<SearchView$IndexContentsItem> comparator,
            SearchView$IndexContentsItem headerItem, ArrayList<SearchView$IndexContentsItem> list,
            ArrayList<SearchView$IndexContentsItem> resultList) {
        Collections.sort(list, comparator);
        // The header goes at index 0 after sorting, so the comparator never moves it.
        list.add(0, headerItem);
        if (type == SearchView$SearchType.AUTHOR) {
            removeDuplicateAuthors(list);
        }
        // Items are appended, so several sorted groups can be collected into one result list.
        resultList.addAll(list);
    }

    static void markPending(SearchView$SearchSubHandler handler) {
        handler.pending = true;
    }

    static void cancelSearch(SearchView$SearchSubHandler handler) {
        // Drops both kinds of queued request. A search that has already started is not stopped.
        handler.removeSearchMessages(1);
        handler.removeSearchMessages(2);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the view is destroyed are ignored.
        if (searchView.destroyed) {
            return;
        }
        switch(msg.what) {
        case 1:
        	SearchView$DoSearchRequestInfo info = (SearchView$DoSearchRequestInfo) msg.obj;
            final String query = info.query;
            final SearchView$DoSearchListener listener = info.listener;
            // The query is lower-cased here, once, before the search task is built.
            final String lowerCaseQuery = SearchUtils.toLower(query);
            // searching is set only around the hand-off to runContentsListRead, and finally clears
            // both flags even if that call throws.
            searching = true;
            try {
                final ArrayList<SearchView$IndexContentsItem> contents = new ArrayList<SearchView$IndexContentsItem>();
                final ArrayList<SearchView$IndexContentsItem> titleContents = new ArrayList<SearchView$IndexContentsItem>();
                final ArrayList<SearchView$IndexContentsItem> authorContents = new ArrayList<SearchView$IndexContentsItem>();

                SearchView$SearchSubHandler$1 searchTask = new SearchView$SearchSubHandler$1(this, lowerCaseQuery,
                        titleContents, authorContents, contents, listener);
                MGContentsManager.runContentsListRead(searchTask);
            }finally {
            	pending = false;
                searching = false;
            }
            break;
        case 2:
        	SearchView$DoSearchRequestInfo info2 = (SearchView$DoSearchRequestInfo) msg.obj;
        	final SearchView$SearchType type = info2.searchType;
            final Comparator comparator = info2.comparator;
            final SearchView$DoSearchListener listener2 = info2.listener;

            SearchView$SearchSubHandler$2 listSearchTask = new SearchView$SearchSubHandler$2(this, listener2, type,
                    comparator);
            MGContentsManager.runContentsListRead(listSearchTask);
            break;
        default:
            break;
        }
    }
    
    /**
     * Expects a sorted list. Each item whose sort key equals the last kept non-header key is
     * removed, so A, A, B becomes A, B. Headers are skipped and do not reset the key.
     */
    private static void removeDuplicateAuthors(ArrayList<SearchView$IndexContentsItem> list) {
        String author = null;
        for(int i = 0; i < list.size(); i++) {
            SearchView$IndexContentsItem item = list.get(i);
            if(!item.isHeader) {
                if(author != null && item.sortKey.equals(author)) {
                    list.remove(i);
                    // Steps back so that the item shifted into index i is checked as well.
                    i--;
                }else {
                    author = item.sortKey;
                }
            }
        }
    }
    
    // 著者名や作品名の頭文字で書籍を分類するためのヘッダを挿入する
    final void insertIndexHeaders(ArrayList<SearchView$IndexContentsItem> list) {
        String beforeSectionName = null;
        for(int i = 0; i < list.size(); i++) {
            final SearchView$IndexContentsItem item = list.get(i);
            if(beforeSectionName == null || !item.sectionName.equals(beforeSectionName)) {
                // 新しい分類の始まりを意味するヘッダをアイテムリストに追加
                // ヘッダを追加したことによるインデックスのずれに対応
                SearchView$IndexContentsItem header = new SearchView$IndexContentsItem(true, item.sectionName, null,
                        item.searchType, item.matchedText, item.sortKey, searchView.tagSearchItem);
                // The header takes index i and pushes the item to i + 1. For sections あ, あ, か this
                // gives H, あ, あ, H, か, か.
                list.add(i, header);
                beforeSectionName = item.sectionName;
                // Together with the loop's own increment, this moves past the shifted item so it
                // is not compared again.
                i++;
            }
        }
    }
}
