/*
 * Adapts search results made of SearchView$IndexContentsItem rows, drawing headers and matched
 * entries as two separate view types. Each getView call rebuilds a row from the items list and
 * reuses a recycled view only when its root id matches the expected layout. Decoded covers arrive
 * through addCover, which keeps a most-recent-first cache and schedules one delayed redraw on the
 * handler. The observer created here also schedules a delayed redraw when it is notified.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.widget.TextViewMultilineEllipse;

import java.util.ArrayList;
import java.util.Observer;

class SearchView$SearchCategoryListAdapter extends BaseAdapter {

    public SearchView$SearchCategoryListAdapter(SearchView view, ArrayList _list) {
        super();
        searchView = view;
        cacheCapacity = 30;
        handler = new Handler();
        delayMillis = 400;
        // addCover checks the cache against this limit.
        cacheSize = 30;
        dataObserver = new SearchView$SearchCategoryListAdapter$1(this);
        // The list is kept by reference, so changes the caller makes to it appear on the next
        // getCount or getView.
        items = _list;
        coverDecoder = null;
        coverCache = new ArrayList();
    }


    public static void init() {
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * The result must stay 0 or 1 to agree with getViewTypeCount, so that the list recycles header
     * views only for headers.
     */
    public int getItemViewType(int position) {
        SearchView$IndexContentsItem curItem = (SearchView$IndexContentsItem) items.get(position);
        if(curItem.isHeader) {
            return 0;
        }
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SearchView$IndexContentsItem curItem = (SearchView$IndexContentsItem) items.get(position);
        if(curItem.isHeader) {
            View header;
            // A recycled view is used only if its root id marks it as the header layout; otherwise
            // a fresh one is inflated.
            if(convertView == null || convertView.getId() != 0x7f0b01ae)
                header = searchView.inflater.inflate(0x7f030053, null);
            else header = convertView;
            TextView sectionName = (TextView)header.findViewById(0x7f0b01ae);
            sectionName.setText(curItem.sectionName);
            // Recycled views keep earlier settings, so each bind sets the enabled state and the
            // background explicitly: disabled here, enabled for content rows.
            header.setEnabled(false);
            header.setBackgroundColor(searchView.context.getResources().getColor(0x7f070024));
            convertView = header;

        } else {
            View contents;
            if(convertView == null || convertView.getId() != 0x7f0b01a0)
                contents = searchView.inflater.inflate(0x7f030051, null);
            else
                contents = convertView;
            ((TextViewMultilineEllipse)contents.findViewById(0x7f0b01a2)).setVisibility(8);
            TextView title = (TextView)contents.findViewById(0x7f0b01a3);
            ImageView cover = (ImageView)contents.findViewById(0x7f0b01a1);
            // Clearing and hiding the cover on every bind keeps a recycled row from showing a
            // stale bitmap.
            cover.setImageBitmap(null);
            cover.setVisibility(8);
            ImageView contentsIcon = (ImageView)contents.findViewById(0x7f0b01a4);

            MGOnlineContentsListItem contentItem = curItem.contentsItem;
            // The row shows the text that matched the query rather than a field read from the
            // contents item.
            title.setText(curItem.matchedText);

            //検索種別に応じてアイコンの表示/非表示を切替
            boolean showContentsIcon = (
                    (curItem.searchType == SearchView$SearchType.TITLE) ||
                            (curItem.searchType == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_SORTCODE) ||
                            (curItem.searchType == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_TITLE));

            // The contents-type icon shows only for title and list-item searches; every other
            // search type hides it.
            if(showContentsIcon) {
                StoreUtils.setDetailContentsIcon(contentsIcon, contentItem.getContentsType());
                contentsIcon.setVisibility(View.VISIBLE);
            } else {
                contentsIcon.setVisibility(View.GONE);
            }
            contents.setEnabled(true);
            contents.setBackgroundDrawable(searchView.context.getResources().getDrawable(0x7f02002a));
            convertView = contents;
        }
        // Both branches end non-focusable, so a recycled view of either kind is left in the same
        // focus state.
        convertView.setFocusable(false);
        convertView.setFocusableInTouchMode(false);
        return convertView;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Synchronized because the decoder thread calls it. New entries go to the front, newest first.
     * One entry is dropped from the tail only when the size already exceeds cacheSize. The redraw
     * is posted to the handler, and earlier pending redraws are removed, so a burst of covers
     * yields one refresh 400 ms after the last one.
     */
    final synchronized void addCover(SearchView$SearchCategoryListAdapter$CoverCacheItem cacheItem)
    {
        if(coverCache.size() > cacheSize)
            coverCache.remove(coverCache.size() - 1);
        coverCache.add(0, cacheItem);
        handler.removeMessages(0);
        handler.postDelayed(new SearchView$SearchCategoryListAdapter$2(this), 400L);
    }

    private final int cacheCapacity;
    final SearchView searchView;
    private final ArrayList items;
    final Handler handler;
    private final SearchView$SearchCategoryListAdapter$CoverDecoder coverDecoder;
    private final ArrayList coverCache;
    private final int delayMillis;
    private int cacheSize;
    private final Observer dataObserver;
}
