/*
 * Turns view-space touch input and draw requests into calls on a SheetScaleScroller, which works
 * in its own sheet coordinates. updateTransform builds a matrix that maps sheet space to view
 * space. Its inverse carries each touch point, scroll distance and fling velocity into sheet space
 * before the scroller sees it. applyToDrawer goes the other way, mapping scroller rectangles
 * through the matrix for the Drawer. Direction, page size and viewport size are shared state: each
 * setter rebuilds the transform and pushes the possibly transposed sizes to the scroller, so
 * gestures are mapped correctly only after these have been set.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;

/**
 * Front APIs for the sheet interaction.
 * Touch gestures on the view are mapped to the sheet coordinate and passed to a SheetScaleScroller.
 * For a vertical page progression direction the coordinates are transposed,
 * and for right-to-left they are mirrored horizontally.
 */
public final class SheetPlacer {
	/** Swaps x and y. */
	static private final Matrix transposeMatrix;
	static {
		// Row-major 3x3 values: the first row puts y into the new x and the second puts x into the
		// new y, so (3, 7) maps to (7, 3), and the matrix is its own inverse.
		float[] matrixSource = {
				0, 1, 0,
				1, 0, 0,
				0, 0, 1,
		};
		Matrix tmp = new Matrix();
		tmp.setValues(matrixSource);
		transposeMatrix = tmp;
	}

	/**
	 * Sheet-to-view transform, which is identity, transpose, horizontal mirror or both; only
	 * updateTransform rebuilds it.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * View-to-sheet transform, kept as the inverse of matrix; the gesture listener and mapToSheet
	 * read it.
	 */
	final Matrix inverseMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;
	final SheetScaleScroller scroller;

	final Callback callback;

	/**
	 * These defaults match the identity matrices the fields start with, so no rebuild is needed
	 * until a setter changes them.
	 */
	PageProgressionDirection progressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
	/**
	 * Sizes stay in the owner's orientation; updateTransform transposes local copies for vertical
	 * directions and leaves these fields untouched.
	 */
	private Size2D pageSize = new Size2D(0, 0);
	private Size2D viewportSize = new Size2D(0, 0);

	/**
	 * The callback from the SheetPlacer
	 */
	public interface Callback {
		public void onDragStarted();
		public void onDragEnded();
		public void onScaleStarted();
		public void onScaleEnded();
		/**
		 * Checked when a pinch gesture begins.
		 */
		public boolean tryStartDrag();
		public boolean canFlip(LogicalDirection direction);
		public void onPageChanged(LogicalDirection direction);
		/**
		 * @param scrolling If an animation is running or not.
		 */
		public void onScrollingChanged(boolean scrolling);
		public void onScrollRejected();
		/**
		 * Checks if a pinch zoom is currently allowed or not.
		 * @return true if the zooming is allowed.
		 */
		public boolean canZoom();
		/**
		 * Checks if a drag scroll is currently allowed or not.
		 */
		public boolean canScrollOnDrag();
		/**
		 * Returns the rect of the page in the given direction around the specified center coordinate,
		 * or null if there is none.
		 */
		public Rect getPageRect(LogicalDirection direction, int x, int y);
	}

	/**
	 * Any direction that is not horizontal counts as vertical, and the whole sheet is then handled
	 * with x and y swapped.
	 */
	private static boolean isFlipped(PageProgressionDirection direction) {
		return !direction.isHorizontal();
	}

	/**
	 * Only RIGHT_TO_LEFT mirrors; any constant not listed in the switch reaches the
	 * AssertionError.
	 */
	private static boolean isRightToLeft(PageProgressionDirection direction) {
		switch (direction) {
			case LEFT_TO_RIGHT:
			case TOP_TO_BOTTOM:
				return false;
			case RIGHT_TO_LEFT:
				return true;
		}
		throw new AssertionError();
	}

	/**
	 * One listener serves both detectors, so drags and flings from GestureDetector and pinches
	 * from ScaleGestureDetector all reach the same scroller.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener
			implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			mapEventToSheet(e);
			// Its result becomes the return value of onTouchEvent for ACTION_DOWN, because the
			// fallback switch there handles no down action.
			return scroller.onDown();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mapEventToSheet(e2);
			// Velocity is a vector, so mapVectors applies only the linear part of the inverse: a
			// transpose swaps the components and a mirror negates x, with no translation. For
			// right-to-left, a fling of (800, 0) px/s becomes (-800, 0) on the sheet.
			float[] velocity = {velocityX, velocityY};
			inverseMatrix.mapVectors(velocity);
			return scroller.flingBy(velocity[0], velocity[1]);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is the change since the previous onScale call, which is why zoomAround
			// multiplies it onto the current scale.
			float scale = detector.getScaleFactor();
			PointF focus = new PointF(detector.getFocusX(), detector.getFocusY());
			// Returning true while zoom is blocked marks the factor as consumed, so the detector
			// does not keep accumulating it and no stored-up jump is applied once zooming is
			// allowed again.
			if (!callback.canZoom()) {
				return true;
			}
			mapToSheet(focus);
			scroller.zoomAround(scale, focus);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return scroller.onScaleBegin();
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			scroller.onScaleEnd();
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!callback.canScrollOnDrag()) {
				// Returning false when drags are blocked sends this event on to the fallback
				// switch in onTouchEvent.
				return false;
			}
			mapEventToSheet(e2);
			// distanceX/Y is the previous position minus the current one, so a finger moving 10 px
			// left gives +10; it is mapped into sheet axes the same way as fling velocity.
			float[] distance = {distanceX, distanceY};
			inverseMatrix.mapVectors(distance);
			return scroller.scrollBy(distance[0], distance[1]);
		}
	}

	/**
	 * The scroller is created before the listener that drives it; the transform stays identity
	 * until a size or direction setter runs.
	 */
	public SheetPlacer(Context context, Callback callback) {
		if (callback == null) {
			throw new NullPointerException();
		}
		this.callback = callback;
		this.scroller = new SheetScaleScroller(context, new ScaleScrollerCallback());

		GestureListener listener = new GestureListener();
		this.gestureDetector = new GestureDetector(context, listener);
		// With long press off, a finger that rests before moving is still reported as a scroll
		// instead of ending scroll reporting at a long press.
		this.gestureDetector.setIsLongpressEnabled(false);
		this.scaleGestureDetector = new ScaleGestureDetector(context, listener);
	}

	/**
	 * Returns a new point and leaves the event unchanged.
	 */
	private PointF mapEventToSheet(MotionEvent e) {
		PointF point = new PointF(e.getX(), e.getY());
		mapToSheet(point);
		return point;
	}

	/**
	 * Maps in place through inverseMatrix, overwriting the caller's point with sheet coordinates.
	 */
	private void mapToSheet(PointF point) {
		float[] coord = {point.x, point.y};
		inverseMatrix.mapPoints(coord);
		point.set(coord[0], coord[1]);
	}

	/**
	 * Adapts scroller events to the owner's Callback, with each method forwarding to a single
	 * callback method.
	 */
	private final class ScaleScrollerCallback implements SheetScaleScroller.Callback {
		@Override
		public void onScaleChanged() {
			callback.onScrollRejected();
		}

		@Override
		public void onAnimatingChanged(boolean isScrolling) {
			callback.onScrollingChanged(isScrolling);
		}

		@Override
		public boolean canScrollTo(LogicalDirection direction) {
			return callback.canFlip(direction);
		}

		@Override
		public RectF getPageRect(LogicalDirection direction) {
			// The centre of the visible rect is the probe point the owner uses to find the
			// neighbour page; the answer comes back in page orientation and is converted to sheet
			// axes below.
			RectF rect = getVisibleRect();
			int x = Math.round(rect.centerX());
			int y = Math.round(rect.centerY());
			Rect rawPageRect = callback.getPageRect(direction, x, y);
			// The callback returns null when there is no page in that direction.
			if (rawPageRect == null) {
				return null;
			}
			RectF pageRect = new RectF(rawPageRect);
			// The transpose comes first because the mirror below uses the content width, which is
			// measured along the swapped axis.
			if (isFlipped(progressionDirection)) {
				GraphicsUtils.transposeRect(pageRect);
			}
			if (isRightToLeft(progressionDirection)) {
				// Mirrors around the content width: with a width of 1000, a page spanning 100..300
				// becomes 700..900. The old left is saved first because the new right is computed
				// from it.
				int width = scroller.getContentSize().getWidth();
				float left = pageRect.left;
				pageRect.left = width - pageRect.right;
				pageRect.right = width - left;
			}
			return pageRect;
		}

		@Override
		public boolean canScale() {
			return callback.tryStartDrag();
		}

		@Override
		public void onScrollFinished() {
			callback.onDragStarted();
		}

		@Override
		public void onPageChanged(LogicalDirection direction) {
			callback.onPageChanged(direction);
		}

		@Override
		public void onScaleEnded() {
			callback.onDragEnded();
		}

		@Override
		public void onFlingStarted() {
			callback.onScaleStarted();
		}

		@Override
		public void onFlingEnded() {
			callback.onScaleEnded();
		}
	}

	// Rebuilds the view-to-sheet transform from the progression direction and the sizes.
	private void updateTransform() {
		// Works on local copies so the fields keep the owner's orientation for the setters'
		// same-size checks.
		Size2D pageSize = this.pageSize;
		Size2D viewport = this.viewportSize;
		if (isFlipped(progressionDirection)) {
			pageSize = GraphicsUtils.transposeSize(pageSize);
			viewport = GraphicsUtils.transposeSize(viewport);
		}
		// The view size is pushed before the mirror centre is read back from the scroller, so the
		// centre uses the new viewport width.
		scroller.setViewSize(viewport);
		scroller.setContentSize(pageSize);
		if (isFlipped(progressionDirection)) {
			matrix.set(transposeMatrix);
		} else {
			matrix.reset();
		}
		if (isRightToLeft(progressionDirection)) {
			// Mirror horizontally around the viewport center.
			float center = scroller.getViewportSize().getWidth() * 0.5f;
			// A scale of -1 about pivot x = center maps x to 2*center - x: with a 1080 px viewport
			// width, x = 100 goes to 980.
			matrix.preScale(-1, 1, center, 0);
		}
		// The inverse maps view coordinates to the sheet coordinate.
		matrix.invert(inverseMatrix);
		inverseMatrix.postTranslate(1, 0);
		inverseMatrix.postTranslate(-1, 0);
	}

	private int getScrollPosition() {
		int position = scroller.getScrollMaxX();
		if (isRightToLeft(progressionDirection)) {
			position = scroller.getScrollMinX() - scroller.getScrollMinY() - position;
		}
		return position;
	}

	/** Get the page progression direction of this view. */
	public PageProgressionDirection getProgressionDirection() {
		return progressionDirection;
	}

	public void setMaxScale(float maxScale) {
		scroller.setMaxScale(maxScale);
	}

	public void setScaleAt(float scale, PointF pivot) {
		PointF sheetPivot = new PointF(pivot.x, pivot.y);
		// The pivot arrives in view coordinates and is mapped to the sheet, where the scroller
		// keeps the content under it in place.
		mapToSheet(sheetPivot);
		scroller.scaleAround(scale, sheetPivot);
	}

	public int getDuration() {
		return scroller.getDuration();
	}

	public void setAnimationDuration(int duration) {
		scroller.setScrollDuration(duration);
	}

	public void scrollByDirection(LogicalDirection units, boolean right) {
		scroller.scrollToPage(units, right);
	}

	/** Set the direction to display the pages. */
	public void setProgressionDirection(PageProgressionDirection mode) {
		if (mode == null) {
			throw new NullPointerException();
		}
		// An unchanged direction returns early and skips the rebuild.
		if (mode == progressionDirection) {
			return;
		}
		progressionDirection = mode;
		updateTransform();
	}

	/** Changes the size of the page. */
	public void setPageSize(Size2D size) {
		if (size == null) {
			throw new NullPointerException();
		}
		// If isSameSize reports a match, the transform and scroller sizes are left as they are.
		if (size.isSameSize(pageSize)) {
			return;
		}
		pageSize = size;
		updateTransform();
	}

	public void applyToDrawer(Drawer drawer, boolean interpolation) {
		// Each scroller rect is in sheet space and is mapped through matrix into view space;
		// mapRect returns a bounding box, which is exact for a transpose or a mirror.
		RectF rect = scroller.getPageBounds();
		matrix.mapRect(rect);
		drawer.drawFrame(rect);
		rect = scroller.getPageBoundsDest();
		matrix.mapRect(rect);
		drawer.drawFrame(rect);

		// A neighbour sheet is drawn only when the drawer reports a size for it; a null size skips
		// it.
		Size2D pointerSize = drawer.getPreviousSheetSize();
		if (pointerSize != null) {
			// The drawer's size is in view orientation, so for vertical directions it is
			// transposed into sheet axes before the scroller places it.
			if (isFlipped(progressionDirection)) {
				pointerSize = GraphicsUtils.transposeSize(pointerSize);
			}
			rect = scroller.getPageRect(pointerSize, interpolation);
			matrix.mapRect(rect);
			drawer.drawPreviousSheet(rect);
		}
		pointerSize = drawer.getNextSheetSize();
		if (pointerSize != null) {
			if (isFlipped(progressionDirection)) {
				pointerSize = GraphicsUtils.transposeSize(pointerSize);
			}
			rect = scroller.getScaledRect(pointerSize, interpolation);
			matrix.mapRect(rect);
			drawer.drawNextSheet(rect);
		}

		Size2D contentSize = drawer.getCurrentSize();
		if (contentSize != null) {
			rect = scroller.getScrolledRect();
			matrix.mapRect(rect);
			// Stretches the content to the scrolled rect.
			Matrix matrix = new Matrix();
			matrix.setRectToRect(contentSize.toRectF(), rect, Matrix.ScaleToFit.FILL);
			drawer.draw(matrix);
		}
		// Exact float comparison, so any scale other than exactly 1, however close, draws the page
		// bounds.
		if (scroller.getScale() != 1) {
			drawer.drawBounds(pageSize.toRect());
		}
	}

	public void setScrollEnabled(boolean enabled) {
		scroller.setScrollEnabled(enabled);
	}

	/**
	 * Map a point on the view-coordinate to the book-content (unaffected by zoom) coordinate.
	 * This method returns false if the scroller does not accept the point.
	 */
	public boolean mapToContent(PointF point) {
		// The point goes from view to sheet to unscaled sheet to content, undoing the layout steps
		// in reverse order: the mirror first, then the transpose.
		mapToSheet(point);
		if (!scroller.mapPoint(point)) {
			return false;
		}
		if (isRightToLeft(progressionDirection)) {
			// With a content width of 1000, sheet x 250 becomes content x 750.
			point.x = scroller.getContentSize().getWidth() - point.x;
		}
		if (isFlipped(progressionDirection)) {
			GraphicsUtils.transposePoint(point);
		}
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees each event first, so its pinch state is current before
		// GestureDetector runs its scroll and fling callbacks.
		scaleGestureDetector.onTouchEvent(event);
		boolean result = gestureDetector.onTouchEvent(event);
		if (result) {
			return result;
		}

		// Reached only when GestureDetector did not consume the event. A lifted finger starts a
		// zero-velocity fling so the scroller can settle, and a cancel ends the touch without a
		// fling.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mapEventToSheet(event);
				result = scroller.flingBy(0, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				scroller.endTouch();
				break;
		}
		return result;
	}

	public boolean performScroll(ScrollAction action, LogicalDirection direction) {
		return scroller.performScroll(action, direction);
	}

	public void setMinScale(float scale) {
		scroller.setMinOverscroll(scale);
	}

	public void setAnimationDelay(int ms) {
		scroller.setAnimationDelay(ms);
	}

	public void setViewportSize(Size2D size) {
		if (size == null) {
			throw new NullPointerException();
		}
		// Same early return as setPageSize; only a changed size rebuilds the transform.
		if (size.isSameSize(viewportSize)) {
			return;
		}
		viewportSize = size;
		updateTransform();
	}

	public boolean isAnimating() {
		return scroller.isAnimating();
	}

	public void resetMinScale() {
		scroller.resetMinScale();
	}

	public void setScrollLimit(float limit) {
		scroller.setMaxOverscroll(limit);
	}

	public float getScale() {
		return scroller.getScale();
	}

	public void setScaleAtCenter(float scale) {
		scroller.setScaleAtCenter(scale);
	}

	public int getScrollState() {
		return scroller.getScrollState();
	}

	public void setFlingFactor(float value) {
		scroller.setFlingFactor(value);
	}

	public boolean isAnimationRunning() {
		return scroller.isScrollAnimating();
	}

	public void stopAnimation() {
		scroller.stopAnimation();
	}

	public void abortScroll() {
		scroller.abortScroll();
	}

	public int getScrollMinX() {
		if (isFlipped(progressionDirection)) {
			return scroller.getScrollMaxY();
		} else {
			return scroller.getScrollMinX();
		}
	}

	public int getScrollMaxX() {
		if (isFlipped(progressionDirection)) {
			return scroller.getScrollStartX();
		} else {
			return getScrollPosition();
		}
	}

	public int getScrollMinY() {
		if (isFlipped(progressionDirection)) {
			return scroller.getScrollStartY();
		} else {
			return scroller.getScrollMinY();
		}
	}

	public int getScrollMaxY() {
		if (isFlipped(progressionDirection)) {
			return scroller.getScrollMinX();
		} else {
			return scroller.getScrollMaxY();
		}
	}

	public int getScrollStartX() {
		if (isFlipped(progressionDirection)) {
			return getScrollPosition();
		} else {
			return scroller.getScrollStartX();
		}
	}

	public int getScrollStartY() {
		if (isFlipped(progressionDirection)) {
			return scroller.getScrollMinY();
		} else {
			return scroller.getScrollStartY();
		}
	}

	/** Returns the visible rectangle of the page, derived from the scrolled rect and the page size. */
	public RectF getVisibleRect() {
		// The scrolled rect is mapped to view space and then replaced by a page-sized rect whose
		// origin is the negated offset: a content rect at (-200, -50) gives a visible rect from
		// (200, 50) to (200 + width, 50 + height).
		RectF visibleRect = scroller.getScrolledRect();
		matrix.mapRect(visibleRect);
		Size2D screenSize = pageSize;
		float left = visibleRect.left;
		float top = visibleRect.top;
		// The left and top coordinates are negated.
		visibleRect.left = -left;
		visibleRect.top = -top;
		visibleRect.right = visibleRect.left + screenSize.getWidth();
		visibleRect.bottom = visibleRect.top + screenSize.getHeight();
		return visibleRect;
	}

	public void stopScrolling() {
		scroller.stopScrolling();
	}
}
