/*
 * Feeds the product list from a list of string ids, where one-character strings are index headers
 * and longer ones are contents ids looked up through MGPurchaseContentsManager. getView binds
 * either a header row or an item row. Covers come from a LocalCoverBitmapLoader cache, and a cache
 * miss queues a load whose result callback triggers a refresh. Every notifyDataSetChanged call is
 * debounced by 400 ms through the activity's handler5 and dropped while the list scrolls. The
 * adapter's own monitor guards items and statusListener, which the activity also changes; pause
 * stops the loader and resume starts it again.
 */
package com.talbeza.android.publis_for_android_tongli.productlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsType;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig;
import com.talbeza.android.publis_for_android_tongli.store.StoreListView$ListViewStatusListener;
import com.talbeza.android.publis_for_android_tongli.store.StoreListView$StoreListViewBaseAdapter;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.util.CoverRenderer;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader$CoverLoadResult;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface;
import com.talbeza.android.publis_for_android_tongli.util.WeakSaveImageView;
import com.talbeza.android.publis_for_android_tongli.widget.TextViewMultilineEllipse;

import java.util.ArrayList;

class ProductListActivity$ProductListAdapter extends StoreListView$StoreListViewBaseAdapter
{

	public ProductListActivity$ProductListAdapter(ProductListActivity activity, Context context, MGFileManager fm)
    {
		super();
        this.activity = activity;
		this.context = context;
		// The loader starts as soon as it exists; pause stops it and resume restarts it.
		this.coverBitmapLoader = new LocalCoverBitmapLoader(fm, coverLoaderInterface);
		this.coverBitmapLoader.start();
		this.weakImageView = new WeakSaveImageView();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	private final LocalCoverBitmapLoader coverBitmapLoader;
	private final WeakSaveImageView weakImageView;
	private final LayoutInflater inflater;
	private final Context context;
	final ProductListActivity activity;
    /**
     * Highest position getView has bound so far; pause resets it to 0.
     */
    private volatile int maxVisiblePosition = 0;
    /**
     * Row window the cover cache is sized to, set to three times the list's child count. It stays
     * 10 until getView first sees a child count.
     */
    volatile int visibleItemCount = 10;

    /**
     * Rows in display order: one-character strings are headers and the rest are contents ids. This
     * adapter's monitor guards it.
     */
    final ArrayList items = new ArrayList();

    private final LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface coverLoaderInterface = new LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface() {

        @Override
        public final void onCoverLoadResult(LocalCoverBitmapLoader$CoverLoadResult result) {
            // Every result except END_TASK schedules a debounced refresh, so rows rebind and pick
            // up newly cached covers.
            if (result != LocalCoverBitmapLoader$CoverLoadResult.END_TASK) {
                notifyDataSetChanged(); // 遅延評価
            }
        }

        @Override
        public final int getMaxCacheSize() {
            // When visibleItemCount is 0 the cache may hold a cover for every row, so 120 rows
            // gives a size of 120.
            int capacity = visibleItemCount;
            if (capacity == 0) {
                // 0件の場合は全件を対象とする
                capacity = getCount();
            }
            return capacity;
        }

        @Override
        public final int getCurrentPosition() {
            return getVisibleCenterIndex();
        }

        @Override
        public final MGOnlineContentsListItem getContentsItem(int position) {
            MGOnlineContentsListItem item = null;
            // Header rows (length 1) and an empty list yield null, so the loader has nothing to
            // load for them.
            String obj = (String)ProductListActivity$ProductListAdapter.this.getItem(position);
            if (obj != null && 1 != obj.length()) {
                item = MGPurchaseContentsManager.getOnlineContentsItem(obj);
            }
            return item;
        }

    }; // end Anonymous Class

	final int getVisibleCenterIndex()
	{
        synchronized (this) {
            if (statusListener == null)
			{
				return 0;
			} else
			{
                // Returns the center of the visible window, which the loader uses as its current
                // position. For example, first visible 20 with 7 children gives 20 + 3 = 23.
                return statusListener.getFirstVisiblePosition() + statusListener.getChildCount() / 2;
			}
        }
    }

    /**
     * Drops the view-to-position bindings, stops the loader and resets the tracked maximum
     * position.
     */
    public final void pause()
    {
        weakImageView.clear();
		coverBitmapLoader.stop();
        maxVisiblePosition = 0;
    }

	StoreListView$ListViewStatusListener statusListener;
	
	public final void setStatusListener(StoreListView$ListViewStatusListener listener)
	{
        synchronized (this) {
            statusListener = listener;
        }
    }
    
	public final void resume()
	{
		coverBitmapLoader.start();
        // Calls the base notify directly, so the list redraws at once instead of after the 400 ms
        // debounce.
        super.notifyDataSetChanged();
    }

	public int getCount()
	{
        synchronized (this) {
            return items.size();
        }
    }

	public Object getItem(int position)
	{
        synchronized (this) {
            // An empty list returns null. An out-of-range position on a non-empty list still
            // reaches ArrayList.get, which throws.
            if (items.isEmpty()) {
                return null;
            }
            return (String)items.get(position);
        }
    }

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewgroup)
	{
		String contentsId = (String)getItem(position);
		// Headers are one-character ids. They are disabled so they can't be clicked, and they get
		// a fixed background colour.
		if (contentsId.length() == 1) { // header
            View header;
            // Headers and items share one recycler, so a recycled view is reused only if its id
            // shows it came from the matching layout.
            if (convertView != null && convertView.getId() == R.id.contents_list_index) {
                header = convertView;
            } else {
                header = inflater.inflate(R.layout.product_list_header, null);
            }
            TextView indexLabel = (TextView)header.findViewById(R.id.contents_list_index);
            indexLabel.setText(contentsId);

            header.setEnabled(false);
            Resources res = context.getResources();
            header.setBackgroundColor(res.getColor(R.color.promotion_header_text_color));
            return header;
        }

        View view;
        if (convertView != null && convertView.getId() == R.id.product_list_item_root) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.product_list_item, null);
        }

        // 1ページに表示するアイテム数を取得
        int visiblePages = 0;
        // 取得できなかったときのために一応ガードしておく
        synchronized (this) {
            if (statusListener != null) {
                // Keeps a buffer of three screens. For example, 8 children on screen gives 24,
                // which becomes both visibleItemCount and the loader's queue limit.
                visiblePages = statusListener.getChildCount() * 3; // 前後一表示を含める
            }
        }
        // With no listener, or no children laid out yet, the previous window size is kept.
        if (0 != visiblePages) {
            visibleItemCount = visiblePages;
            // 保持するアイテムのカバーのキューサイズも更新する
            coverBitmapLoader.setQueueLimit(visiblePages);
        }

        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
        // Without a list entry the row is returned as it is, so a recycled view keeps whatever it
        // showed before.
        if (null == item) {
            Log.e("PUBLIS", "ProductListAcitivty::getView() skip because can not get MGOnlineContentsListItem cid=" + contentsId);
            return view;
        }

        TextViewMultilineEllipse title = (TextViewMultilineEllipse)view.findViewById(R.id.contents_list_item_title);
        TextView series = (TextView)view.findViewById(R.id.contents_list_item_series);
        TextViewMultilineEllipse nameprefix = (TextViewMultilineEllipse)view.findViewById(R.id.contents_list_item_nameprefix);
        ImageView cover = (ImageView)view.findViewById(R.id.contents_list_item_cover);
        // Records this cover view under its position in weakImageView.
        weakImageView.put(position, cover);
        ImageView typeIcon = (ImageView)view.findViewById(R.id.contents_list_item_contents_type_icon);
        ProgressBar downloadIndicator = (ProgressBar)view.findViewById(R.id.contents_list_item_download_indicator);
        Button bulkPurchase = (Button)view.findViewById(R.id.contents_list_item_bulk_purchase_btn);
        Button purchase = (Button)view.findViewById(R.id.contents_list_item_purchase_btn);

        // The download indicator and both purchase buttons are always hidden in this list.
        if (downloadIndicator != null) {
            downloadIndicator.setVisibility(View.GONE);
        }
        if (bulkPurchase != null) {
            bulkPurchase.setVisibility(View.GONE);
        }
        if (purchase != null) {
            purchase.setVisibility(View.GONE);
        }

        if (title != null) {
            title.setText(item.getTitle());
        }
        if (series != null) {
            series.setText(item.getPublisher());
        }
        if (nameprefix != null) {
            nameprefix.setText(item.getNamePrefix());
        }
        if (typeIcon != null) {
            MGOnlineContentsListItem$ContentsType contentsType = item.getContentsType();
            StoreUtils.ScreenType screenType = StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST;
            StoreUtils.setContentsTypeIcon(typeIcon, contentsType);
        }
        CoverRenderer cr = (CoverRenderer)item.getCoverRenderer();
        if (cover != null && cr != null) {
            // A cache hit shows the real cover. A miss queues a load for this position and shows
            // the default cover until the loader's callback triggers a rebind.
            Bitmap bm = coverBitmapLoader.getBitmap(position);
            if (bm == null) {
                coverBitmapLoader.requestCover(position);
                bm = CoverUtils.getDefaultCover(context);
            }
            cover.setImageBitmap(bm);
        }

        final View promotionLabel = view.findViewById(R.id.contents_list_item_info);
        if (promotionLabel != null) {
            StoreConfig.isPromotionEnabled();
            promotionLabel.setVisibility(View.GONE);
            view.setEnabled(true);
        }
        // The background is reset on every bind, recycled views included.
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg));
        if (maxVisiblePosition < position) {
            maxVisiblePosition = position;
        }
        return view;
    }// end getView


    /**
     * Runs on handler5 after the debounce delay. It skips the refresh when no listener is attached
     * or the list is scrolling, and it does not reschedule itself, so a skipped refresh waits for
     * the next notify call.
     */
    final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ProductListActivity$ProductListAdapter.this) {
                if (statusListener == null || statusListener.isScrolling())
                    // スクロール中はnotifyDataSetChangedを呼ばない
                    return;
            }
            ProductListActivity$ProductListAdapter.super.notifyDataSetChanged();
        }
    };

    @Override
    public synchronized void notifyDataSetChanged() {
        // Removing the pending runnable first merges bursts: ten calls within 400 ms give one
        // refresh, 400 ms after the last call.
        activity.handler5.removeCallbacks(this.notifyRunnable);
        activity.handler5.postDelayed(this.notifyRunnable, 400);
    }

} // end class
