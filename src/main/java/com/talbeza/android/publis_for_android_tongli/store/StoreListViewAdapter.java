/*
 * Adapts a list of ContentIdWithIndex rows for the store list view and looks up each row's
 * contents item by its ID when the row is drawn. A LocalCoverBitmapLoader fetches covers by
 * position around the middle of the visible rows that the status listener reports, and it triggers
 * a redraw when a cover arrives. The row list is read and replaced only under its own monitor.
 * pause() and resume() stop and restart the loader. Click listeners registered through the setters
 * are looked up only at the moment a button or row is tapped.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader$CoverLoadResult;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * ストアのコンテンツ一覧の Adapter。行は ContentIdWithIndex で、表紙は位置ごとに非同期で読み込む
 */
class StoreListViewAdapter extends StoreListView$StoreListViewBaseAdapter {

    /** 一覧の1行: コンテンツID、並べ替えキー、見出し */
    static class ContentIdWithIndex {
        /**
         * The row's fields are fixed at construction; headerText may be null for list types
         * without headings.
         */
        private final String contentsId;
        private final String sortKey;
        private final String headerText;

        ContentIdWithIndex(String contentsId, String sortKey, String headerText) {
            this.contentsId = contentsId;
            this.sortKey = sortKey;
            this.headerText = headerText;
        }

        final String getContentsId() {
            return contentsId;
        }

        final String getSortKey() {
            return sortKey;
        }

        final String getHeaderText() {
            return headerText;
        }
    }

    private final Context context;
    private final int layoutId;
    private final LayoutInflater inflater;
    /**
     * Holds ContentIdWithIndex rows; every access locks on this list.
     */
    private final List items = new ArrayList();
    private final LocalCoverBitmapLoader coverLoader;
    /**
     * Set by the list view; while it is null, the cover loader is given position 0 as current.
     */
    private StoreListView$ListViewStatusListener statusListener;
    private StoreListViewAdapter$OnListSelectedListener onListSelectedListener;
    private StoreCommon$OnPriceButtonClickedListener purchaseListener;
    private StoreCommon$OnLookInsideButtonClickedListener downloadListener;

    StoreListViewAdapter(Context context, int layoutId, List list, MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager) {
        this.context = context;
        this.layoutId = layoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items.addAll(list);
        // The loader queries the current position, the item at a position and its cache size
        // through this interface, and it reports each load result back.
        coverLoader = new LocalCoverBitmapLoader(fileManager, new LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface() {
            @Override
            public int getCurrentPosition() {
                StoreListView$ListViewStatusListener listener = statusListener;
                // Middle of the visible rows: with the first visible row at 10 and 7 children, 10
                // + 7/2 = 13.
                return listener == null ? 0 : listener.getFirstVisiblePosition() + listener.getChildCount() / 2;
            }

            @Override
            public MGOnlineContentsListItem getContentsItem(int position) {
                return getContentsItemAt(position);
            }

            @Override
            public void onCoverLoadResult(LocalCoverBitmapLoader$CoverLoadResult result) {
                // Only a successful load redraws the list, so getView runs again and finds the
                // cached bitmap.
                if (result == LocalCoverBitmapLoader$CoverLoadResult.COVER_LOADED) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public int getMaxCacheSize() {
                // Cap on cached covers handed to the loader.
                return 30;
            }
        });
        // Started at once; pause() and resume() stop and restart it later.
        coverLoader.start();
    }

    final void setContentsList(List list) {
        // Rows are replaced under the lock so the count and lookups never see a half-filled list;
        // the redraw comes after the lock is released.
        synchronized (items) {
            items.clear();
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    final void setOnListSelectedListener(StoreListViewAdapter$OnListSelectedListener listener) {
        onListSelectedListener = listener;
    }

    final void setPurchaseListener(StoreCommon$OnPriceButtonClickedListener listener) {
        purchaseListener = listener;
    }

    final void setDownloadListener(StoreCommon$OnLookInsideButtonClickedListener listener) {
        downloadListener = listener;
    }

    @Override
    public final void setStatusListener(StoreListView$ListViewStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public final void resume() {
        // Restarting the loader and redrawing lets the visible rows request their covers again.
        coverLoader.start();
        notifyDataSetChanged();
    }

    @Override
    public final void pause() {
        coverLoader.stop();
    }

    /**
     * Unlike getContentsItemAt, an out-of-range position throws here from List.get.
     */
    final ContentIdWithIndex getListItem(int position) {
        synchronized (items) {
            return (ContentIdWithIndex) items.get(position);
        }
    }

    /**
     * Returns null for positions outside the row list, otherwise the online contents item
     * registered for the row's ID.
     */
    final MGOnlineContentsListItem getContentsItemAt(int position) {
        synchronized (items) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
        }
        return MGPurchaseContentsManager.getOnlineContentsItem(getListItem(position).getContentsId());
    }

    @Override
    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so IDs do not stay stable across setContentsList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused; new ones are inflated from layoutId without a parent.
        View view = convertView != null ? convertView : inflater.inflate(layoutId, null);
        final MGOnlineContentsListItem item = getContentsItemAt(position);
        // Rows whose item cannot be resolved are returned without binding.
        if (item == null) {
            return view;
        }
        // Each child view is optional because layoutId may omit it; missing views are skipped.
        TextView title = (TextView) view.findViewById(R.id.contents_list_item_title);
        if (title != null) {
            title.setText(item.getTitle());
        }
        TextView author = (TextView) view.findViewById(R.id.contents_list_item_series);
        if (author != null) {
            // The series text view shows the publisher.
            author.setText(item.getPublisher());
        }
        ImageView typeIcon = (ImageView) view.findViewById(R.id.contents_list_item_contents_type_icon);
        if (typeIcon != null) {
            StoreUtils.setContentsTypeIcon(typeIcon, item.getContentsType());
        }
        ImageView cover = (ImageView) view.findViewById(R.id.contents_list_item_cover);
        if (cover != null) {
            // 読み込み済みでなければ既定の表紙を表示して読み込みを要求する
            Bitmap bitmap = coverLoader.getBitmap(position);
            if (bitmap == null) {
                coverLoader.requestCover(position);
                bitmap = CoverUtils.getDefaultCover(context);
            }
            cover.setImageBitmap(bitmap);
        }
        Button priceButton = (Button) view.findViewById(R.id.contents_list_item_purchase_btn);
        if (priceButton != null) {
            StoreUtils.updateStoreButton(context, priceButton, item);
            // Listeners are set on every bind because a recycled view would otherwise keep the
            // click handler of the item it showed last.
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives the click.
                    if (purchaseListener != null) {
                        purchaseListener.onPriceButtonClicked(item);
                    }
                }
            });
        }
        Button lookInsideButton = (Button) view.findViewById(R.id.contents_list_item_lookinside_btn);
        if (lookInsideButton != null) {
            StoreUtils.updateLookInsideButton(context, lookInsideButton, item);
            lookInsideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadListener != null) {
                        downloadListener.onLookInsideButtonClicked(item);
                    }
                }
            });
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListSelectedListener != null) {
                    onListSelectedListener.onListSelected(item);
                }
            }
        });
        return view;
    }
}
