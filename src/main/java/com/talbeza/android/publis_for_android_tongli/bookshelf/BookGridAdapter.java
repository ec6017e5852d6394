/*
 * Adapts a Bookshelf to a list of grid lines, where each adapter position is one BookGridLineView
 * holding columnCount book cells. setBookshelf must run before rows are built, because it computes
 * cover and cell sizes, column and line counts, cache limits and the placeholder cover. getView
 * binds each cell to a BookItemObserver and shows a cached cover or the placeholder. For a missing
 * cover, it queues a request whose runnable, BookGridAdapter$3, later binds the real image through
 * the handler. Taps go through BookGridAdapter$2. notifyDataSetChanged clears queued requests, and
 * both it and releaseResources reset the post spacing.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.util.BitmapUtils;

class BookGridAdapter extends BookBaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private float cellWidth;
	private float cellHeight;
	private float lineHeight;
	private float coverSpacing;
	int coverWidth;
	int coverHeight;
	private int columnCount;
	private int lineCount;
	/**
	 * 0 is normal mode. Any other value turns taps into selection toggles, and
	 * ShelfUtils.isSelectable decides which books qualify.
	 */
	private int selectionMode = 0;
	/**
	 * Bound to the thread that creates the adapter; delayed binds and re-requests are posted to
	 * it.
	 */
	final Handler handler = new Handler();
	private boolean searchMode = false;
	BookGridAdapter$OnItemClickListener onItemClickListener;
	/**
	 * Must be set before getView, canLoadCover or cache eviction runs, since all of them
	 * dereference it.
	 */
	BookGridStatusListener statusListener;
	/**
	 * Uptime in ms at which the latest cover bind was scheduled. It is guarded by synchronizing on
	 * the adapter and reset to 0 when pending posts are dropped.
	 */
	long lastPostTime = 0;
	final MGFileManager fileManager;
	private final MGPurchaseContentsManager purchaseManager;
	private final MGDownloadServiceManager downloadManager;
	/**
	 * Built in setBookshelf and shown in cells whose cover is not cached yet.
	 */
	private Bitmap placeholderCover = null;

	Bookshelf bookshelf;
	final BookGridAdapter$GridCoverCache coverCache;

	public BookGridAdapter(Context context, Bookshelf bookshelf,
		MGFileManager fileManager,
		MGPurchaseContentsManager purchaseManager, MGDownloadServiceManager downloadManager)
	{
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bookshelf = bookshelf;
		this.fileManager = fileManager;
		this.purchaseManager = purchaseManager;
		this.downloadManager = downloadManager;
		// The cache keeps a back-reference to reach statusListener when it evicts.
		this.coverCache = new BookGridAdapter$GridCoverCache(this);
	}

	/**
	 * カバー画像のロード要求を作成する。
	 * 画像の獲得は非同期処理で行う。
	 * @param lineView 対象のビュー
	 * @param observer 対象のビューと関連付いたオブザーバ
	 * @param index 対象のライン
	 * @param column 対象のビューのカラム
	 * @param item 対象の書籍アイテム
	 * @param coverIndex オブザーバへのバインド時に渡す値
	 * @return カバー画像のロード要求
	 */
	final ShelfUtils$CoverLoadRequest createCoverLoadRequest(BookGridLineView lineView, BookItemObserver observer, int index, int column, MGOnlineContentsListItem item, int coverIndex) {
		BookGridAdapter$3 loader = new BookGridAdapter$3(this, lineView, item, index, observer, column, coverIndex);
		return new ShelfUtils$CoverLoadRequest(item.contentsId, index, column, loader);
	}

	/**
	 * ライン内の各棚オブジェクトに対応するオブザーバを設定する
	 * @param lineView
	 */
	private void bindItemObservers(BookGridLineView lineView) {
		// Must run after updateColumnCount so that every column below columnCount has a container.
		// Each new observer is also registered with the download manager.
		for (int i = 0; i < columnCount; i++) {
			View v = lineView.getItemContainer(i);
			// すでにオブザーバーが設定済みのコンテナは無視する
			if (getItemObserver(v) != null) continue;
			// オブザーバの設定
			BookGridLineView$BookItemView itemView = lineView.getBookItemView(i);
			// ダウンロード進捗状態反映用オブザーバー設定
			BookItemObserver observer = new BookItemObserver(itemView, null, purchaseManager, downloadManager);
			downloadManager.addObserver(observer);
			putItemObserver(v, observer);
		}
	}

	/**
	 * 対象のラインが現在の本棚で表示中のラインのままかどうかを返す
	 */
	static boolean isLineStillBound(BookGridAdapter adapter, int line, BookGridLineView lineView, Bookshelf bookshelf) {
		// All three must hold: the adapter still shows the shelf with the same id, the recycled
		// view still represents this line, and the line is on screen.
		return bookshelf.getId().equals(adapter.bookshelf.getId()) && lineView.getLine() == line
			&& adapter.statusListener.isLineShown(line);
	}
	
	final void removeCover(String contentsId) {
		coverCache.remove(contentsId);
	}

	public final void setOnItemClickListener(BookGridAdapter$OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public final void setStatusListener(BookGridStatusListener bookGridStatusListener) {
		this.statusListener = bookGridStatusListener;
	}

	public final void setBookshelf(Bookshelf bookshelf) {
		// Besides swapping the shelf, this recomputes all grid geometry, so it must run before the
		// first getView.
		this.bookshelf = bookshelf;
		
		int screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int screenHeight = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		Resources r = context.getResources();
		ShelfConfig$CoverParams coverParams = ShelfConfig.getCoverParams(context);
		int cellMarginWidth = r.getDimensionPixelSize(R.dimen.shelf_grid_cell_margin_left);
		int paddingWidth = r.getDimensionPixelSize(R.dimen.shelf_grid_padding_width);
		coverHeight = coverParams.height;
		coverWidth = coverParams.width;
		coverSpacing = coverParams.spacing;
		cellHeight = coverHeight + cellMarginWidth + r.getDimensionPixelSize(R.dimen.shelf_grid_text_height);
		// The width adds a margin on both sides plus the grid padding. The height adds one margin
		// plus the title text height.
		cellWidth = coverWidth + 2 * cellMarginWidth + paddingWidth;
		lineHeight = ShelfUtils.computeShelfHeight(context, coverHeight,
			coverParams.titleHeight);
		// Example: width 1080, padding 40 and cellWidth 200 give (int) 5.2 = 5 columns. A screen
		// narrower than one cell gives 0, and the divisions below then throw.
		columnCount = (int) ((screenWidth - paddingWidth) / cellWidth);
		int bookCount = this.bookshelf.getVisibleCount();
		// There are at least enough lines to fill the screen, and the line for a partial row is
		// added even then. Example: 23 books, 5 columns, height 1920 and lineHeight 300 give
		// max(4, 7) = 7, plus 1 for the 3 leftover books, so 8.
		lineCount = Math.max(bookCount / columnCount, (int) Math.ceil(screenHeight / lineHeight));
		lineCount += bookCount % columnCount == 0 ? 0 : 1;
		// 画面上に表示される本の数を計算
		int shownLineCount = (int) ((screenHeight / lineHeight) * columnCount);
		// With the numbers above, 6.4 times 5 gives 32 books on screen. The base adapter gets 64,
		// and the cache is capped at 96.
		updateCoverPosition(2 * shownLineCount);
		coverCache.setMaxSize(3 * shownLineCount);

		// 表紙画像が無い場合に表示する画像を作成する
		int l = coverHeight > coverWidth ? coverHeight * 2 : coverWidth * 2;
		Bitmap holder = BitmapUtils.loadResourceBitmap(context, l);
		placeholderCover = BitmapUtils.scaleBitmap(BitmapUtils.ScaleType.SCALE_MATCH, holder, coverWidth, coverHeight);
	}

	public final void setSearchMode (boolean newSearchMode) {
		searchMode = newSearchMode;
	}
	
	@Override
	final boolean canLoadCover(int index) {
		// index is a line number; only lines currently on screen may load covers.
		return statusListener.isLineShown(index);
	}
	
	@Override
	public final void releaseResources() {
		// Pending posts are dropped and the spacing reset, so the next bind is scheduled 200 ms
		// from then.
		handler.removeMessages(0);
		synchronized (this) {
			lastPostTime = 0;
		}
		super.releaseResources();
	}

	public final void setSelectionMode(int selectionTypeMode) {
		selectionMode = selectionTypeMode;
		// Switching to mode 0 clears the shelf's selection, while switching to any selection mode
		// keeps it.
		boolean containChild = clearItemObservers();
		if (!containChild) {
			bookshelf.clearSelection();
		}
	}

	@Override
	final void cancelPendingLoads() {
		// Here cancelling means emptying the cover cache; queued requests are cleared in
		// notifyDataSetChanged.
		coverCache.clear();
	}
	
	/**
	 * 選択モード中かどうかを返す
	 * @return
	 */
	public final boolean clearItemObservers() {
		return selectionMode != 0;
	}

	public final int getSelectionMode() {
		return selectionMode;
	}

	@Override
	public int getCount() {
		// Counts grid lines, not books, padded to fill the screen.
		return lineCount;
	}

	@Override
	public Object getItem(int position) {
		return bookshelf.getBookInfo(position, searchMode);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup gridView) {
		BookGridLineView line;
		// A new line is inflated, sized to lineHeight and set up once. setup must come before
		// updateColumnCount, which reads the display, padding and cellWidth.
		if (convertView == null) {
			line = (BookGridLineView)inflater.inflate(R.layout.shelf_grid_line, null);
			line.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, (int)lineHeight));
			line.setup(cellWidth, cellHeight, coverSpacing);
			addView(line);
		} else {
			line = (BookGridLineView)convertView;
		}

		int bg = ShelfUtils.getShelfIdForType(position, bookshelf.getShelfType());
		line.setBackgroundResource(bg);
		// Stored on the view so that delayed loads can use isLineStillBound to tell whether this
		// recycled view has moved to another line.
		line.setLine(position);
		final BookGridLineView gridLineView = line;
		// カラム数の更新で外されたセルのオブザーバを解除する
		line.setOnHierarchyChangeListener(new BookGridAdapter$1(this));
		// The listener is attached only around this call, so cells removed by the resize dispose
		// their observers. The adapter's columnCount then follows the view's count.
		columnCount = gridLineView.updateColumnCount();
		gridLineView.setOnHierarchyChangeListener(null);

		// Runs after the resize so that new containers get observers before the loop reads them.
		bindItemObservers(gridLineView);
		// Grid棚でのバインド処理
		int lineImageCount = this.bookshelf.getVisibleCount();
		boolean isNoResult = this.searchMode && position == 0 && lineImageCount == 0;
		gridLineView.setSearchResultNone(isNoResult);
		for (int i = 0; i < columnCount; i++) {
			int itemPosition = position * columnCount + i;
			if (itemPosition < lineImageCount) {
				final ShelfBookInfo bookInfo = this.bookshelf.getBookInfo(itemPosition, searchMode);
				if (bookInfo == null) {
					// 本が取得できない場合は該当の棚をリセットして次のカラムへ進む
					gridLineView.setImageBitmap(i, null);
					gridLineView.setVisible(i, false);
					// Moves on to the next column, so columns after i are still rebound.
					continue;
				}
				final String contentsId = bookInfo.getContentId();
				String title = BookshelfDB.getBookCode(contentsId);
				// A null book code falls back to a single space.
				if (title == null) {
					title = " ";
				}
				// Passed on as coverIndex when the cover is bound later.
				final int viewType = ShelfUtils.getShelfFlags(contentsId, bookshelf);
				Bitmap bm = coverCache.getBitmap(contentsId);
				final BookItemObserver observer = getItemObserver(gridLineView.getItemContainer(i));
				// A missing or recycled cache entry shows the placeholder now and queues a load
				// for the real cover. Books with no online item keep the placeholder.
				if (bm == null || bm.isRecycled()) {
					bm = placeholderCover;
					MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
					if (item != null) {
						ShelfUtils$CoverLoadRequest request = createCoverLoadRequest(gridLineView, observer, position, i, item, viewType);
						requestCover(request);
					}
				}
				gridLineView.setVisible(i, true);
				gridLineView.layoutItem(i);
				// bindItemObservers has just given every container below columnCount an observer.
				observer.bind(contentsId, bm, BookshelfCoverViewRenderer$ViewType.GRID, viewType);
				gridLineView.setContentsId(i, contentsId);
				gridLineView.setSeriesTitle(i, title);
				// A new click router is created on each bind, and each one works on the adapter's
				// shared state.
				gridLineView.setOnItemClickListener(i, new BookGridAdapter$2(this));
			} else {
				gridLineView.setImageBitmap(i, null);
				gridLineView.setVisible(i, false);
			}
		}
		return line;
	}

	public final int getColumnCount() {
		return columnCount;
	}

	@Override
	public void notifyDataSetChanged() {
		// Drops queued loads and pending posts before the parent redraws, so old results are not
		// applied to rows that are being rebound.
		super.coverLoadManager.requests.clear();
		handler.removeMessages(0);
		synchronized (this) {
			lastPostTime = 0;
		}
		super.notifyDataSetChanged();
	}

}
