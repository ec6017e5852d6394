/*
 * Shows one tag group of store contents as a horizontal Gallery of cover images, fed by
 * MGPurchaseContentsManager. bindManagers registers an Observer on the manager. loadIfNeeded or a
 * contents-list-received notification then asks StoreContentsArrayListCreater for a list, whose
 * callback posts a ContentsListUpdater to this view's Handler to fill CoverGalleryAdapter. The
 * adapter keeps content IDs under its own lock and draws covers from LocalCoverBitmapLoader,
 * showing a default cover until a load result triggers a 400 ms debounced refresh. Each selection
 * change blocks taps for SELECTION_GUARD_DELAY. Detaching or resetView unregisters the observer
 * and stops cover loading.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG.TagGroupType;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity.ContentsListCreatedListener;
import com.talbeza.android.publis_for_android_tongli.store.StoreContentsArrayListCreater$ListCreateType;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader;
import com.talbeza.android.publis_for_android_tongli.util.WeakSaveImageView;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader$CoverLoadResult;
import com.talbeza.android.publis_for_android_tongli.util.LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface;

class CoverGalleryView extends Gallery {

  /** 表紙がタップされた時の通知先 */
  interface CoverGalleryTouchListener {
    void onContentsClicked(MGOnlineContentsListItem item);
  }

  /** ハンドラー */
  final Handler handler;

  /**
   * Requests a list for this view's list type, tag group and sort comparator, starting at 0. The
   * result comes back through contentsListListener, which moves it onto the handler's thread.
   */
  final void loadContents() {
    StoreContentsArrayListCreater contentsListCreater =
       new StoreContentsArrayListCreater(contentsManager, this.getContext());
    contentsListCreater.createList(listCreateType, 0, null, tagGroupType, tagGroupId,
       StoreUtils.findSortComparator(tagGroupType, tagGroupId), contentsListListener, null);
  }

  /**
   * ContentsManagerのObserverとしての登録を解除する
   * resetView、onDetachedFromWindowからコールされる
   */
  private void unobserveManager() {
    // contentsManager is null before bindManagers and after resetView.
    if (contentsManager != null) {
      contentsManager.deleteObserver(managerObserver);
    }
  }

  /** CoverGalleryAdapter */
  CoverGalleryAdapter adapter;

  /** MGPurchaseContentsManager */
  MGPurchaseContentsManager contentsManager;

  private NetworkConnection networkConnection;

  /** MGFileManager */
  MGFileManager fileManager;

  CoverGalleryTouchListener touchListener;

  /** 書籍タグ検索リストタイプ */
  private TagGroupType tagGroupType;
  /** リスト種別 */
  StoreContentsArrayListCreater$ListCreateType listCreateType;

  /** タググループID */
  private String tagGroupId;

  /**
   * リスト種別がNONEの場合に表示に使用されるリスト
   */
  List contentsList;

  /**
   * Loads only when the manager reports its contents list ready; in every other case the gallery
   * is hidden.
   */
  final void loadIfNeeded() {
    if (! !MGPurchaseContentsManager.isContentsListReady()) {
      if (isContentsReady() || (! contentsManager.isContentsListUpdating()) || MGPurchaseContentsManager.isContentsListReady()) {
        loadContents();
        return;
      }
    }
    setVisibility(View.GONE);
  }

  /**
   * Depends on contentsManager, so bindManagers must have supplied a non-null manager first.
   */
  final boolean isContentsReady() {
    return contentsManager.hasTagGroupContents(tagGroupType, tagGroupId);
  }

  /**
   * Must run before loadIfNeeded, isContentsReady or loadContents, which all use contentsManager.
   * The observer added here is removed again by unobserveManager.
   */
  final void bindManagers(MGPurchaseContentsManager aContentsManager, NetworkConnection aNetworkConnection,
      MGFileManager aFileManager)
  {
    contentsManager = aContentsManager;
    networkConnection = aNetworkConnection;
    fileManager = aFileManager;

    if (contentsManager != null) {
      contentsManager.addObserver(managerObserver);
    }
  }

  final void setTouchListener(CoverGalleryTouchListener listener) {
    touchListener = listener;
  }

  /**
   * Writes the same field as setTagGroupId.
   */
  final void setGroupKey(String groupKey) {
    tagGroupId = groupKey;
  }
  final void setTagGroupType(TagGroupType tagGroupType) {
    this.tagGroupType = tagGroupType;
  }
  final void setListCreateType(StoreContentsArrayListCreater$ListCreateType listCreateType) {
    this.listCreateType = listCreateType;
  }
  final void setTagGroupId(String tagGroupId) {
    this.tagGroupId = tagGroupId;
  }
  final void setAlignmentMode(String alignmentMode) {
    this.alignmentMode = alignmentMode;
  }

  /**
   * Keeps the adapter and its ID list, dropping only cover caches and loading, so that
   * showContents can resume without rebuilding the list.
   */
  final void hideContents() {
    if (adapter != null) {
      adapter.coverImageCache.clear();
      adapter.maxLoadedPosition = 0;
      adapter.coverLoader.stop();
      setVisibility(View.GONE);
    }
  }

  /**
   * Redraws immediately through notifyDataSetChangedSuper, bypassing the 400 ms debounce. The
   * gallery stays hidden when the adapter has no items.
   */
  final void showContents() {
    if (adapter != null) {
      adapter.coverLoader.start();
      adapter.notifyDataSetChangedSuper();
      if (adapter.getCount() != 0) {
        setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * After this, adapter is null, so the next ContentsListUpdater run builds a new adapter instead
   * of recycling one.
   */
  final void releaseAdapter() {
    if (adapter != null) {
      adapter.coverImageCache.clear();
      adapter.maxLoadedPosition = 0;
      adapter.coverLoader.stop();
      synchronized (adapter) {
        adapter.contentIds.clear();
      }
      if (adapter.sampleView != null) {
        ImageViewUtil.releaseImage(adapter.sampleView);
        adapter.sampleView = null;
      }
      adapter = null;
    }
  }

  /**
   * unobserveManager has to come before contentsManager is nulled, because it reads that field to
   * unregister.
   */
  final void resetView() {
    unobserveManager();
    releaseAdapter();
    setOnItemClickListener(null);
    setOnItemSelectedListener(null);
    contentsManager = null;
    fileManager = null;
    networkConnection = null;
    touchListener = null;
    tagGroupId = null;
    contentsList = null;
  }

  /**
   * If alignmentMode is null, the mode comes from a string resource, and an unrecognised mode
   * gives 0. With 10 items and an offset of 2: ITEM_CENTER gives 10/2=5 and FIT_END gives
   * 10-1-2=7. With 2 items FIT_END gives 2-1-2=-1, which is clamped to 0.
   */
  final int getInitialPosition() {
    int tempInitialPosition = 0;

    if ((adapter != null) && (adapter.getCount() != 0)) {
      String alignmentModeToUse = (alignmentMode != null) ? alignmentMode : getContext().getString(R.string.f1_adapter_alignment_mode);

      if(alignmentModeToUse.equals("ITEM_TOP")){
        tempInitialPosition = 0; // galleryの先頭アイテム
      } else if(alignmentModeToUse.equals("FIT_START")){
        tempInitialPosition = getCenterPosOffset(); // start側に多くサイズが調整された位置
      } else if(alignmentModeToUse.equals("ITEM_CENTER")){
        tempInitialPosition = adapter.getCount() / 2; // 両端から可能な限り同サイズを取る
      } else if(alignmentModeToUse.equals("FIT_END")){
        // end側に多くサイズが調整された位置
        tempInitialPosition = adapter.getCount() - 1 - getCenterPosOffset();

        if(tempInitialPosition < 0){ // 数が少ない場合はPOS=0にする
          tempInitialPosition = 0;
        }
      }
    }

    return tempInitialPosition;
  }

  /**
   * 初期化位置判定用の位置補正
   *
   * @return 位置補正値（幅が取得できない場合は0）
   */
  private int getCenterPosOffset() {
    int galleryWidth = getWidth();
    // A width of 0, or one equal to the horizontal padding, leaves no content width, so the width
    // in the layout params is tried instead. MATCH_PARENT and WRAP_CONTENT are negative and lead
    // to the 0 fallback.
    if ((galleryWidth == 0) || (galleryWidth == ViewUtil.getViewHorizontalPadding(this))) {
      // getWidth()から正常な値が取得できない場合のフォールバック処理
      galleryWidth = getLayoutParams().width;
    }
    if (galleryWidth <= 0) {
      // 幅が取得できない場合は初期pos=0とする
      Log.w("PUBLIS", "CoverGalleryView::getCenterViewPosOffset return default pos due to faile to get view width. width=" + galleryWidth);
      return 0;
    }
    int margin = getContext().getResources().getDimensionPixelSize(R.dimen.f3_adapter_divider);
    int itemWidthWithMargin = margin + adapter.calcItemWidth(getDisplayMetrics());
    // Counts the whole items that fit beside the centre one and halves them. Example: width 1000,
    // padding 40, divider 10, item 150 gives ((960/160)-1)/2 = (6-1)/2 = 2.
    return (( (galleryWidth - ViewUtil.getViewHorizontalPadding(this)) / itemWidthWithMargin) - 1) / 2;
  }

  @Override
  public void onAttachedToWindow() {
    detached = false;
    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    // This flag is set first so any ContentsListUpdater still queued on the handler returns
    // without touching the view.
    detached = true;
    unobserveManager();
    if (adapter != null) {
      adapter.coverImageCache.clear();
      adapter.maxLoadedPosition = 0;
      adapter.coverLoader.stop();
    }
    super.onDetachedFromWindow();
  }

  /** onDetachedFromWindow後にtrue */
  boolean detached;

  boolean selectionPending;

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The initial position depends on the gallery width, so a visible gallery re-fades and
    // re-selects whenever its size changes.
    super.onSizeChanged(w, h, oldw, oldh);

    if (getVisibility() == View.VISIBLE) {
      fadeInView();
      int initialPos = getInitialPosition();
      setSelection(initialPos); // 初期位置移動
    }
  }

  private final Observer managerObserver = new ManagerObserver(this);

  final void fadeInView() {
    // Any animation already on the view is reset before the new fade-in over 1000 starts.
    Animation anim = getAnimation();
    if (anim != null) {
      anim.reset();
    }
    AnimationUtils.fadeIn(this, 1000);
  }

  public CoverGalleryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The Handler binds to the thread constructing the view, so all posted updates, refreshes and
    // guard resets run there.
    this.handler = new Handler();
    this.selectionPending = false;
    this.detached = false;
    this.alignmentMode = null;
    this.contentsListListener = new ContentsListListener(this);
    this.itemClickListener = new ItemClickHandler(this);
    this.selectionResetTask = new SelectionGuardReset(this);
    this.itemSelectedListener = new ItemSelectionHandler(this);
    setOnItemClickListener(itemClickListener);
    setOnItemSelectedListener(itemSelectedListener);
  }

  /** 初期選択位置の算出に使用する。 */
  private String alignmentMode;

  /**
   * 画面のDisplayMetricsオブジェクトを返す
   */
  final DisplayMetrics getDisplayMetrics() {
    // The context is cast to Activity, so the view must be created with an Activity context.
    Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
    final DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    return metrics;
  }

  /**
   * Contents一覧ListenerをUIThread側に通知する
   */
  private final ContentsListCreatedListener contentsListListener;

  /**
   * アイテムがタップされた時、Listenerに通知する
   */
  private final OnItemClickListener itemClickListener;
  /** アイテムが選択された時、一定時間タップを無効にする */
  private final OnItemSelectedListener itemSelectedListener;

  /** 再select有効までの時間 */
  private final static long SELECTION_GUARD_DELAY = 450L;

  /**
   * タップ無効状態を解除する
   */
  final Runnable selectionResetTask;

  /**
   * CoverAdapter
   */
  static class CoverGalleryAdapter extends BaseAdapter {

    /**
     * This loader is created and started with the adapter, and it calls back through
     * loaderCallback.
     */
    final LocalCoverBitmapLoader coverLoader;
    /**
     * 現在のAdapterで表示するlist（同期してアクセスする）
     */
    final ArrayList contentIds;

    /**
     * Holds each cover ImageView keyed by its adapter position. It is cleared together with
     * maxLoadedPosition whenever the list is reset, hidden, released or detached.
     */
    final WeakSaveImageView coverImageCache;
    /**
     * 最大ロード済みポジション(ロードキャッシュクリア時0に戻される)
     */
    volatile int maxLoadedPosition;
    /**
     * Largest preload count seen so far. getPreloadCount never lowers it.
     */
    private volatile int cachedCount;
    private final MGFileManager fileManager;

    /** LayoutInflater */
    private final LayoutInflater inflater;

    /** レイアウト指定サイズの取得に使用される仮ImageView */
    ImageView sampleView;

    /**
     * 各アイテム（i.e. 表紙カバー）の高さをピクセル単位で算出して返す。区切り幅は含まない。
     * 高さが取得できない場合は画面の縦幅の1/5とする。
     * @return 各アイテムの高さ（ピクセル単位、区切り幅の高さは含まない）
     */
    private int calcItemHeight(DisplayMetrics metrics) {
      // Example: with no fixed height and a gallery 300 high with 20 of vertical padding, the
      // height is 280. If nothing is laid out and the layout height is not positive, a 1920 screen
      // gives 384.
      int itemHeight = 0;

      // レイアウト指定の高さ、ギャラリーの高さ、レイアウトパラメータの高さ、画面縦幅の1/5の順に利用する
      if ( getFixedHeight() > 0 ) {
        itemHeight = getFixedHeight();

      } else if ( ( galleryView.getHeight() > 0 ) && ( galleryView.getHeight() != ViewUtil.getViewVerticalPadding( galleryView ) ) ) {
        // ギャラリーの高さから上下paddingを除く
        itemHeight = galleryView.getHeight() - ViewUtil.getViewVerticalPadding( galleryView );
      } else if ( galleryView.getLayoutParams().height > 0 ) {
        itemHeight = galleryView.getLayoutParams().height;
      } else{
        int height = metrics.heightPixels;
        itemHeight = height / 5; // 画面の縦幅の1/5
      }

     return itemHeight;
    }

    /**
     * アイテム幅をピクセル単位で算出して返す。レイアウト指定がない場合は高さの0.71倍とする。区切り幅は含まない。
     * @return 各アイテムの幅（ピクセル単位、区切り幅は含まない）
     */
    final int calcItemWidth(DisplayMetrics metrics) {
      int itemWidth;

      if ( getFixedWidth() > 0 ) {
        itemWidth = getFixedWidth();
      } else {
        // Example: a height of 280 gives 280*0.71 = 198.8, which the int cast truncates to 198.
        itemWidth = (int)(calcItemHeight(metrics) * 0.71f); // 表紙の縦横比
      }

      return itemWidth;
    }

    /** レイアウト指定サイズの取得に使用される仮ImageView */
    private ImageView getSampleImageView(){
      // The sample view is inflated once and reused for every fixed-size read until releaseAdapter
      // drops it.
      if(sampleView == null){
        View v = inflater.inflate(R.layout.f1_adapter_item, null);

        sampleView = (ImageView) v.findViewById(R.id.f1_adapter_item_imgview);
      }
      return sampleView;
    }

    /** 仮ImageViewのレイアウト指定高さ取得 */
    private int getFixedHeight(){
      return getSampleImageView().getLayoutParams().height;
    }

    /** 仮ImageViewのレイアウト指定幅取得 */
    private int getFixedWidth(){
      return getSampleImageView().getLayoutParams().width;
    }

    /** adapter用リスト取得 */
    final ArrayList getContentIds() {
      // Returns the live list itself; the lock covers only the read of the field, not what the
      // caller then does with the list.
      synchronized(this) {
        return contentIds;
      }
    }
    /** 実際に使用するロードキャッシュカウントを返す */
    final int getPreloadCount() {
      // 表示中のアイテム数の3倍を基準に計算する。
      int preloadCount = 3 * (
         galleryView.getLastVisiblePosition() - galleryView.getFirstVisiblePosition() + 1);
      // Example: visible positions 2 to 5 give 3*4 = 12. If the gallery later shows fewer items,
      // cachedCount still returns 12.
      if (preloadCount > cachedCount) {
        cachedCount = preloadCount;
      }

      return cachedCount;
    }

    /**
     * CoverGallery
     */
    final CoverGalleryView galleryView;

    Runnable refreshTask;

    private final LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface loaderCallback;

    CoverGalleryAdapter(CoverGalleryView coverGallery, MGFileManager fileManager) {
      super();
      this.contentIds = new ArrayList();
      this.cachedCount = 0;
      this.maxLoadedPosition = 0;
      this.sampleView = null;
      this.refreshTask = new RefreshTask(this);
      this.loaderCallback = new CoverLoaderCallback(this);
      this.galleryView = coverGallery;
      this.fileManager = fileManager;
      this.coverLoader = new LocalCoverBitmapLoader(this.fileManager, loaderCallback);
      // The loader runs from construction on, so the callback can fire before any IDs are set.
      this.coverLoader.start();
      this.inflater = (LayoutInflater) coverGallery.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.coverImageCache = new WeakSaveImageView();
    }

    final void notifyDataSetChangedSuper() {
      super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      int nContents;
      synchronized(this) {
        nContents = contentIds.size();	// 同期して取得
      }

      return nContents;
    }

    @Override
    public Object getItem(int position) {
      Object contentsObj;
      synchronized(this) {
        contentsObj = contentIds.get(position);	// 同期して取得
      }

      return contentsObj;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * 各アイテムのViewを返す。
     * 各アイテムのレイアウトはf1_adapter_itemで定義されたもの。
     */
    @Override
    public View getView(int position, View vItem, ViewGroup parent) {
      // A recycled view is reused as is; only its icon size and bitmap are updated below.
      if (vItem == null) {
        vItem = inflater.inflate(R.layout.f1_adapter_item, null);
      }
      int preloadCount = getPreloadCount();
      // The loader's queue limit follows the current preload count on every getView call.
      coverLoader.setQueueLimit(preloadCount);

      MGOnlineContentsListItem item =
         MGPurchaseContentsManager.getOnlineContentsItem((String)getItem(position));

      ImageView vIcon = (ImageView)vItem.findViewById(R.id.f1_adapter_item_imgview);
      ViewGroup.LayoutParams layoutParams = vIcon.getLayoutParams();
      // The size is recomputed on each call, so layout changes take effect on the next redraw.
      layoutParams.height = calcItemHeight(galleryView.getDisplayMetrics());
      layoutParams.width = calcItemWidth(galleryView.getDisplayMetrics());
      vIcon.setLayoutParams(layoutParams);

      if (item != null && vIcon != null) {
        // キャッシュテーブルに保持しておく
        coverImageCache.put(position, vIcon);
        // キャッシュがある場合はそれを利用し、ない場合はロードを要求する
        Bitmap coverCache = coverLoader.getBitmap(position);
        if (coverCache != null) {
          vIcon.setImageBitmap(coverCache); // キャッシュから取得
        } else {
          vIcon.setImageBitmap( CoverUtils.getDefaultCover(galleryView.getContext())); // とりあえずデフォルト表示
          coverLoader.requestCover(position); // キャッシュにない場合表紙ロードを要求
        }
        if (maxLoadedPosition < position) {
          maxLoadedPosition = position;
        }
      }
      return vItem;
    }

    /**
     * 更新要求を400ms遅延させ、連続した要求をまとめる。
     */
    @Override
    public void notifyDataSetChanged() {
      // Debounces refreshes. For example, three load results 100 apart produce one refresh, 400
      // after the last.
      galleryView.handler.removeCallbacks(refreshTask);
      galleryView.handler.postDelayed(refreshTask, 400L);
    }

    /**
     * ローダーからのcallbackインターフェイス
     */
    static class CoverLoaderCallback implements
       LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface {

      CoverLoaderCallback(CoverGalleryView.CoverGalleryAdapter adapter) {
        this.adapter = adapter;
      }

      private final CoverGalleryView.CoverGalleryAdapter adapter;

      @Override
      public final void onCoverLoadResult(LocalCoverBitmapLoader$CoverLoadResult value) {
          // END_TASK results cause no refresh; every other result schedules the debounced one.
          if (value != LocalCoverBitmapLoader$CoverLoadResult.END_TASK) {
              adapter.notifyDataSetChanged();	// 遅延して更新
          }
      }

      @Override
      public final int getCurrentPosition() {
          return adapter.galleryView.getSelectedItemPosition();
      }

      @Override
      public final int getMaxCacheSize() {
        // Falls back to the full list size while the preload count is still 0.
        if (adapter.getPreloadCount() == 0) {
            return adapter.getCount();
        } else {
          return adapter.getPreloadCount();
        }
      }


      @Override
      public final MGOnlineContentsListItem getContentsItem(int position) {
          return MGPurchaseContentsManager.getOnlineContentsItem((String)adapter.getItem(position));
      }

    }//loaderCallback

  }//coverGalleryAdapter

  /**
   * Runs at the end of the debounce and calls the base notifyDataSetChanged, which redraws the
   * gallery.
   */
  private static class RefreshTask implements Runnable {
    RefreshTask(CoverGalleryView.CoverGalleryAdapter adapter) {
      this.adapter = adapter;
    }

    private final CoverGalleryView.CoverGalleryAdapter adapter;

    @Override
    public void run() {
      adapter.notifyDataSetChangedSuper();
    }

  }

  /**
   * ContentsManagerのObserverとして登録される。
   * コンテンツ一覧受信時にリストを作成し直す。
   */
  private class ManagerObserver implements Observer {
    ManagerObserver(CoverGalleryView coverGalleryView) {
      this.owner = coverGalleryView;

    }

    private final CoverGalleryView owner;

    @Override
    public void update(Observable observable, Object data) {
      // data is cast without a check, so every notification from this manager must carry an
      // ObserverNotificationInfo.
      ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo)data;
      if (observerNotificationInfo.type !=
         ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
        return;
      }
      // The update continues only when the list is complete, or when it has been received and this
      // tag group already has contents.
      if (!((owner.isContentsReady() && observerNotificationInfo.contentsListInfo.received)
          || observerNotificationInfo.contentsListInfo.completed)) {
        return;
      }

      // A not-ready list hides the gallery and discards the adapter; a ready one rebuilds the
      // list.
      if (!MGPurchaseContentsManager.isContentsListReady()) {
        owner.setVisibility(View.GONE);
        owner.releaseAdapter();
      } else {
        owner.loadContents();
      }

    }

  }

  class ContentsListListener implements ContentsListCreatedListener {
    ContentsListListener(CoverGalleryView coverGalleryView) {
      this.owner = coverGalleryView;
    }

    final CoverGalleryView owner;

    @Override
    public final void onContentsListCreated(StoreContentsArrayListCreater$ListCreateType type, List list) {
      // The created list type is not used. The list is handed to ContentsListUpdater through the
      // handler, so adapter changes run on the view's thread.
      owner.handler.post(new ContentsListUpdater(this, list));
    }

  }

  private class ItemClickHandler implements OnItemClickListener {
    ItemClickHandler(CoverGalleryView coverGalleryView) { this.owner = coverGalleryView;  }

    private final CoverGalleryView owner;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

      // A tap arriving while selectionPending is set, within SELECTION_GUARD_DELAY of a selection
      // change, is dropped.
      if ((owner.touchListener == null) || (owner.adapter == null) ||
         (owner.selectionPending)) {
        return;
      }
      String contentsId = (String) owner.adapter.getItem(position);
      MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);

      // アイテムが取得できない場合はListenerを呼ばない
      if (item == null) {
        Log.w("PUBLIS", "CoverGalleryView#onItemClick() skip to call listener. MGOnlineContentsListItem == null, contentsId = " + contentsId);
        return;
      }

      owner.touchListener.onContentsClicked(item);
    }

  }

  private class ItemSelectionHandler implements OnItemSelectedListener {

    ItemSelectionHandler(CoverGalleryView coverGalleryView) {  this.owner = coverGalleryView;  }

    private final CoverGalleryView owner;


    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
      // Every new selection cancels the pending reset and starts the delay again. If the post
      // fails, the flag is cleared at once so taps are not blocked indefinitely.
      owner.handler.removeCallbacks(owner.selectionResetTask);
      owner.selectionPending = true;
      boolean successfulPost = owner.handler.postDelayed
          (owner.selectionResetTask, owner.SELECTION_GUARD_DELAY);
      if (! successfulPost) {
        owner.selectionPending = false;
      }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
  }//itemSelectionHandler

  private static class SelectionGuardReset implements Runnable {
    SelectionGuardReset(CoverGalleryView coverGalleryView) {
      this.owner = coverGalleryView;
    }

    private final CoverGalleryView owner;


    @Override
    public void run() {
      // Ends the tap guard that onItemSelected started.
      owner.selectionPending = false;
    }

  }
}
