/*
 * A SurfaceView that shows book pages, turning them with a curl or a sliding sheet and supporting
 * pinch zoom. A ContentOperatorProxy holds the book and renders sheets, a SheetPlacer handles
 * layout, scale and scrolling, and a CurlView draws the curl; all three report back through one
 * shared PageView$CallbackImpl. Drawing is batched through the handler: requestRedraw posts
 * message 1 at most once, and redraw then detects a page change, recomputes layout when
 * layoutPending is set, and paints previous, current and next sheets onto the locked surface
 * canvas. Point, page-number and text queries go out as TaskBroker tasks and block for the result,
 * while highlight outlines return asynchronously as message 2. surfaceChanged resets page tracking
 * and hands the new size to all three helpers.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.scalescroll.Drawer;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;

import java.io.Serializable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * A view that renders a page image for a content. Supports pinch zooming and
 * sliding. It takes a content and notifies which page is displayed.
 */
public class PageView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Passed to scrollByDirection on a page change when no unanimated move set another value;
	 * restored after each such use.
	 */
	static final LogicalDirection defaultDirection = LogicalDirection.BACKWARD;

	/**
	 * Fallback used in layout when the current sheet carries no scale setting.
	 */
	static final ScaleSetting defaultScaleSetting = new ScaleSetting(1.0f, 0.0f, 3.0f, true);
	
	// 再描画要求(1)とハイライト結果(2)を受け取るハンドラ
	protected final Handler handler;
	
	/**
	 * Holds the book and rendered sheets; most queries and page moves delegate to it.
	 */
	public final ContentOperatorProxy contentOperator;
	
	private boolean pinchEnabled = true;
	
	/**
	 * True from a highlightAt call on the content until clearHighlight; redraws for highlight
	 * changes are only requested while it is set.
	 */
	private boolean highlightPending;
	
	/**
	 * Copied from the current sheet's scale setting on each layout, with a null flag counting as
	 * enabled; tryStartDrag needs it.
	 */
	boolean boundsEnabled;
	
	// スケール（1.0以上）
	private float maxClampedScale = 4.0f;
	
	/**
	 * Sheet scale from the last layout, raised to at least 1. Starting at infinity means that
	 * before the first layout the maximum zoom is maxClampedScale alone.
	 */
	float currentScale = Float.POSITIVE_INFINITY;
	
	/**
	 * When true, the next redraw recomputes page order, sizes, scale and scroll position; set on a
	 * page change, after a resize, and when a sheet holding the current page loads.
	 */
	boolean layoutPending = true;
	
	/**
	 * ページをめくる瞬間に向かう方向を一時的に保持
	 */
	LogicalDirection pendingDirection = defaultDirection;
	
	/**
	 * Fill for the space between pages; fully transparent until setInterpageSpaceColor.
	 */
	final Paint interpageSpacePaint;
	
	/**
	 * Set from a finished highlight task by handler message 2; null means no outline is drawn.
	 */
	Path highlightPath;
	
	Paint highlightPaint;
	
	// サイズ更新時に塗りつぶす色
	int defaultColor = Color.BLACK;
	
	// 表示中のページ番号
	int pageNum;
	
	/**
	 * Given to the Drawer as its bounds paint; colour 0 until setScalingFrameColor.
	 */
	final Paint scalingFramePaint;
	
	final SheetPlacer sheetPlacer;
	
	// スクロールバー
	final ScrollIndicator scrollIndicator = new ScrollIndicator();
	
	// タッチイベントの監視
	private GestureDetector gestureDetector;
	
	/**
	 * Optional; every show and dismiss is skipped while it is null.
	 */
	ProgressDialogManager progressDialogManager = null;
	
	// Listeners //////////////////////////////////////////////////////////////////////////////////////////
	
	// スケールのリスナー
	private PageView$ScaleListener scaleListener = null;
	
	// ページのリスナー
	PageView$OnPageChangedListener onPageChangedListener = null;
	
	// ページのスクロールに失敗したときのリスナー
	private PageView$PageChangeFailureListener pageChangeFailureListener = null;
	
	// 不正なデータだったときのリスナー
	PageView$BadContentListener badContentListener = null;
	
	// 表示開始と表示終了のリスナー
	PageView$DrawListener drawListener = null;
	
	// OutOfMemoryError発生時の処理
	OutOfMemoryErrorHandler outOfMemoryErrorHandler = null;
	
	// LowResolutionModeになった場合のコールバック
	PageView$LowResolutionModeListener lowResolutionModeListener = null;
	
	// -----------------------------------------------------------------
	// Fields for curl.
	// -----------------------------------------------------------------
	CurlView curlView;
	
	/**
	 * Only CURL lets canCurl return true.
	 */
	private PageView$AnimationType animationType = PageView$AnimationType.CURL;
	
	/**
	 * Action given to performScroll when an animated move cannot curl.
	 */
	private ScrollAction neighborScrollAction = ScrollAction.SWITCH_SHEET;
	
	// スライドアニメーションの時間
	private int slideAnimationDuration;
	
	public PageView(Context context)
	{
		this(context, null);
	}
	
	public PageView(Context context, AttributeSet attrs)
	{
		super(context, attrs, StaticConfig.themeAttrId);
		Paint newSpacePaint = new Paint();
		newSpacePaint.setColor(0x00000000);
		newSpacePaint.setStyle(Paint.Style.FILL);
		interpageSpacePaint = newSpacePaint;
		// handler is assigned here, so requestRedraw does nothing before this point.
		handler = new PageView$1(this);
		setFocusable(true);
		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);
		// Styled attributes feed scroll bar and fading-edge setup and are recycled once read.
		TypedArray attributes = context.obtainStyledAttributes(null, StaticConfig.figureScrollableStyle, StaticConfig.themeAttrId, 0);
		initializeScrollbars(attributes);
		initializeFadingEdge(attributes);
		attributes.recycle();
		getHolder().addCallback(this);
		
		float density = getResources().getDisplayMetrics().density;
		// One callback object serves the operator, the curl view and the placer.
		PageView$CallbackImpl callback = new PageView$CallbackImpl(this);
		contentOperator = new ContentOperatorProxy(context, callback);
		curlView = new CurlView(callback, getHolder(), density);
		sheetPlacer = new SheetPlacer(context, callback);
		// The placer's own duration becomes the slide time that updateSlideDuration restores for
		// animated types.
		slideAnimationDuration = sheetPlacer.getDuration();
		
		float frameDensity = context.getResources().getDisplayMetrics().density;
		Paint framePaint = new Paint();
		framePaint.setColor(0);
		framePaint.setStyle(Paint.Style.STROKE);
		// Stroke width is 6 dp rounded to pixels, e.g. density 1.5 gives 9 px.
		framePaint.setStrokeWidth(Math.round(frameDensity * 6.0f));
		scalingFramePaint = framePaint;
	}
	
	// Pseudo package private //////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * ページ送りに失敗したことを通知する
	 */
	final void notifyPageChangeFailure()
	{
		if( pageChangeFailureListener != null )
			pageChangeFailureListener.onPageChangeFailed();
	}
	
	/**
	 * Maximum zoom is the smaller of the user cap and the sheet scale, e.g. cap 4 and sheet 2.5
	 * gives 2.5; the scroll limit uses the sheet scale alone.
	 */
	final void applyScaleSettings()
	{
		sheetPlacer.resetMinScale();
		sheetPlacer.setMaxScale(Math.min(maxClampedScale, currentScale));
		sheetPlacer.setScrollLimit(currentScale);
	}
	
	final void dismissProgressDialog()
	{
		ProgressDialogManager manager = this.progressDialogManager;
		if( manager != null )
			manager.dismiss();
	}
	
	/**
	 * カールアニメーションでページをめくれる状態ならtrue
	 */
	final boolean canCurl()
	{
		return animationType == PageView$AnimationType.CURL
		&& !sheetPlacer.isAnimating()
		&& !sheetPlacer.isAnimationRunning()
		&& sheetPlacer.getProgressionDirection().isLeftJump();
	}
	
	/**
	 * Tells the operator to render at scale 1 with no visible rectangle.
	 */
	final void resetContentScale()
	{
		contentOperator.updateZoom(1.0f, null);
	}
	
	/**
	 * The visible rectangle is sent only when zoomed past 1; at 1 or below the operator gets null.
	 */
	final void updateContentScale()
	{
		float scale = sheetPlacer.getScale();
		RectF visible = scale > 1.0f ? sheetPlacer.getVisibleRect() : null;
		contentOperator.updateZoom(scale, visible);
	}
	
	/**
	 * Unhooks a replaced indicator so it no longer calls back into this view.
	 */
	private void detachDrawable( Drawable drawable )
	{
		if( drawable != null )
		{
			drawable.setCallback(null);
			unscheduleDrawable(drawable);
		}
	}
	
	private static void cancelThread(CancellableThread thread)
	{
		if( thread != null )
			thread.cancel();
	}
	
	/**
	 * Skipped when no manager is set or no book is loaded.
	 */
	private void showProgress( ProgressDialogManager.Situation situation )
	{
		ProgressDialogManager manager = this.progressDialogManager;
		if( manager != null && contentOperator.getBook()!=null )
			manager.show(situation);
	}
	
	/**
	 * The point is copied before mapping to content coordinates so the caller's point is left as
	 * it was; a point off the content, or a null one, sends the task with null. Blocks until the
	 * task finishes, and an execution failure becomes an AssertionError.
	 */
	private Index getIndexAt(PointF point)
	{
		if( point != null )
		{
			PointF temp = new PointF(point.x, point.y);
			if( !isPointValid(temp) )
				point = null;
			else
				point = temp;
		}

		TaskBroker broker = new TaskBroker(point);
		contentOperator.runTask(broker);
		try
		{
			return (Index)broker.getUninterruptibly();
		}
		catch(ExecutionException e)
		{
			throw new AssertionError(e);
		}
	}
	
	/**
	 * Zoom and curl are reset, book-creation progress is shown only when content exists, and any
	 * foreign thread stored on the operator is cancelled.
	 */
	private void onContentChanged(boolean hasContent)
	{
		setScale(1.0f);
		curlView.reset();
		
		if( hasContent )
		{
			showProgress(ProgressDialogManager.Situation.BOOK_CREATION);
			
			if( drawListener!=null )
			{
				drawListener.onDrawEnd();
			}
		}
		
		cancelThread(contentOperator.getForeignThread());
	}
	
	// 座標をコンテンツ座標に変換し、コンテンツ上にあればtrue
	private boolean isPointValid(PointF point)
	{
		return sheetPlacer.mapToContent(point);
	}
	
	/**
	 * Always returns true; used by the callback to force layout on the next redraw.
	 */
	static boolean markLayoutPending(PageView view)
	{
		view.layoutPending = true;
		return true;
	}
	
	static void dismissProgressOnLoad(PageView view)
	{
		// Dismisses only when the operator has no load running, and logs the page number for
		// automated tests.
		if( view.progressDialogManager != null && !view.contentOperator.isLoading() )
		{
			view.progressDialogManager.dismiss();
			Log.autoTest("PAGE_LOADED: pagenum="+view.pageNum);
		}
	}
	
	/**
	 * Runs on handler message 1. With no current sheet it shows drawing progress; otherwise it
	 * closes progress, notifies a page change, re-lays out if needed, then paints through the curl
	 * view while a curl runs or onto the surface canvas.
	 */
	static void redraw(PageView view)
	{
		if( view.contentOperator.getCurrentSheet()==null )
		{
			view.showProgress(ProgressDialogManager.Situation.DRAWING_CURRENT);
			
			if( view.drawListener!=null )
			{
				view.drawListener.onDrawEnd();
			}
		}
		else
		{
			view.dismissProgressDialog();
			
			// ページが移動したかどうか
			int newPageNum = view.contentOperator.getCurrentPageNum();
			// pageNum is Integer.MIN_VALUE after surfaceChanged, so the first redraw after a
			// resize always counts as a page move.
			boolean pageMoved = newPageNum!=view.pageNum;
			if( pageMoved )
			{
				if( view.onPageChangedListener!=null )
				{
					PageView$OnPageChangedListener listener = view.onPageChangedListener;
					Boolean canFlipForward;
					// A direction is blocked only when a page exists that way and canFlip answers
					// false; a null answer leaves it unblocked.
					boolean forwardBlocked = view.contentOperator.getPageNoManager().hasNext()
							&& (canFlipForward = view.contentOperator.canFlip(LogicalDirection.FORWARD)) != null
							&& !canFlipForward;
					Boolean canFlipBackward;
					boolean backwardBlocked = view.contentOperator.getPageNoManager().hasPrevious()
							&& (canFlipBackward = view.contentOperator.canFlip(LogicalDirection.BACKWARD)) != null
							&& !canFlipBackward;
					listener.onPageChanged(newPageNum, forwardBlocked, backwardBlocked);
				}
				view.pageNum = newPageNum;
				view.layoutPending = true;
			}
			
			// レイアウト変更が必要かどうか
			if( view.layoutPending )
			{
				view.layoutPending = false;
				PageProgressionDirection order = view.contentOperator.getPageOrder();
				// The curl gets the order only when it is left-jump; canCurl is false for other
				// orders.
				if( order.isLeftJump() )
				{
					view.curlView.setPageProgressionDirection(order);
				}
				view.sheetPlacer.setProgressionDirection(order);
				
				RenderedSheet current = view.contentOperator.getCurrentSheet();
				Size2D size = current!=null ? current.image.getSize() : new Size2D(0,0);
				view.sheetPlacer.setPageSize(size);
				view.scrollIndicator.setContentSize(size);
				// The scroll indicator is activated only on a real page move, not on a relayout of
				// the same page.
				if( pageMoved )
				{
					view.scrollIndicator.activate(current.tag);
				}
				
				ScaleSetting scaleSetting = current.scaleSetting;
				if( scaleSetting==null )
				{
					scaleSetting = defaultScaleSetting;
				}
				view.currentScale = scaleSetting.getScale();
				// The negated test also catches NaN, so a scale below 1 or NaN becomes 1, e.g. 0.5
				// becomes 1.
				if( !(view.currentScale >= 1.0f) )
				{
					view.currentScale = 1.0f;
				}
				Boolean boundsEnabled = scaleSetting.getBoundsEnabled();
				view.boundsEnabled = boundsEnabled==null || boundsEnabled.booleanValue();
				view.applyScaleSettings();
				
				if( pageMoved )
				{
					// The new sheet is placed from pendingDirection, which is then reset so a
					// later relayout without a move does not reuse it.
					view.sheetPlacer.scrollByDirection(view.pendingDirection, !view.isDualPage());
					view.pendingDirection = defaultDirection;
				}
				view.sheetPlacer.stopScrolling();
				view.awakenScrollBars();
				
				if( view.drawListener!=null )
				{
					view.drawListener.onDrawBegin();
				}
			}
		}
		
		// 再描画
		if( view.curlView.isRunning() )
		{
			view.curlView.redraw();
		}
		else
		{
			RenderedSheet prev = view.contentOperator.getBackwardSheet();
			RenderedSheet current = view.contentOperator.getCurrentSheet();
			RenderedSheet next = view.contentOperator.getForwardSheet();
			// Nothing is painted without a current sheet, and lockCanvas gives null when the
			// surface is not available.
			if( current!=null )
			{
				SurfaceHolder holder = view.getHolder();
				Canvas canvas = holder.lockCanvas();
				if( canvas!=null )
				{
					try
					{
						// The background is filled first so areas outside the sheets show
						// defaultColor.
						canvas.drawColor(view.defaultColor);
						Drawer drawer = new Drawer(canvas);
						drawer.setPreviousSheet(prev);
						drawer.setCurrentSheet(current);
						drawer.setNextSheet(next);
						RenderedSheet overlay;
						// An overlay sheet is drawn only while zoomed past 1 and only if it
						// contains the shown page.
						if( view.sheetPlacer.getScale()<=1.0f )
						{
							overlay = null;
						}
						else
						{
							// 拡大中は表示中のページを含む場合だけ重ねる
							overlay = view.contentOperator.getOverlaySheet();
							if( overlay==null )
							{
								overlay = null;
							}
							else if( !overlay.containsPageNo(view.pageNum) )
							{
								overlay = null;
							}
						}
						drawer.setOverlaySheet(overlay);
						drawer.setFramePaint(view.interpageSpacePaint);
						drawer.setOutlinePath(view.highlightPath);
						drawer.setOutlinePaint(view.highlightPaint);
						drawer.setBoundsPaint(view.scalingFramePaint);
						view.sheetPlacer.applyToDrawer(drawer, view.isDualPage());
						view.scrollIndicator.draw(canvas);
						view.onDrawScrollBars(canvas);
					}
					finally
					{
						// The canvas is posted even when a draw step throws, so the surface is not
						// left locked.
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
	
	/**
	 * NONE and SLIDE_WITHOUT_ANIMATION force 0 ms; other types use slideAnimationDuration, which
	 * is kept untouched so switching back restores it.
	 */
	private void updateSlideDuration()
	{
		int duration = slideAnimationDuration;
		switch(animationType)
		{
		case NONE:
		case SLIDE_WITHOUT_ANIMATION:
			duration = 0;
			break;
		default:
			break;
		}
		sheetPlacer.setAnimationDuration(duration);
	}
	
	// Pseudo protected //////////////////////////////////////////////////////////////////////////////////////
	
	// 表示中の見開きの最初に表示しているページ位置を示すコンテンツを取得する
	public final Serializable getContentAt(PointF point)
	{
		// Null when the task gives no Index; otherwise its stored value.
		Index answer = getIndexAt(point);
		return answer==null ? null : answer.value;
	}
	
	protected void onContentReady() {}
	
	protected final void setSheetScale(float scale)
	{
		sheetPlacer.setMinScale(scale);
	}
	
	public final void submitTask(TaskBroker broker)
	{
		// A null broker is rejected before it reaches the operator.
		if( broker==null )
			throw new NullPointerException();
		contentOperator.submitTask(broker);
	}
	
	public final void moveTo(Serializable position)
	{
		// The draw listener hears that drawing ended before the operator moves.
		if( drawListener!=null )
		{
			drawListener.onDrawEnd();
		}
		contentOperator.moveTo(position);
	}
	
	public final boolean hasPage(int page)
	{
		return contentOperator.hasPage(page);
	}
	
	/**
	 * Single-page mode resets zoom first. Animated moves curl when possible: a running curl or a
	 * neighbour sheet that is not rendered yet returns false, the latter also showing progress.
	 * Without curl the placer scrolls using neighborScrollAction. Unanimated moves switch the
	 * sheet directly and request a redraw, or notify failure.
	 */
	public final boolean movePage(LogicalDirection direction, boolean animated)
	{
		boolean moved = false;
		if( !isDualPage() )
		{
			setScale(1.0f);
		}
		if( animated )
		{
			if( canCurl() )
			{
				if( !curlView.isRunning() )
				{
					sheetPlacer.abortScroll();
					RenderedSheet sheet = null;
					switch( direction )
					{
					case FORWARD:
						sheet = contentOperator.getForwardSheet();
						break;
					case BACKWARD:
						sheet = contentOperator.getBackwardSheet();
						break;
					default:
						break;
					}
					if( sheet == null )
					{
						showProgress(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
					}
					else
					{
						resetContentScale();
						moved = curlView.flipPage(direction);
					}
				}
			}
			else
			{
				moved = sheetPlacer.performScroll(neighborScrollAction, direction);
			}
		}
		else
		{
			boolean changed = contentOperator.moveSheet(direction);
			if( !changed )
			{
				notifyPageChangeFailure();
			}
			else
			{
				pendingDirection = direction.reverse();
				requestRedraw();
				moved = changed;
			}
		}
		return moved;
	}
	
	public final boolean movePhysical(PhysicalDirection direction, boolean animated)
	{
		// Physical direction is turned into a logical one by the page progression; no mapping
		// means no move and false.
		LogicalDirection logical = sheetPlacer.getProgressionDirection().toLogical(direction);
		return logical == null ? false : movePage(logical, animated);
	}
	
	public final boolean moveForward(boolean animated)
	{
		return movePage(LogicalDirection.FORWARD, animated);
	}
	
	@Override
	protected boolean awakenScrollBars()
	{
		// Scroll bars are shown with a 500 ms start delay.
		return awakenScrollBars(500);
	}
	
	public final int getPageNumOf(Serializable position)
	{
		// Blocks until the operator returns the page number; an execution failure becomes an
		// AssertionError.
		TaskBroker broker = new TaskBroker(position);
		contentOperator.requestPageNum(broker);
		try
		{
			return (Integer)broker.getUninterruptibly();
		}
		catch(ExecutionException e)
		{
			throw new AssertionError(e);
		}
	}
	
	protected void onLayoutChanged() {}
	
	public final void reload(boolean reloadAll)
	{
		curlView.reset();
		// false clears the operator's sheets; true reloads everything.
		if( !reloadAll )
		{
			contentOperator.clear(true);
		}
		else
		{
			contentOperator.reload();
		}
	}
	
	public final boolean jumpToPage(int page)
	{
		// Progress, scroll, zoom, curl and pending direction are all reset before the operator
		// jumps, and its answer is returned.
		showProgress(ProgressDialogManager.Situation.DRAWING_CURRENT);
		sheetPlacer.abortScroll();
		setScale(1.0f);
		curlView.reset();
		this.pendingDirection = defaultDirection;
		return contentOperator.jumpToPage(page);
	}
	
	public final int[] getPositionAt(float x, float y)
	{
		PointF point = new PointF(x, y);
		// The mapping result is ignored, so the task is sent even for a point outside the content.
		isPointValid(point);
		TaskBroker broker = new TaskBroker(point);
		contentOperator.requestPositionAt(broker);
		try
		{
			return (int[])broker.getUninterruptibly();
		}
		catch(ExecutionException e)
		{
			throw new AssertionError(e);
		}
	}
	
	public final PageView$AnimationType getAnimationType()
	{
		return animationType;
	}
	
	public final String getPageText(int page)
	{
		// Blocks for the page text; cancellation yields an empty string, an execution failure an
		// AssertionError.
		TaskBroker broker = new TaskBroker(page);
		contentOperator.requestPageText(broker);
		String text = "";
		try
		{
			text = (String)broker.getUninterruptibly();
		}
		catch(CancellationException e)
		{
			// キャンセル時は空文字列を返す
		}
		catch(ExecutionException e)
		{
			throw new AssertionError(e);
		}
		return text;
	}
	
	public final void highlightAt(float x, float y)
	{
		// Asynchronous: the broker posts message 2 with itself when done and the handler stores
		// the path. A point off the content only clears the pending flag; an existing path stays.
		PointF point = new PointF(x, y);
		if( !isPointValid(point) )
		{
			highlightPending = false;
		}
		else
		{
			highlightPending = true;
			TaskBroker broker = new TaskBroker(point);
			broker.addListener(handler.obtainMessage(2, broker));
			contentOperator.requestHighlightPath(broker);
		}
	}
	
	/**
	 * Scroll bar metrics are read straight from the sheet placer.
	 */
	@Override
	protected int computeHorizontalScrollExtent()
	{
		return sheetPlacer.getScrollMinY();
	}
	
	@Override
	protected int computeHorizontalScrollOffset()
	{
		return sheetPlacer.getScrollMaxX();
	}
	
	@Override
	protected int computeHorizontalScrollRange()
	{
		return sheetPlacer.getScrollMinX();
	}
	
	@Override
	public void computeScroll()
	{
		sheetPlacer.stopAnimation();
	}
	
	@Override
	protected int computeVerticalScrollExtent()
	{
		return sheetPlacer.getScrollStartY();
	}
	
	@Override
	protected int computeVerticalScrollOffset()
	{
		return sheetPlacer.getScrollStartX();
	}
	
	@Override
	protected int computeVerticalScrollRange()
	{
		return sheetPlacer.getScrollMaxY();
	}
	
	public final LinkTarget getLinkTargetAt(float x, float y)
	{
		// Null when the point is off the content, without sending a task; otherwise blocks for the
		// link target.
		PointF point = new PointF(x, y);
		LinkTarget target;
		if( !isPointValid(point) )
		{
			target = null;
		}
		else
		{
			TaskBroker broker = new TaskBroker(point);
			contentOperator.requestLinkTarget(broker);
			try
			{
				target = (LinkTarget)broker.getUninterruptibly();
			}
			catch(ExecutionException e)
			{
				throw new AssertionError(e);
			}
		}
		return target;
	}
	
	// 再描画要求がまだキューにない場合だけ送る
	public final void requestRedraw()
	{
		// hasMessages keeps at most one redraw queued, so many requests between frames cause one
		// paint.
		if( handler != null && !handler.hasMessages(1) )
			handler.sendEmptyMessage(1);
	}
	
	public final boolean isLoading()
	{
		return contentOperator.isLoading();
	}
	
	public final boolean isReady()
	{
		return contentOperator.isReady();
	}
	
	public final void reset()
	{
		curlView.reset();
		contentOperator.reset();
	}
	
	public final Book getBook()
	{
		return contentOperator.getBook();
	}
	
	public final PageNoManager getPageNoManager()
	{
		return contentOperator.getPageNoManager();
	}
	
	/**
	 * Each invalidate variant also queues a surface redraw, because the page is painted by redraw
	 * on the locked canvas.
	 */
	@Override
	public void invalidate()
	{
		requestRedraw();
		super.invalidate();
	}
	
	@Override
	public void invalidate(int left, int top, int right, int bottom)
	{
		requestRedraw();
		super.invalidate(left, top, right, bottom);
	}
	
	@Override
	public void invalidate(Rect rect)
	{
		requestRedraw();
		super.invalidate(rect);
	}
	
	public final Serializable getCurrentContent()
	{
		// A null point asks for the content at the shown page.
		return getContentAt((PointF)null);
	}
	
	public final int getCurrentPageNum()
	{
		return contentOperator.getCurrentPageNum();
	}
	
	public final int[] getCurrentPageNums()
	{
		return contentOperator.getCurrentPageNums();
	}
	
	/**
	 * A subclass returning true keeps zoom during movePage, and the flag is passed to the placer
	 * on layout and drawing.
	 */
	protected boolean isDualPage()
	{
		// 見開きじゃない
		return false;
	}
	
	public final PageProgressionDirection getPageProgressionDirection()
	{
		return sheetPlacer.getProgressionDirection();
	}
	
	public final void interrupt()
	{
		contentOperator.interrupt();
	}
	
	// Overridden: View //////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Each event goes to the gesture detector if set and to the placer; when curling is
		// possible it also reaches the curl view unless the operator is still loading. Always
		// reports the event as consumed.
		if( gestureDetector!=null )
			gestureDetector.onTouchEvent(event);
		sheetPlacer.onTouchEvent(event);
		if( canCurl() )
		{
			if( contentOperator.isLoading() )
			{
				// 隣接ページの描画中は通過させない
				showProgress(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
			}
			else
			{
				// Zoom is reset before the curl sees the event, and a running curl clears the
				// highlight.
				resetContentScale();
				curlView.onTouchEvent(event);
				if( curlView.isRunning() )
					clearHighlight();
			}
		}
		return true;
	}
	
	public final void suspend()
	{
		// Both stop the curl; suspend keeps operator state, release calls the operator's release.
		curlView.suspend();
		contentOperator.suspend();
	}
	
	public final void release()
	{
		curlView.suspend();
		contentOperator.release();
	}
	
	public final void pause()
	{
		contentOperator.pause();
	}
	
	public final void resume()
	{
		contentOperator.resume();
	}
	
	public void setAnalysisListener(PageView$AnalysisListener listener)
	{
		contentOperator.setAnalysisListener(listener);
	}
	
	/**
	 * アニメーションの方式を決める。
	 * @param type
	 */
	public void setAnimationType(PageView$AnimationType type)
	{
		// Null is rejected; the slide duration is updated to match the new type.
		if( type == null )
			throw new NullPointerException();
		this.animationType = type;
		updateSlideDuration();
	}
	
	public void setBadContentListener(PageView$BadContentListener listener)
	{
		badContentListener = listener;
	}
	
	public void setContents(Book book)
	{
		setContents(book, null);
	}
	
	public void setContents(Book book, Serializable position)
	{
		// Zoom, curl and foreign thread are reset before the new book, or null, is handed over.
		onContentChanged(book != null);
		contentOperator.setContents(book, position);
	}
	
	public void setContentsPreviewID(String id)
	{
		contentOperator.setContentsPreviewID(id);
	}
	
	public void setDefaultColor(int color)
	{
		this.defaultColor = color;
	}
	
	public void setDrawListener(PageView$DrawListener listener)
	{
		drawListener = listener;
	}
	
	public void setForeignThread(CancellableThread thread)
	{
		// Any thread already stored is cancelled before the new one replaces it.
		cancelThread(contentOperator.getForeignThread());
		contentOperator.setForeignThread(thread);
	}
	
	public void setGestureDetector(GestureDetector detector)
	{
		this.gestureDetector = detector;
	}
	
	public void setGoNeighborPageScrollAction(ScrollAction action)
	{
		if( action == null )
			throw new NullPointerException();
		this.neighborScrollAction = action;
	}
	
	public void setGutterIsDrawn(boolean drawn)
	{
		contentOperator.setGutterIsDrawn(drawn);
	}
	
	public void setHighlightPaint(Paint paint)
	{
		this.highlightPaint = paint;
		// Repaints only when a highlight is pending and has a path.
		if( highlightPending && highlightPath != null )
			requestRedraw();
	}
	
	public void setHorizontalScrollIndicator(Drawable drawable)
	{
		// The old drawable is detached; expects a non-null drawable, which calls back into this
		// view so verifyDrawable accepts it.
		detachDrawable(scrollIndicator.getHorizontalIndicator());
		drawable.setCallback(this);
		scrollIndicator.setHorizontalIndicator(drawable);
	}
	
	public void setInterpageSpace(int space)
	{
		// Negative values are rejected; the space is passed to the placer's setAnimationDelay.
		if( space < 0 )
			throw new IllegalArgumentException();
		sheetPlacer.setAnimationDelay(space);
	}
	
	public void setInterpageSpaceColor(int color)
	{
		interpageSpacePaint.setColor(color);
	}
	
	public void setLoadingImage(Drawable drawable)
	{
		contentOperator.setLoadingImage(drawable);
	}
	
	public void setLoadingImageBackgroundColor(int color)
	{
		contentOperator.setLoadingImageBackgroundColor(color);
	}
	
	public void setLowResolutionModeListener(PageView$LowResolutionModeListener listener)
	{
		lowResolutionModeListener = listener;
	}
	
	public void setMaxClampedScale(float scale)
	{
		// Values below 1 or NaN become 1, e.g. 0.5 gives 1 and 6 stays 6; the new cap applies at
		// once.
		maxClampedScale = !(scale >= 1.0f) ? 1.0f : scale;
		applyScaleSettings();
	}
	
	@Deprecated
	public void setMaxZoomRate(float rate)
	{
		setMaxClampedScale(rate);
	}
	
	public void setOnPageChangedListener(PageView$OnPageChangedListener listener)
	{
		onPageChangedListener = listener;
	}
	
	public void setOutOfMemoryErrorHandler(OutOfMemoryErrorHandler errorHandler)
	{
		outOfMemoryErrorHandler = errorHandler;
	}
	
	public void setPageChangeFailureListener(PageView$PageChangeFailureListener listener)
	{
		pageChangeFailureListener = listener;
	}
	
	public void setPageSwitchThresholdRatio(float ratio)
	{
		// The ratio is passed to the placer as its fling factor.
		sheetPlacer.setFlingFactor(ratio);
	}
	
	public void setPinchEnabled(boolean enabled)
	{
		this.pinchEnabled = enabled;
	}
	
	public void setProgressDialogManager(ProgressDialogManager manager)
	{
		this.progressDialogManager = manager;
	}
	
	public void setScale(float scale)
	{
		setScale(scale, null);
	}
	
	public void setScale(float scale, PointF center)
	{
		// At or below 1 the content zoom is reset first. Then the placer scales around the point
		// or the centre, scrolling stops, and the operator gets the new scale and visible area.
		if( scale <= 1.0f )
		{
			resetContentScale();
		}
		if( center != null )
		{
			sheetPlacer.setScaleAt(scale, center);
		}
		else
		{
			sheetPlacer.setScaleAtCenter(scale);
		}
		sheetPlacer.stopScrolling();
		updateContentScale();
	}
	
	/**
	 * スケール変更リスナーを設定する。
	 */
	public void setScaleListener(PageView$ScaleListener listener)
	{
		this.scaleListener = listener;
	}
	
	public void setScalingFrameColor(int color)
	{
		scalingFramePaint.setColor(color);
	}
	
	public void setScrollAnimationEnabled(boolean enabled)
	{
		sheetPlacer.setScrollEnabled(enabled);
	}
	
	public void setSlideAnimationDuration(int duration)
	{
		this.slideAnimationDuration = duration;
		updateSlideDuration();
	}
	
	public void setVerticalScrollIndicator(Drawable drawable)
	{
		detachDrawable(scrollIndicator.getVerticalIndicator());
		drawable.setCallback(this);
		scrollIndicator.setVerticalIndicator(drawable);
	}
	
	@Deprecated
	public void setZoomDecrease()
	{
		// Steps by 1, e.g. 2.0 becomes 1.0, which also resets content zoom.
		setScale(sheetPlacer.getScale() - 1.0f);
	}
	
	@Deprecated
	public void setZoomIncrease()
	{
		setScale(sheetPlacer.getScale() + 1.0f);
	}
	
	@Deprecated
	public void setZoomReset()
	{
		setScale(1.0f);
	}
	
	@Deprecated
	public void setZoomScale(float scale)
	{
		setScale(scale);
	}
	
	@Deprecated
	public void setZoomX2(float x, float y)
	{
		// Doubles the current scale around the given point, e.g. 1.5 becomes 3.0.
		setScale(sheetPlacer.getScale() * 2.0f, new PointF(x, y));
	}
	
	// Overridden: SurfaceHolder.Callback //////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		// Integer.MIN_VALUE makes the next redraw treat the page as moved, so listeners hear about
		// it and layout is redone.
		pageNum = Integer.MIN_VALUE;
		
		// サイズ変更時には表示物がいったん無効になる
		onContentChanged(contentOperator.getBook()!=null);
		curlView.setSize(width, height);
		final Size2D imageSize = new Size2D(width, height);
		final Size2D contentSize = new Size2D(0, 0);
		contentOperator.setSize(imageSize);
		sheetPlacer.setViewportSize(imageSize);
		// Page content size is zero until the next layout sets it from the current sheet.
		sheetPlacer.setPageSize(contentSize);
		scrollIndicator.setViewSize(imageSize);
		scrollIndicator.setContentSize(contentSize);
		
		SurfaceHolder h = getHolder();
		// The surface is filled with defaultColor at once so old content does not show until the
		// next redraw.
		Canvas c = h.lockCanvas();
		if( c!=null )
		{
			c.drawColor(defaultColor);
			h.unlockCanvasAndPost(c);
		}
	}
	
	@Override
	public void surfaceCreated( SurfaceHolder holder )
	{
		contentOperator.surfaceCreated();
	}
	
	@Override
	public void surfaceDestroyed( SurfaceHolder holder )
	{
		// Stops the curl and resets the operator when the surface goes away.
		reset();
	}
	
	public final boolean isPinchEnabled()
	{
		return pinchEnabled;
	}
	
	public final boolean isBoundsEnabled()
	{
		return boundsEnabled;
	}
	
	public final float getScale()
	{
		return sheetPlacer.getScale();
	}
	
	@Override
	protected boolean verifyDrawable(Drawable who)
	{
		// Scroll indicators count as this view's drawables so their invalidation reaches this
		// view.
		boolean verified = false;
		if( who != null )
			verified = who.equals(scrollIndicator.getHorizontalIndicator()) || who.equals(scrollIndicator.getVerticalIndicator());
		return verified ? true : super.verifyDrawable(who);
	}
	
	public final void clearHighlight()
	{
		boolean pending = this.highlightPending;
		Path path = this.highlightPath;
		this.highlightPending = false;
		this.highlightPath = null;
		// Repaints only when a highlight was actually shown, that is pending with a path.
		if( pending && path != null )
			requestRedraw();
	}
	
	public final Paint getHighlightPaint()
	{
		return highlightPaint;
	}
	
	/**
	 * スケール変更リスナーを取得する。
	 * @return スケール変更リスナー
	 */
	public final PageView$ScaleListener getScaleListener()
	{
		return scaleListener;
	}
}
