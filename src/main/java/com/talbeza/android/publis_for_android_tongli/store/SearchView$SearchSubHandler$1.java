/*
 * Runs an incremental search over a list of contents items. Each flagged, non-hidden item is
 * matched against the query by title and by creator, and the matches become
 * SearchView$IndexContentsItem rows. At the end, each non-empty group gets a header and is added
 * in sorted order to results for the listener. The title, author and results lists come from the
 * caller and are filled in place. Every 50 counted items the scan checks the handler's pending
 * flag and stops without reporting when it is set.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.util.SearchUtils;
import com.talbeza.android.publis_for_android_tongli.util.SearchUtils$MatchedString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SearchView$SearchSubHandler$1 implements MGContentsManager$ContentsListOperationRunner {
    final SearchView$SearchSubHandler handler;
    final String query;
    final ArrayList titleItems;
    final ArrayList authorItems;
    final ArrayList results;
    final SearchView$DoSearchListener listener;

    SearchView$SearchSubHandler$1(SearchView$SearchSubHandler searchSubHandler, String query, ArrayList titleItems, ArrayList authorItems, ArrayList results, SearchView$DoSearchListener listener) {
        handler = searchSubHandler;
        this.query = query;
        this.titleItems = titleItems;
        this.authorItems = authorItems;
        this.results = results;
        this.listener = listener;
    }

    /**
     * Always returns 0. The outcome goes to the listener, or nowhere when the scan is abandoned.
     */
    public final int run(List itemList) {
        ArrayList matchedTitle = new ArrayList();
        int number = 0;
        for(Iterator itemIterator = itemList.iterator(); itemIterator.hasNext();) {
            MGOnlineContentsListItem curItem = (MGOnlineContentsListItem)itemIterator.next();
            // Items that are not flagged or that carry the hidden-content flag are skipped and not
            // counted.
            if(!StoreUtils.isFlagged(curItem) || curItem.hasHiddenContentFlag())
                continue;

            number++;
            // This is checked only at counts 50, 100, 150 and so on. Returning here skips the
            // listener call entirely.
            if(number % 50 == 0 &&  handler.pending)
                return 0;

            //タイトルに適合するかを確認
            SearchUtils$MatchedString matchedWord = SearchUtils.findMatchedTitle(query, curItem);
            if (matchedWord != null) {
                // The single match is wrapped in a reused list so that buildIndexItems handles
                // titles and creators alike. Clearing the list afterwards limits each item to one
                // title match.
                matchedTitle.add(matchedWord);
                List indexItems = buildIndexItems(SearchView$SearchType.TITLE, matchedTitle, curItem);
                if (indexItems != null && indexItems.size() > 0)
                    titleItems.addAll(indexItems);
                matchedTitle.clear();
            }

            //著者名に適合するかを確認
            List matchedCreator = SearchUtils.findMatchedParts(query, curItem);
            if (matchedCreator != null && matchedCreator.size() > 0) {
                //すでに authorItem に追加された作品の著者と重複している場合は除外する
                boolean duplicated = false;
                for (Iterator authorIterator = authorItems.iterator(); authorIterator.hasNext(); ) {
                    SearchView$IndexContentsItem author = (SearchView$IndexContentsItem) authorIterator.next();
                    if (MGOnlineContentsListItem.creatorComparator.compare(curItem, author.contentsItem) == 0) {
                        duplicated = true;
                        break;
                    }
                }
                if (!duplicated) {
                    List indexAuthors = buildIndexItems(SearchView$SearchType.AUTHOR, matchedCreator, curItem);
                    if (indexAuthors != null && indexAuthors.size() > 0)
                        authorItems.addAll(indexAuthors);
                }
            }
        }

        // The title section is added before the author section. Each header takes the query as its
        // sortKey and has a null contents item.
        if(!titleItems.isEmpty()) {
            String sectionName = handler.searchView.context.getString(0x7f080335);
            SearchView$IndexContentsItem itemHeader = new SearchView$IndexContentsItem(true, sectionName, null, SearchView$SearchType.TITLE, sectionName, query,  handler.searchView.currentTagItem);
            // Both sections use the comparator that StoreUtils returns for the incremental search
            // type.
            SearchView$SearchSubHandler.addSortedItems(SearchView$SearchType.TITLE, StoreUtils.getIndexComparator(SearchView$SearchType.INCREMENTAL), itemHeader, titleItems, results);
        }
        if(!authorItems.isEmpty()) {
            String sectionName = handler.searchView.context.getString(0x7f080336);
            SearchView$IndexContentsItem itemHeader = new SearchView$IndexContentsItem(true, sectionName, null, SearchView$SearchType.AUTHOR, sectionName, query,  handler.searchView.currentTagItem);
            SearchView$SearchSubHandler.addSortedItems(SearchView$SearchType.AUTHOR, StoreUtils.getIndexComparator(SearchView$SearchType.INCREMENTAL), itemHeader, authorItems, results);
        }
        // The listener is called once with all sections, even when both are empty.
        listener.onIncrementalSearchResult(results);
        return 0;
    }

    /**
     * Turns each matched string into one entry row, with its display text shown and its match text
     * used as the sort key. The section name follows the type: TITLE gets the title heading and
     * any other type gets the author heading. A null list yields an empty list.
     */
    private List buildIndexItems(SearchView$SearchType type, List matchedStrings, MGOnlineContentsListItem originItem) {
        List items = new ArrayList();
        String sectionName = type == SearchView$SearchType.TITLE ? handler.searchView.context.getString(0x7f080335) : handler.searchView.context.getString(0x7f080336);
        if(matchedStrings != null)
        {
            SearchUtils$MatchedString matchedstring;
            // The loop's update clause adds each row after the body has read the next match.
            for(Iterator itr = matchedStrings.iterator(); itr.hasNext(); items.add(new SearchView$IndexContentsItem(false, sectionName, originItem, type, matchedstring.displayText, matchedstring.matchText,  handler.searchView.currentTagItem)))
                matchedstring = (SearchUtils$MatchedString)itr.next();

        }
        return items;
    }
}
