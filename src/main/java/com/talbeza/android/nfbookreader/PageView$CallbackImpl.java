/*
 * Routes callbacks from the curl view, the content operator proxy and the sheet placer back into
 * one PageView; the view builds one instance and gives it to all three. Each event becomes a
 * PageView call: a page move, a redraw request, a scale update, or a call to an optional listener
 * that is skipped while that listener is null. It keeps no state of its own beyond the view
 * reference.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;

final class PageView$CallbackImpl
implements CurlView.Callback, ContentOperatorProxy.Callback, SheetPlacer.Callback
{
	final PageView pageView;
	
	PageView$CallbackImpl(PageView view)
	{
		pageView = view;
	}

	@Override
	public final Rect getPageRect(LogicalDirection side, int width, int height)
	{
		return pageView.contentOperator.getPageRect(side, width, height);
	}

	@Override
	public final void onFlipRejected()
	{
		pageView.notifyPageChangeFailure();
	}

	@Override
	public final void onPageJump( int pageNum )
	{
		pageView.jumpToPage(pageNum);
	}

	@Override
	public final void recycleBitmap( Bitmap bitmap )
	{
		pageView.contentOperator.recycleBitmap( bitmap );
	}

	@Override
	public final void onPageFlipped( PhysicalDirection pageDirection )
	{
		pageView.requestRedraw();
		pageView.movePhysical( pageDirection, false );
	}

	@Override
	public final void onSheetLoaded( RenderedSheet sheet )
	{
		// If the loaded sheet holds the current page, layout is marked stale so the next redraw
		// recomputes size and scale. The redraw and progress dismissal run when the current page
		// differs from the last drawn one or nothing is loading; e.g. pageNum 4 and current 5
		// redraws even mid-load.
		int currentPageNum = pageView.contentOperator.getCurrentPageNum();
		if( sheet.containsPageNo(currentPageNum) )
			PageView.markLayoutPending(pageView);
		if( currentPageNum != pageView.pageNum || !pageView.isLoading() )
		{
			pageView.requestRedraw();
			PageView.dismissProgressOnLoad(pageView);
		}
	}

	@Override
	public final void onAnimationEnd( boolean completed )
	{
		// An interrupted animation also closes the progress dialog; the layout hook runs in both
		// cases.
		if( !completed )
			pageView.dismissProgressDialog();
		pageView.onLayoutChanged();
	}

	@Override
	public final boolean canFlip(LogicalDirection direction)
	{
		// A null answer from the operator counts as "cannot flip".
		Boolean result = pageView.contentOperator.canFlip(direction);
		return result!=null && result.booleanValue();
	}

	@Override
	public final RenderedSheet getCurrentSheet()
	{
		return pageView.contentOperator.getCurrentSheet();
	}

	@Override
	public final void onPageChanged( LogicalDirection direction )
	{
		pageView.movePage( direction, false );
	}

	@Override
	public final void onScrollingChanged( boolean scrollingOrScaling )
	{
		// Any scroll or scale change cancels the curl and the highlight; only an active change
		// redraws and wakes the scroll bars.
		pageView.curlView.reset();
		pageView.clearHighlight();
		if( scrollingOrScaling )
		{
			pageView.requestRedraw();
			pageView.awakenScrollBars();
		}
	}

	@Override
	public final RenderedSheet getPreviousSheet()
	{
		return pageView.contentOperator.getBackwardSheet();
	}

	@Override
	public final RenderedSheet getNextSheet()
	{
		return pageView.contentOperator.getForwardSheet();
	}

	@Override
	public final Bitmap createBackBitmap()
	{
		// Zoom goes back to 1 before the back bitmap is built, so the curl uses the unscaled page.
		pageView.resetContentScale();
		return pageView.contentOperator.createBackBitmap();
	}

	@Override
	public final void onLowResolution()
	{
		if( pageView.lowResolutionModeListener != null )
			pageView.lowResolutionModeListener.onLowResolutionMode();
	}

	@Override
	public final void onOutOfMemory()
	{
		if( pageView.outOfMemoryErrorHandler != null )
			pageView.outOfMemoryErrorHandler.onOutOfMemory();
	}

	@Override
	public final void onReady()
	{
		pageView.onContentReady();
	}

	@Override
	public final void onContentFailure()
	{
		if( pageView.badContentListener != null )
			pageView.badContentListener.onBadContent();
	}

	@Override
	public final void onNothing() {}

	@Override
	public final void onContentError()
	{
		if( pageView.badContentListener != null )
			pageView.badContentListener.onBadContent();
	}

	@Override
	public final void onDraw()
	{
		if( pageView.drawListener != null )
			pageView.drawListener.onDrawEnd();
	}

	@Override
	public final void onRedraw()
	{
		pageView.requestRedraw();
	}

	@Override
	public final void onScrollRejected()
	{
		pageView.notifyPageChangeFailure();
	}

	@Override
	public final boolean canZoom()
	{
		return !pageView.curlView.isAnimating();
	}

	// ピンチが許可されていればドラッグ開始として扱う
	@Override
	public final boolean tryStartDrag()
	{
		boolean started;
		// Needs no curl animation running, pinch enabled, and bounds enabled by the current
		// sheet's scale setting; only then is the drag started and true returned.
		if( canZoom() && pageView.isPinchEnabled() && pageView.isBoundsEnabled() )
		{
			onDragStarted();
			started = true;
		}
		else
		{
			started = false;
		}
		return started;
	}

	@Override
	public final void onDragStarted()
	{
		pageView.curlView.reset();
		pageView.clearHighlight();
		PageView$ScaleListener l = pageView.getScaleListener();
		if( l != null )
			l.onScaleChanged();
	}

	@Override
	public final void onScaleStarted()
	{
		pageView.updateContentScale();
	}

	@Override
	public final boolean canScrollOnDrag()
	{
		// Drag scrolls the sheet only when a curl cannot take the gesture.
		return !pageView.canCurl();
	}

	@Override
	public final void onDragEnded()
	{
		pageView.updateContentScale();
	}

	@Override
	public final void onScaleEnded()
	{
		pageView.invalidate();
	}
}
