/*
 * Holds the zoom scale and the unscaled content size, and drives a SheetScrollAnimator with the
 * scaled size so that scrolling and flinging work on the zoomed sheet. Pinch and programmatic zoom
 * both go through scaleAround, which keeps a pivot fixed on screen by moving the animator's
 * offset. Fling, stopScrolling and endTouch first pull the scale back inside its resting bounds.
 * An inner adapter forwards animator events to the owner's Callback and converts page rects into
 * scaled sheet space on the way.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;

final class SheetScaleScroller {
	/** The current scale of the sheet. */
	private float scale = 1;
	/**
	 * minScale and maxScale bound the resting scale enforced by clampScale, while minOverscroll
	 * and maxOverscroll bound what a live pinch may reach, so a pinch can go past the resting
	 * range and be pulled back later.
	 */
	private float minScale = 1;
	private float maxScale = 4;

	private float minOverscroll = 0;
	private float maxOverscroll = Float.MAX_VALUE;

	/** Size of the content on the sheet. */
	private Size2D contentSize = new Size2D(0, 0);
	private final SheetScrollAnimator animator;

	final Callback callback;

	public interface Callback {
		void onScrollFinished();
		/**
		 * Called when a pinch zoom scroll ends.
		 */
		void onScaleEnded();
		/**
		 * Checks if a pinch zoom scroll is currently allowed or not.
		 * @return true if the zooming is allowed.
		 */
		boolean canScale();
		boolean canScrollTo(LogicalDirection pages);
		void onPageChanged(LogicalDirection pages);
		/**
		 * Called when an animation started or ended.
		 */
		void onAnimatingChanged(boolean scrolling);
		void onFlingStarted();
		void onFlingEnded();
		/**
		 * Returns the rect of the page in the given direction.
		 * @return null if there's no such page.
		 */
		RectF getPageRect(LogicalDirection index);
		void onScaleChanged();
	}

	private final class ScrollerCallback implements SheetScrollAnimator$Callback {
		@Override
		public boolean canSwitchSheet(LogicalDirection units) {
			return callback.canScrollTo(units);
		}

		@Override
		public void onScrolling() {
			callback.onFlingStarted();
		}

		@Override
		public RectF getPageRect(LogicalDirection index) {
			// The owner's page rects are unscaled, so they are scaled by the current zoom to match
			// the animator's scaled content.
			RectF rect = callback.getPageRect(index);
			if (rect != null) {
				GraphicsUtils.scaleRegion(rect, getScale());
			}
			return rect;
		}

		@Override
		public void onPositionChanged(boolean isScrolling) {
			callback.onAnimatingChanged(isScrolling);
		}

		@Override
		public void onScrollFinished() {
			callback.onFlingEnded();
		}

		@Override
		public void onSheetSwitched(LogicalDirection pages) {
			callback.onPageChanged(pages);
		}

		@Override
		public void onSheetSwitchBlocked(LogicalDirection numPages) {
			callback.onScaleChanged();
		}
	}

	public SheetScaleScroller(Context context, Callback callback) {
		if (callback == null) {
			throw new NullPointerException();
		}
		this.callback = callback;
		animator = new SheetScrollAnimator(context, new ScrollerCallback());
	}

	/**
	 * min is applied last, so if min exceeds max the result is min.
	 */
	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * The animator works in scaled pixels: content of 600x900 at scale 1.5 becomes 900x1350. This
	 * must run after any change to scale or contentSize.
	 */
	private void updateAnimatorSize() {
		float scale = this.scale;
		float width = contentSize.getWidth() * scale;
		float height = contentSize.getHeight() * scale;
		animator.setContentSize(new SizeF(width, height));
	}

	/** Brings the scale back within minScale and maxScale. */
	private void clampScale() {
		float oldscale = this.scale;
		float scale = clamp(oldscale, minScale, maxScale);
		if (scale == oldscale) {
			return;
		}
		// Snaps to the nearer bound about the viewport centre: a scale of 4.5 with a max of 4
		// becomes 4.
		setScaleAtCenter(scale);
	}

	public RectF getPageRect(Size2D baseRect, boolean scrolling) {
		SizeF mappedSize = baseRect.toSizeF();
		// When scrolling, the size is scaled to the current zoom; otherwise the animator gets it
		// unscaled.
		if (scrolling) {
			mappedSize = mappedSize.scale(scale);
		}
		return animator.getPrevSheetRect(mappedSize, scrolling);
	}

	public Size2D getViewportSize() {
		return animator.getViewSize();
	}

	public void setMaxScale(float maxScale) {
		// The negated range test also rejects NaN, because every comparison with NaN is false.
		if (!(1 <= maxScale && maxScale <= Float.MAX_VALUE)) {
			throw new IllegalArgumentException();
		}
		this.maxScale = maxScale;
	}

	public void scaleAround(float scale, PointF pivot) {
		if (!(0 <= scale && scale <= Float.MAX_VALUE)) {
			throw new IllegalArgumentException();
		}
		// Scale changes are ignored while the animator auto-scrolls, so a pinch during a fling
		// leaves the scale unchanged.
		if (animator.isAutoScrolling()) {
			return;
		}
		// The pivot is expressed in content pixels at the old scale. With offset x 100, pivot x
		// 200 and a zoom from 1 to 2, the new x is 300*2 - 200 = 400, so the same content point
		// stays under the pivot.
		float scalePointX = animator.getX() + pivot.x;
		float scalePointY = animator.getY() + pivot.y;
		float scaleChange = scale / this.scale;
		this.scale = scale;
		updateAnimatorSize();
		animator.setX(scalePointX * scaleChange - pivot.x);
		animator.setY(scalePointY * scaleChange - pivot.y);
		callback.onScrollFinished();
	}

	public int getDuration() {
		return animator.getDuration();
	}

	public void setScrollDuration(int duration) {
		animator.setDuration(duration);
	}

	public void scrollToPage(LogicalDirection units, boolean interpolate) {
		animator.jumpToEdge(units, interpolate);
	}

	public void setViewSize(Size2D size) {
		animator.setViewSize(size);
	}

	public void setScrollEnabled(boolean enabled) {
		animator.setAnimated(enabled);
	}

	/** Internal scroll function. Params should be mapped to this class' coordinate. */
	public boolean scrollBy(float dx, float dy) {
		return animator.scrollBy(dx, dy);
	}

	/**
	 * Map a point on the sheet to the content (unaffected by zoom) coordinate.
	 * This method returns false if the animator does not accept the point.
	 */
	public boolean mapPoint(PointF point) {
		if (!animator.contains(point)) {
			return false;
		}
		float scale = this.scale;
		// Divides out the zoom: at scale 2, sheet point (400, 300) becomes (200, 150). A rejected
		// point is left unchanged.
		point.x /= scale;
		point.y /= scale;
		return true;
	}

	public boolean performScroll(ScrollAction action, LogicalDirection direction) {
		return animator.scroll(action, direction);
	}

	public RectF getScaledRect(Size2D searchedBtimapSize, boolean interpolant) {
		SizeF mappedSize = searchedBtimapSize.toSizeF();
		if (interpolant) {
			mappedSize = mappedSize.scale(scale);
		}
		return animator.getNextSheetRect(mappedSize, interpolant);
	}

	public Size2D getContentSize() {
		return contentSize;
	}

	/**
	 * Sets the lower bound of the pinch zoom scale.
	 * @param minScale The minimum scale value, from 0 to 1.
	 */
	public void setMinOverscroll(float minScale) {
		// The negated test rejects NaN as well as values outside 0..1.
		if (!(0 <= minScale && minScale <= 1)) {
			throw new IllegalArgumentException();
		}
		minOverscroll = minScale;
	}

	/** Pinch-zoom gesture. */
	public void zoomAround(float scale, PointF pivot) {
		// Clamped to the pinch limits rather than minScale/maxScale: at scale 3, a factor of 1.5
		// with maxOverscroll 4 gives 4.5, which becomes 4.
		scale = clamp(getScale() * scale, minOverscroll, maxOverscroll);
		scaleAround(scale, pivot);
	}

	public void setAnimationDelay(int ms) {
		animator.setGap(ms);
	}

	public void setContentSize(Size2D contentSize) {
		// An equal size skips the animator update.
		if (!contentSize.isSameSize(this.contentSize)) {
			this.contentSize = contentSize;
			updateAnimatorSize();
		}
	}

	public boolean flingBy(float dx, float dy) {
		// The scale is pulled back inside its bounds before the fling starts.
		clampScale();
		return animator.fling(dx, dy);
	}

	public void setMaxOverscroll(float maxScale) {
		// Only a lower bound is checked; NaN fails the test and is rejected.
		if (!(1 <= maxScale)) {
			throw new IllegalArgumentException();
		}
		maxOverscroll = maxScale;
	}

	public boolean isAnimating() {
		return animator.isAutoScrolling();
	}

	public void resetMinScale() {
		minScale = 1;
	}

	public void setScaleAtCenter(float scale) {
		Size2D size = animator.getViewSize();
		// The pivot is the viewport centre, for example (540, 960) on a 1080x1920 view.
		float centerX = size.getWidth() * 0.5f;
		float centerY = size.getHeight() * 0.5f;
		scaleAround(scale, new PointF(centerX, centerY));
	}

	public float getScale() {
		return scale;
	}

	public void setFlingFactor(float value) {
		animator.setEdgeRatio(value);
	}

	public int getScrollState() {
		// Reports 1 when the animator says it can scroll, otherwise 0.
		return animator.isScrollable() ? 1 : 0;
	}

	public boolean isScrollAnimating() {
		return animator.isAutoScrolling();
	}

	public void stopAnimation() {
		animator.computeScroll();
	}

	public void abortScroll() {
		animator.stop();
	}

	public int getScrollMinX() {
		return animator.getContentWidth();
	}

	public int getScrollMaxX() {
		return animator.getRoundedX();
	}

	public int getScrollMinY() {
		return animator.getViewWidth();
	}

	public int getScrollMaxY() {
		return animator.getContentHeight();
	}

	public int getScrollStartX() {
		return animator.getRoundedY();
	}

	public int getScrollStartY() {
		return animator.getViewHeight();
	}

	public RectF getScrolledRect() {
		return animator.getContentRect();
	}

	public RectF getPageBounds() {
		return animator.getLeftGapRect();
	}

	public RectF getPageBoundsDest() {
		return animator.getRightGapRect();
	}

	public void stopScrolling() {
		clampScale();
		animator.finish();
	}

	public boolean onDown() {
		return animator.stop();
	}

	public void endTouch() {
		clampScale();
		animator.release();
	}

	public boolean onScaleBegin() {
		float scale = this.scale;
		return callback.canScale();
	}

	public void onScaleEnd() {
		float scale = this.scale;
		callback.onScaleEnded();
	}
}
