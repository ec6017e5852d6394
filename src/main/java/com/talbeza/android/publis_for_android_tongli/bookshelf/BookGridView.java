/*
 * A list-based shelf view whose rows are BookGridLineView objects, each holding several covers,
 * which adds drag-and-drop reordering when a drop listener is set and the BookGridAdapter is in
 * selection mode 3. onInterceptTouchEvent finds the touched cover and copies it into a bitmap. It
 * shows that bitmap in a floating window added through WindowManager and hides the original slot.
 * onTouchEvent then moves the window on ACTION_MOVE and, on ACTION_UP or ACTION_CANCEL, removes it
 * and reports from/to indexes to the DropListener. Those indexes are flat shelf positions, row
 * times column count plus column, with header views left out.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;

/**
 * スクリーン１画面に表示される表紙一覧に相当する。
 * 内部にBookGridLineViewを持ち、１つのBookGridLineViewの表紙は１つまたは複数の表紙をまとめたものである。
 */
public class BookGridView extends BookBaseView implements BookGridStatusListener {

  /**
   * ドロアグ＆ドロップを実現する場合、BookGridViewを制御するインターフェースクラス
   */
  public interface DropListener {
    /**
     * ドロップ時に呼ばれる。
     * @param from ドラッグ対象の本が存在していた元の位置
     * @param to ドラッグ対象の本が移動した後の位置
     */
    public void onDrop(int from, int to);
  }

  /**
   * setDropListenerメソッドでセットするリスナーインスタンス
   */
  private DropListener dropListener;

  /**
   * 本表紙の列数と選択モードを提供するアダプター
   */
  private BookGridAdapter gridAdapter;

  /**
   * 本表紙をドロアグ中に表示するWindow
   */
  private WindowManager windowManager;

  /**
   * 本表紙をドロアグ中に表示するWindow表示パラメータ
   */
  private WindowManager.LayoutParams dragLayoutParams;

  /**
   * ドロアグ中に表示する本カバーを保持するImageViewインスタンス
   */
  private ImageView dragView;

  /**
   * ドロアグ中に表示する本カバーを構成するBitmapインスタンス
   */
  private Bitmap dragBitmap;

  /**
   * ドロアグ対象となった本があったの本棚の位置
   */
  private int dragFromPosition;

  /**
   * ドロアグ開始時のタッチ位置と表紙左端とのｘ方向の差
   */
  private int touchOffsetX;

  /**
   * ドロアグ開始時のタッチ位置と表紙上端とのｙ方向の差
   */
  private int touchOffsetY;

  public BookGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * ドロア開始された位置からドロップ終了時点の位置算出をする
   * ドロップ終了時のｘｙ座標からBookGridviewの最左上座標に対する位置とする
   * 算出した座標から本棚の上の位置を計算し返却する。
   *
   * @param X 座標
   * @param Y 座標
   * @return 本棚上の位置(左上からの順番)
   */
  private int getDropPosition(int X, int Y) {
    // Without a BookGridAdapter there is no column count, so -1 is returned instead of a shelf
    // index.
    if (gridAdapter == null) {
      return -1;
    }
    int position;
    // A negative Y means the finger is above the view; the row starts from the first visible row,
    // steps one further up when Y is also above that child's top (top -30, Y -50), and is clamped
    // at 0.
    if (Y < 0) {
      position = getFirstVisiblePosition() - getHeaderViewsCount();
      if(Y < getChildAt(0).getTop()){
        position --;
      }
      if (position < 0) {
        position = 0;
      }
    } else {
      // pointToPosition gives a list position that still counts header views; they are subtracted
      // below.
      position = pointToPosition(X, Y);
      if (position < 0) {
        // ListView的陥阱, ListView.pointToPosition()有时会返回INVALID_POSITION.
        // 当在该坐标上按下的地方没有ListItem只是边框时，会是这样.
        // 因此取得位置后处理如下.
        position = getFirstVisiblePosition();
        // When no row is under the point, the last visible row is used, capped at the adapter's
        // last index: first visible 4, visible count 5, 7 items gives min(6, 9) = 6.
        int lastPosition = position + getVisibleCount();
        int lastAdapterPosition = getAdapter().getCount() - 1;
        position = (lastAdapterPosition < lastPosition) ? lastAdapterPosition : lastPosition;
      }
      position -= getHeaderViewsCount();
      if (position < 0) {
        position = 0;
      }
    }
    // Example: with 3 columns, row 2 and column 1 give 3 * 2 + 1 = 7.
    int column = getColumnAt(X);
    return gridAdapter.getColumnCount() * position + column;
  }

  /**
   * 本取得の列位置を取得する。
   *
   * @param X x座標(ViewMainの左上を基準とする）
   * @return 検索ヒットの列位置
   */
  private int getColumnAt(int X) {
    // Any X left of the view maps to the first column.
    if (X < 0) {
      return 0;
    }
    int column = 0;
    int position = getFirstVisiblePosition();
    int headerViewsCount = getHeaderViewsCount();
    BookGridLineView touchedLine;
    // While headers are on screen, child 0 is a header, so the first book row is the child at
    // index headerViewsCount.
    if (position < headerViewsCount) {
      // ヘッダービューが見えている場合は、ヘッダービューの次の子が最初の行となる
      touchedLine = (BookGridLineView) getChildAt(headerViewsCount);
    } else {
      touchedLine = (BookGridLineView) getChildAt(0);
    }
    Rect hitRect = new Rect();
    // Walks the row's item containers left to right and returns the first whose hit rect spans X;
    // if the containers run out first, including when X falls in a gap between covers, the last
    // column of the adapter is returned.
    while (true) {
      View child = touchedLine.getItemContainer(column);
      if (child == null) {
        return gridAdapter.getColumnCount() - 1;
      } else {
        child.getHitRect(hitRect);
        if (hitRect.left <= X && X < hitRect.right) {
          return column;
        }
      }
      column++;
    }
  }

  /**
   * ドロアグ＆ドロップ用の表紙ImageViewオブジェクトを作成した場合、ViewWindowより取り外す。同時に各オブジェクトをメモリより解放する。
   */
  private void clearDragView() {
    // Both fields are set to null after release, so a second call does nothing;
    // onInterceptTouchEvent calls it before building a new drag window.
    if (dragView != null) {
      WindowManager wm = (WindowManager) getContext()
          .getSystemService(Context.WINDOW_SERVICE);
      wm.removeView(dragView);
      dragView.setImageDrawable(null);
      dragView = null;
    }
    if (dragBitmap != null) {
      // The bitmap was created for the drag only, so it is recycled here along with the removed
      // window.
      dragBitmap.recycle();
      dragBitmap = null;
    }
  }

  /**
   * 最後に表示されている位置と最初に表示されている位置の差を取得する。
   * @return 表示されている行の位置の差
   */
  @Override
  public final int getVisibleCount() {
    // Returns last minus first, one less than the number of rows shown: rows 4 to 8 give 4.
    return getLastVisiblePosition() - getFirstVisiblePosition();
  }

  /**
   * 該当位置の行が画面上に表示されているか否かの判定処理を行う。
   * @param position 行の位置（ヘッダービューを含まない）
   * @return 表示されている場合 true
   */
  @Override
  public final boolean isLineShown(int position) {
    int start = getFirstVisiblePosition();
    int end = getLastVisiblePosition();
    // Converts the row index to a list position: with 1 header, row 3 is list position 4.
    position += getHeaderViewsCount();
    return start <= position && position <= end;
  }

  /**
   * 各表紙をすべて解放するメソッドをBookGridLineViewを構成する各表紙にて実行する。
   */
  @Override
  public final void recycleChildViews() {
    // After the base class's recycling, each BookGridLineView child clears its covers; header
    // children are skipped by the instanceof check.
    super.recycleChildViews();
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child instanceof BookGridLineView) {
        ((BookGridLineView) child).clearItems();
      }
    }
  }

  /**
   * 移動モードの場合、押された表紙のドラッグを開始する。
   * それ以外の場合は、親クラスにてイベント処理を行う。
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // 選択モード 3 は本の移動モード
    if (dropListener == null || (gridAdapter == null)
        || gridAdapter.getSelectionMode() != 3) {
      // Without a listener, a BookGridAdapter or move mode, touches get normal list handling.
      return super.onInterceptTouchEvent(ev);
    }

    int MPX = (int) ev.getX();
    int MPY = (int) ev.getY();
    // INVALID_POSITION (-1) and header positions are both below the header count, so both go to
    // the parent below.
    int position = pointToPosition(MPX, MPY);

    if (position < getHeaderViewsCount()) {
      // リストの外、もしくはヘッダービューを押した場合は親クラスに処理を任せる.
      return super.onInterceptTouchEvent(ev);
    }

    // Child views are indexed from the first visible position, not from the adapter start.
    BookGridLineView view = (BookGridLineView) getChildAt(position - getFirstVisiblePosition());
    if (view == null) {
      return super.onInterceptTouchEvent(ev);
    }
    int column = getColumnAt(MPX);
    View child = view.getItemContainer(column);
    // A missing or INVISIBLE container means this slot holds no book.
    if (child == null || child.getVisibility() == View.INVISIBLE) {
      // この場所には本がないので、親クラスに処理を任せる.
      return super.onInterceptTouchEvent(ev);
    }
    BookGridLineView$BookItemView itemView = view.getBookItemView(column);
    if (itemView == null) {
      return super.onInterceptTouchEvent(ev);
    }
    // 画面上の押された場所に存在するviewから、本の表紙の場所を取得する
    Rect matchView = new Rect();
    itemView.getGlobalVisibleRect(matchView);
    // Raw screen coordinates are compared with the global visible rect, so only a touch on the
    // cover itself starts a drag.
    if (matchView.contains((int) ev.getRawX(), (int) ev.getRawY())) {
      // 表紙が押されたので、ドラッグを開始する
      itemView.setDrawingCacheEnabled(true);
      // The drawing cache is copied into a new bitmap so the drag image does not depend on the
      // view's cache.
      Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());

      touchOffsetX = MPX - matchView.left;
      // When the row is clipped at the top, the visible rect's top is clipped too, so the real top
      // is rebuilt as bottom minus height (bottom 150, height 200 gives -50).
      if (view.getTop() < 0) {
        // この行の上端が画面外にはみ出している
        touchOffsetY = MPY - (matchView.bottom - itemView.getHeight());
      } else {
        touchOffsetY = MPY - matchView.top;
      }
      // The source position is fixed from the press point before any movement.
      dragFromPosition = getDropPosition(MPX,MPY);
      clearDragView();

      // ドラッグを手を離すまで表示するView元を構築する
      dragLayoutParams = new WindowManager.LayoutParams();
      dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
      // Placing the window at touch point minus offset keeps the cover under the finger where it
      // was grabbed.
      dragLayoutParams.x = MPX - touchOffsetX;
      dragLayoutParams.y = MPY - touchOffsetY;
      dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
      // NOT_TOUCHABLE and NOT_FOCUSABLE let the following move and up events keep reaching this
      // list; the layout flags let the window sit partly off screen.
      dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
          | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
          | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
      dragLayoutParams.format = PixelFormat.TRANSLUCENT;
      dragLayoutParams.windowAnimations = 0;

      Context mContext = getContext();
      ImageView iv = new ImageView(mContext);
      iv.setImageBitmap(bm);
      dragBitmap = bm;
      windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      // From here dragView is non-null, which switches onTouchEvent to drag handling and makes
      // isDragging true.
      windowManager.addView(iv, dragLayoutParams);
      dragView = iv;
      // ドラッグ中は元の位置の表紙を非表示とする
      child.setVisibility(View.INVISIBLE);
    } else {
      return super.onInterceptTouchEvent(ev);
    }
    // Returning true intercepts the gesture, so the rest of it is delivered to onTouchEvent.
    return true;
  }

  /**
   * ドロアグ＆ドロップ動作のイベント処理を行う。ドラッグ、ドロップ以外の場合は、親クラスにてイベント処理を行う。
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // No drag in progress, so normal list scrolling and clicks apply.
    if (dragView == null) {
      return super.onTouchEvent(ev);
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_MOVE:
        int MPX = (int) ev.getX();
        int MPY = (int) ev.getY();
        // The floating cover follows the finger with the same grab offset used at drag start.
        dragLayoutParams.x = MPX - touchOffsetX;
        dragLayoutParams.y = MPY - touchOffsetY;
        windowManager.updateViewLayout(dragView, dragLayoutParams);
        break;
      case MotionEvent.ACTION_UP:
        // 手を離しのときの処理
        clearDragView();
        touchOffsetX = -1;
        touchOffsetY = -1;
        if (dropListener != null) {
          // The target index comes from the release point, using the same row and column math as
          // the source index.
          int dropPosition = getDropPosition((int) ev.getX(),((int) ev.getY()));
          dropListener.onDrop(dragFromPosition, dropPosition);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        // 中断されたときは元の位置に戻す
        clearDragView();
        touchOffsetX = -1;
        touchOffsetY = -1;
        if (dropListener != null) {
          // A cancelled drag reports the source as both ends, letting the listener put the book
          // back.
          dropListener.onDrop(dragFromPosition, dragFromPosition);
        }
        break;
    }
    // Every event is consumed during a drag, ACTION_DOWN included, so the list does not scroll
    // under the floating cover.
    return true;
  }

  /**
   * このクラスに新しくアダプターを設定し登録を行う。
   * BookGridAdapterクラス以外のアダプターの場合、gridAdapterへの設定は行わない。<br>
   * なお、基底クラスのsetAdapterメソッドも実行しいかなる時もアダプターの設定を行う。
   */
  @Override
  public void setAdapter(ListAdapter adapter) {
    // The base adapter is always set; gridAdapter is only replaced when the adapter is a
    // BookGridAdapter.
    super.setAdapter(adapter);
    if (adapter instanceof BookGridAdapter) {
      this.gridAdapter = (BookGridAdapter) adapter;
      // Registering this view lets the adapter call its status methods such as isLineShown and
      // recycleChildViews.
      gridAdapter.setStatusListener(this);
    }
  }

  /**
   * このクラス（BookGridView）にドロアグ＆ドロップ作業での本棚の位置を変更するに伴いドラッグ（移動元）、ドロップ（移動先）のインデックス値
   * の変更を行うDropListenerインターフェースクラスをセットする。
   * @param listener DropListenerインターフェース
   */
  final boolean isDragging() {
    // True from drag start until release or cancel clears the floating view.
    return dragView != null;
  }

  public void setDropListener(DropListener listener) {
    // Setting null turns off move-mode dragging, because onInterceptTouchEvent checks for a
    // listener first.
    this.dropListener = listener;
  }
}
