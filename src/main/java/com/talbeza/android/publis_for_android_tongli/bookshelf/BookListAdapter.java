/*
 * Supplies the rows of a book list, each showing a cover, title, summary, publisher, date and
 * category, with check, delete and read controls chosen by the display mode. getView reuses row
 * views and attaches one BookItemObserver per row. It tags each row with its position and fills it
 * from Bookshelf and BookshelfDB. When the empty view is enabled and the shelf has no books, a
 * single "no books" placeholder row is shown instead. Covers come from ListCoverCache; on a miss,
 * a request wrapping a CoverLoadTask goes to requestCover and the result is bound later on the
 * handler. The status listener, set by the list view, supplies visibility data used to size the
 * cache, choose evictions and decide whether a finished cover is still shown.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo.Category;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.widget.TextViewMultilineEllipse;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;

/**
 * リスト表示のための ListView 向け Adapter です。
 *
 */
class BookListAdapter extends BookBaseAdapter {
    /** リスト表示モード。0: 表示モード未設定 */
    private int displayMode = 0;

    /** 本棚のインスタンス */
    Bookshelf shelf;

    /** 本棚のコンテキスト */
    private final Context context;

    /** 本棚の表示サイズとスクロール状態を提供するオブジェクト */
    BookListStatusListener statusListener;

    /** 本の表紙をキャッシュするオブジェクト */
    final ListCoverCache coverCache;

    /** ファイルマネージャ */
    final MGFileManager fileManager;

    /** ボタンをクリックした時に呼び出すリスナ */
    OnButtonClickListener buttonClickListener = null;

    /** LayoutInflater */
    private final LayoutInflater inflater;

    /** ダウンロードサービスマネージャ */
    private final MGDownloadServiceManager downloadManager;

    /** 購入マネージャ */
    private final MGPurchaseContentsManager purchaseManager;

    /** 日付フォーマッタ */
    private final SimpleDateFormat dateFormat;

    /** メッセージキュー */
    final Handler handler = new Handler();

    /** 本棚が空の場合専用の表示をしているかどうか */
    private boolean showingEmptyView = false;

    /** 検索結果を表示しているかどうか */
    private boolean searchMode = false;

    /**
     * statusListener stays null until setStatusListener is called. Until then canLoadCover returns
     * false and getView never resizes the cover cache.
     */
    public BookListAdapter(Context context,
            Bookshelf shelf,
            MGFileManager fileManager,
            MGPurchaseContentsManager purchaseManager,
            MGDownloadServiceManager downloadManager) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shelf = shelf;
        this.dateFormat = new SimpleDateFormat(this.context.getString(R.string.s_date_format));
        this.fileManager = fileManager;
        this.purchaseManager = purchaseManager;
        this.downloadManager = downloadManager;
        // ListCoverCache reads adapter.statusListener each time it evicts, so it must hold this
        // same adapter instance.
        this.coverCache = new ListCoverCache(this);
    }

    /**
     * 表紙の読み込みリクエストを生成します。
     * @param view アイテムを表示するビュー。
     * @param observer 本の情報指定済のオブザーバ。
     * @param position リスト要素の位置。
     * @param item 要素が指し示すオンラインコンテンツの情報。
     * @param coverSlot 本棚フラグ
     * @return 生成したリクエスト。
     */
    final ShelfUtils$CoverLoadRequest createCoverLoadRequest(View view, BookItemObserver observer,
            int position, MGOnlineContentsListItem item, int coverSlot) {
        // The task copies the adapter's current shelf when it is created, so CoverBitmapRunnable
        // can later skip binding if the shelf was switched.
        CoverLoadTask task = new CoverLoadTask(this, item, view, observer, position, coverSlot);
        // The request is keyed by contents ID and list position and carries the task that does the
        // actual loading.
        return new ShelfUtils$CoverLoadRequest(item.contentsId, position,
                0, task);
    }

    /**
     * リスト用表紙ビットマップ設定関数。
     * @param title コンテンツID。
     * @param view Viewオブジェクト。
     * @param bitmap 表紙ビットマップ。表紙未取得の場合はnull。
     * @param resKey 本棚フラグ。
     */
    private void setCover(String title, View view, Bitmap bitmap, int resKey) {
        // The observer was attached to this view in getView, so the view must have gone through
        // getView first. A null bitmap binds the row with no cover yet.
        BookItemObserver observer = (BookItemObserver)super.getItemObserver(view);
        observer.bind(title, bitmap, BookshelfCoverViewRenderer$ViewType.LIST, resKey);
    }

    /**
     * ボタン押下リスナ設定関数。
     * @param l リスナ。
     */
    public final void setOnButtonClickListener(OnButtonClickListener l) {
        this.buttonClickListener = l;
    }

    /**
     * ListViewの状態を通知するリスナを設定する。
     */
    public final void setStatusListener(BookListStatusListener l) {
       statusListener = l;
    }

    /**
     * 本棚の切り替え
     */
    public final void setShelf(Bookshelf shelf) {
        this.shelf = shelf;
    }

    /**
     * 表示モード設定関数です。
     * @param displayMode 表示モード。
     * @see ShelfUtils
     */
    public final void setDisplayMode(int displayMode) {
        // Returning to mode 0 clears every check on the shelf, so old selections do not reappear
        // in the next selection or delete session.
        this.displayMode = displayMode;
        if (!isDisplayModeSet()) {
            shelf.clearSelection(); // / チェックがついたままの本のアイテムフラグを戻す。
        }
    }

    /**
     * 保持するオブジェクトを破棄します
     */
    @Override
    public final void releaseResources() {
        // Removes queued messages whose what is 0. Runnables posted with post or postDelayed also
        // carry what 0, so pending cover deliveries are dropped before release.
        handler.removeMessages(0);
        super.releaseResources();
    }

    /**
     * リスト用表紙キャッシュクリア関数です。
     * @param contentsId コンテンツID
     */
    final void evictCover(String contentsId) {
        // Drops only the bitmap for this ID, so the next getView for that row misses the cache and
        // requests the cover again.
        coverCache.remove(contentsId);
    }

    /**
     * 表紙キャッシュをクリアします。
     */
    @Override
    final void cancelPendingLoads() {
        // Empties the cover cache, so every row requests its cover again on its next getView.
        coverCache.clear();
    }

    /**
     * 表示モードが設定されているかを返します
     * @return true: 設定されている false: 表示モード未設定
     */
    public final boolean clearItemObservers() {
        // Has no side effect; it returns the same value as isDisplayModeSet.
        return isDisplayModeSet();
    }

    public final void setSearchMode(boolean searchMode) {
        // getItem and getView both pass this flag to shelf.getBookInfo, so they read book info the
        // same way.
        this.searchMode = searchMode;
    }

    public final boolean isDisplayModeSet() {
        // Only 0 means unset. In getView, 1 and 2 show the check image and 3 shows the delete
        // button.
        return (displayMode != 0);
    }

    /**
     * 現在の表示モードを取得します。
     * @return リスト表示状態。
     * @see ShelfUtils
     */
    public final int getDisplayMode() {
        return displayMode;
    }

    @Override
    public int getCount() {
        // Reports one placeholder row only when the empty view is enabled and the shelf is empty.
        // With showingEmptyView true, 0 books gives 1 and 5 books gives 5.
        return (showingEmptyView && shelf.getBookCount() == 0)?
                1: shelf.getBookCount();
    }

    @Override
    public Object getItem(int position) {
        // Can return null; getView handles a null result at the same position.
        return shelf.getBookInfo(position, searchMode);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so an ID follows the row slot, not the book.
        return (long)position;
    }

    /**
     * リスト表示のAdapterのメイン関数。
     * 項目を表示するためのViewを生成する。
     * コンテナを持つViewが渡された場合はそれを指定Viewにコンテナを流用して中身を差し替え、
     * 渡されなかった場合は新しくViewを生成します。
     * @param position 表示項目のPosition。
     * @param convertView コンテナを持つView(nullの場合もあり)。
     * @param parent このViewを含む親要素
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated and registered with addView. Reused rows instead resize the cover
        // cache from the current visible count.
        if (convertView == null) {
            // コンテナ用Viewが渡されなければ生成する
            convertView = inflater.inflate(R.layout.view_book_list_item, parent, false);
            addView(convertView);
        } else if (statusListener != null && statusListener.getVisibleCount() != 0) {
            // The cache holds about three screens of covers; for example, 6 visible rows give a
            // maximum of 18. The nonzero check avoids sizing the cache to 0 before the list has
            // laid out.
            coverCache.setMaxSize(statusListener.getVisibleCount() * 3);
            updateCoverPosition(statusListener.getVisibleCount() * 3);
        }

        // Each row view gets one BookItemObserver, tied to its cover view and read button, the
        // first time it is seen, and keeps it when reused.
        if (getItemObserver(convertView) == null) {
            Button readButton = (Button) convertView.findViewById(R.id.readButton);
            putItemObserver(convertView,
                    new BookItemObserver(
                            convertView.findViewById(R.id.cover),
                            readButton, purchaseManager, downloadManager));
        }

        // コンテナに留めるViewのTagとして位置情報を格納しておく
        convertView.setTag(Integer.valueOf(position));

        // Uses the same condition as getCount, so only the single placeholder row reaches this
        // branch. Book widgets are hidden and the no-book info and shadow are shown.
        if (showingEmptyView && shelf.getBookCount() == 0) {
            convertView.findViewById(R.id.imageCheck).setVisibility(View.GONE); // チェックボタン
            convertView.findViewById(2131427823).setVisibility(View.GONE);
            convertView.findViewById(2131427824).setVisibility(View.GONE);
            convertView.findViewById(R.id.readButton).setVisibility(View.GONE); // 読むボタン
            convertView.findViewById(R.id.deleteButton).setVisibility(View.GONE); // 削除ボタン
            convertView.findViewById(R.id.cover).setVisibility(View.GONE); // 表紙
            convertView.findViewById(R.id.bookTitle).setVisibility(View.GONE); // タイトル

            // 空の本棚用ビューを表示
            convertView.findViewById(R.id.bookInfoNoBook).setVisibility(View.VISIBLE);
            convertView.findViewById(2131427825).setVisibility(View.GONE);
            convertView.findViewById(2131427828).setVisibility(View.GONE);
            convertView.findViewById(2131427831).setVisibility(View.GONE);

            // 背景のスペースをあけるが、各ボタンは表示しない
            View bgView = convertView.findViewById(R.id.itembackground);
            ViewGroup.LayoutParams vp = bgView.getLayoutParams();
            bgView.setVisibility(View.VISIBLE); // 空でもスペースを確保する
            // 高さを設定しなおす。レイアウトファイルで設定されている値を使えるようにする
            vp.height = context.getResources().getDimensionPixelSize(R.dimen.view_book_list_item_first_space_height);
            // setLayoutParams is needed so the changed height is applied to a view that may
            // already have been laid out.
            bgView.setLayoutParams(vp);
            bgView.setBackgroundResource(R.drawable.bksf_00_bg_conts);

            // 影を表示
            convertView.findViewById(R.id.view_book_list_item_shadow).setVisibility(View.VISIBLE);
        }
        else {
            // A recycled view may have been the placeholder, so this branch shows again everything
            // the placeholder branch hid.
            ImageView deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton); // 削除ボタン
            ImageView checkButton = (ImageView) convertView.findViewById(R.id.imageCheck); // チェックボタン
            ImageView bookCategory = (ImageView) convertView.findViewById(R.id.bookCategory); // カテゴリ
            TextViewMultilineEllipse bookTitle = (TextViewMultilineEllipse) convertView.findViewById(R.id.bookTitle); // タイトル
            TextView bookTitleListMode = (TextView) convertView.findViewById(R.id.bookTitleListMode); // タイトル
            TextView bookSummary = (TextView) convertView.findViewById(R.id.bookSummary); // サマリー
            TextViewMultilineEllipse bookSubSummary = (TextViewMultilineEllipse) convertView
                    .findViewById(R.id.bookSubSummary); // サブタイトル
            TextView bookDateSales = (TextView) convertView.findViewById(R.id.bookDateSales); // 販売日
            Button readButton = (Button) convertView.findViewById(R.id.readButton); // 読むボタン
            ImageView statusImage = (ImageView) convertView.findViewById(R.id.statusImage);//コンテンツの状態を表す画像
            bookTitle.setVisibility(View.VISIBLE); // シリーズ本棚のときは後で隠す
            convertView.findViewById(R.id.cover).setVisibility(View.VISIBLE); // 表紙

            // 空ではない本棚用ビューを表示
            convertView.findViewById(R.id.bookInfoNoBook).setVisibility(View.GONE);
            convertView.findViewById(2131427825).setVisibility(View.VISIBLE);
            convertView.findViewById(2131427828).setVisibility(View.VISIBLE);
            convertView.findViewById(2131427831).setVisibility(View.VISIBLE);

            // 背景のスペースをあける
            View bgView = convertView.findViewById(R.id.itembackground);
            bgView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams vp = bgView.getLayoutParams();
            // 高さを設定しなおす。レイアウトファイルで設定されている値を使えるようにする。
            vp.height = context.getResources().getDimensionPixelSize(R.dimen.view_book_list_item_first_space_height);
            bgView.setLayoutParams(vp);
            bgView.setBackgroundResource(R.drawable.bksf_00_bg_conts);

            // 影を隠す
            convertView.findViewById(R.id.view_book_list_item_shadow).setVisibility(View.GONE);

            // Setting both minimum and maximum to 2 fixes the title at two lines whatever its
            // length.
            bookTitle.setMinLines(2);
            bookTitle.setMaxLines(2);
            bookSubSummary.setMaxLines(3);

            // 本情報取得
            ShelfBookInfo shelfBookInfo = shelf.getBookInfo(position, searchMode);
            // No book at this position: the cover is bound with a null ID and bitmap, the
            // background is hidden, and the method returns early.
            if (shelfBookInfo == null) {
                Log.w("PUBLIS",
                        "BookListAdapter:getDefaultView() info == null");
                setCover(null, convertView, null, 0);

                convertView.findViewById(R.id.itembackground).setVisibility(View.GONE);
                // 本情報が無いのでなにもしない
                return convertView;
            }

            final String contentsId = shelfBookInfo.getContentId();

            //表示モードに応じて、各ボタンを表示するか否か設定
            switch (displayMode) {
                // Mode 0 hides both controls, modes 1 and 2 show the check image according to
                // shelf.isChecked, and mode 3 shows delete. Any other value leaves both as the
                // reused view had them.
                case 0: // 非表示
                    deleteButton.setVisibility(View.GONE);
                    checkButton.setVisibility(View.GONE);
                    break;
                case 1: // チェック画像の表示
                case 2: // チェック画像の表示
                    deleteButton.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    //チェックの場合
                    if (shelf.isChecked(contentsId)) {
                        checkButton.setImageResource(R.drawable.check_on); // チェックあり画像の設定
                    } else {
                        checkButton.setImageResource(R.drawable.check_off); // チェック無し画像の設定
                    }
                    break;
                case 3: // 削除ボタン表示
                    deleteButton.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // shelfFlags are passed through as the resKey and coverSlot for binding and for the
            // load task.
            MGOnlineContentsListItem listItem = MGContentsManager
                    .getOnlineContentsItem(contentsId);
            int shelfFlags = ShelfUtils.getShelfFlags(contentsId, shelf);

            // Without online item data no cover can be requested, so the row shows "---"
            // placeholders and hides the status, category and read button.
            if (listItem == null) {
                // コンテンツ情報が無いので仮の表示にする
                setCover(contentsId, convertView, null, shelfFlags);
                statusImage.setVisibility(View.INVISIBLE);
                bookCategory.setVisibility(View.INVISIBLE);
                readButton.setVisibility(View.INVISIBLE);
                bookTitle.setText("---"); // タイトル
                bookSummary.setText("---");
                bookSubSummary.setText("");
                bookDateSales.setText(context.getResources().getString(
                        R.string.s_date) // 発売日
                        + ": " + "---");

            } else {
                // (本の表紙を設定)
                Bitmap bitmap = coverCache.getBitmap(contentsId);
                // A recycled bitmap cannot be drawn, so it is treated like a miss. The row is
                // bound with null now and the request binds the cover later.
                if (bitmap == null || bitmap.isRecycled()) {
                    // リサイクルされた表紙は使わず、改めて読み込みを要求する
                    BookItemObserver observer = (BookItemObserver)super.getItemObserver(convertView);
                    // The request keeps this position; CoverBitmapRunnable compares it with the
                    // view's tag before binding, so a view reused for another row is not
                    // overwritten.
                    requestCover(createCoverLoadRequest(convertView, observer, position, listItem, shelfFlags));
                    bitmap = null;
                }
                setCover(contentsId, convertView, bitmap, shelfFlags);

                // Both a null category and unknown categories fall back to the normal book image.
                Category category = BookshelfDB.getBookCategory(contentsId);

                // カテゴリ
                if (category != null) {
                    switch (category) {
                        case COMMIC:
                            // カテゴリがマンガであれば、
                            // カテゴリ画像を設定
                            bookCategory
                                    .setBackgroundResource(R.drawable.bkch_book_commic);
                            break;
                        case WALLPAPER:
                            // カテゴリが壁紙であれば
                            // カテゴリ画像を設定
                            bookCategory
                                    .setBackgroundResource(R.drawable.bkch_book_wallpaper);
                            break;
                        case NOVEL:
                            // カテゴリが小説であれば、
                            // カテゴリ画像を設定
                            bookCategory
                                    .setBackgroundResource(R.drawable.bkch_book_normal);
                            break;
                        default:
                            // その他であれば
                            // カテゴリ画像を設定
                            bookCategory
                                    .setBackgroundResource(R.drawable.bkch_book_normal);
                            break;
                    }
                } else {
                    bookCategory
                    .setBackgroundResource(R.drawable.bkch_book_normal);
                }

                bookTitle.setText(BookshelfDB.getBookTitle(contentsId));// タイトル
                // bookTitleListMode gets the book path and is shown only on the series shelf.
                bookTitleListMode.setText(BookshelfDB.getBookPath(contentsId));
                bookSummary.setText(BookshelfDB.getBookSummary(contentsId)); // サマリー
                bookSubSummary.setText(BookshelfDB.getBookPublisher(contentsId)); // 出版社

                // The publish date is preferred over the book date. If neither exists, the text
                // becomes the s_date label followed by ": ---".
                String bookDateString = "";
                if (BookshelfDB.getPublishDate(contentsId) != null) {
                    bookDateString = dateFormat.format(BookshelfDB.getPublishDate(contentsId));
                } else if (BookshelfDB.getBookDate(contentsId) != null) {
                    bookDateString = dateFormat.format(BookshelfDB.getBookDate(contentsId));
                }
                bookDateSales.setText(context.getResources().getString(R.string.s_date) // 発売日
                    + ": " + (bookDateString.length() == 0 ? "---" : bookDateString));
                // Listeners are replaced on every bind, so a reused view acts on this row's
                // contents ID and book info, not the previous one's.
                checkButton
                        .setOnClickListener(new DeleteItemClickListener(
                                this, contentsId));

                readButton
                        .setOnClickListener(new ButtonClickListener(this, shelfBookInfo));
                // 現在の本棚のタイプによって表示を切り替え
                if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
                    // The series shelf shows the path line instead of the title and hides
                    // category, publisher and date. The read button is then hidden below whatever
                    // the mode.
                    bookTitle.setVisibility(View.GONE);
                    bookTitleListMode.setVisibility(View.VISIBLE);
                    bookCategory.setVisibility(View.GONE);
                    bookSubSummary.setVisibility(View.GONE);
                    bookDateSales.setVisibility(View.GONE);
                } else {
                    bookTitle.setVisibility(View.VISIBLE);
                    bookTitleListMode.setVisibility(View.GONE);
                    bookCategory.setVisibility(View.VISIBLE);
                    bookSubSummary.setVisibility(View.VISIBLE);
                    bookDateSales.setVisibility(View.VISIBLE);
                    // 表示モード未設定の場合は読むボタンを表示
                    if (!isDisplayModeSet()) {
                        // This early return is the only path that leaves the read button visible;
                        // every other case falls through to hide it.
                        readButton.setVisibility(View.VISIBLE);
                        return convertView;
                    }
                }
                readButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Matches the getCount placeholder condition, so the "no books" row cannot be clicked.
        if (showingEmptyView && (position == 0) && shelf.getBookCount() <= 0) {
                // 特別な「この本棚には本はありません」view を表示しているときは、それをクリックできないようにする
                return false;
        }

        return true;
    }

    /**
     * 本棚が空の場合専用の「この本棚には本はありません」view を表示するかどうかを設定します。
     * @param showingEmptyView 本棚が空の場合専用の「この本棚には本はありません」view を表示するなら true
     */
    public final void setShowingEmptyView(boolean showingEmptyView) {
        this.showingEmptyView = showingEmptyView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Drops pending what-0 messages, including posted cover runnables, because every row is
        // about to be rebound.
        handler.removeMessages(0);
        super.notifyDataSetChanged();
    }

    @Override
    final boolean canLoadCover(int position) {
        // With no status listener nothing counts as visible, so CoverBitmapRunnable binds no
        // delivered cover.
        if (null == statusListener) return false;
        return statusListener.isPositionVisible(position);
    }

    /**
     * ボタンクリックされたことを受け取るリスナーです。
     */
    public interface OnButtonClickListener {
        /**
         * @param shelfBookInfo 本情報
         */
        public void onItemButtonClick(BookInfo shelfBookInfo);
    }

    /**
     * 表示中の位置から最も離れた位置の表紙を取り除くCoverCacheの実装です。
     */
    static class ListCoverCache extends ShelfUtils$CoverCache {

        /** 表紙を生成する位置情報 */
        private final HashMap positions = new HashMap();
        /** 現在のリストアダプタ */
        final BookListAdapter adapter;

        public ListCoverCache(BookListAdapter adapter) {
            super();
            this.adapter = adapter;
        }
        /**
         * Removes the entry whose recorded position is farthest from the middle of the visible
         * rows. With first visible 10 and 6 visible, the middle is 13, so position 2 (distance 11)
         * goes before 20 (distance 7). With no listener the middle is 0.
         */
        @Override
        protected final void evictOldest() {
            // 現在の表示位置の中央から最も離れた位置の表紙を取り除く
            String eldest = null;
            int key;
            int distance = 0;
            int touchedPosition = (adapter.statusListener == null)? 0
                    : adapter.statusListener.getFirstVisiblePosition() + adapter.statusListener.getVisibleCount() / 2;
            for (String id : (Set<String>) positions.keySet()) {
                key = ((Integer) positions.get(id)).intValue();
                // The strict comparison keeps the first entry found among equal distances; an
                // entry at distance 0 is never chosen.
                if (Math.abs(key - touchedPosition) > distance) {
                    distance = Math.abs(key - touchedPosition);
                    eldest = id;
                }
            }
            // eldest stays null when the position map is empty or every entry sits exactly at the
            // middle, and then nothing is removed.
            if (eldest != null) {
                // Removes the bitmap from the base cache; the position entry is removed separately
                // on the next line.
                remove(eldest);
                positions.remove(eldest);
            }
        }

        /**
         * Stores the bitmap and its list position together so evictOldest can measure distance. A
         * repeated key overwrites the earlier position.
         */
        public synchronized final void cacheCover(String key, Bitmap bitmap, int position) {
            super.put(key, bitmap);
            positions.put(key, Integer.valueOf((position)));
        }
    }
}
