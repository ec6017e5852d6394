/*
 * A list view whose rows can be dragged by a handle and dropped at a new position. A press inside
 * a row's ddlist_row_handle, caught in onInterceptTouchEvent, turns that row into a bitmap shown
 * in a floating window. onTouchEvent then moves the window with the finger, resizes rows to open a
 * gap at the target and scrolls near the edges. On release or cancel it removes the image,
 * converts both positions to header-free indices, calls the DropListener and restores every row's
 * height. Dragging can start only while a drag or drop listener is set.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.util.ImageViewUtil;

public class DDListView extends BookBaseView {
	private final static String LOG_TAG = "DDListView";

	/**
	 * Adapter position the dragged row would drop at. It is reduced by headerCount when the drag
	 * ends.
	 */
	private int currentPosition;

	private DDListView$DragListener dragListener;

	private ImageView dragImageView;

	private Bitmap dragBitmap;

	private WindowManager windowManager;

	private WindowManager.LayoutParams dragLayoutParams;
	private DDListView$DropListener dropListener;

	/**
	 * Finger distance from the top of the pressed row, used to keep the floating image in place
	 * relative to the finger.
	 */
	private int touchOffsetY;
	private int originalPosition;
	/**
	 * Difference between raw screen Y and list Y, used to place the floating window in screen
	 * coordinates.
	 */
	private int screenOffsetY;
	private int listHeight;
	/**
	 * Y limits within the list; dragging beyond them scrolls. They start widened around the press
	 * point.
	 */
	private int bottomScrollZone;
	private int topScrollZone;
	private int headerCount;
	private int footerCount;
	private int itemHeight;
	private int halfItemHeight;
	private int scrollMargin;
	/**
	 * Height of the gap opened at the drop target. It is reset to 7/5 of the row height when a
	 * drag starts.
	 */
	private int gapHeight;

	/**
	 * Reused for hit tests so that touch handling does not allocate.
	 */
	private final Rect hitRect = new Rect();

	public DDListView(Context context) {
		super(context);
		initDimensions();
	}

	public DDListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions();
	}

	public DDListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDimensions();
	}

	/**
	 * Returns the adapter position of the visible child that contains (x, y), scanning from the
	 * bottom child, or -1 if none does. For y above the list it retries one row lower and returns
	 * the position before that row. Example: itemHeight 100, y = -30 probes y = 70; if that hits
	 * position 5, it returns 4.
	 */
	private int findPositionAt(int x, int y) {
		if(y < 0) {
			int s = findPositionAt(x, y + itemHeight);
			if(s > 0)
				return s - 1;
		}
		Rect rect = hitRect;
		int i = getChildCount(); i--;
		while (i >= 0) {
			getChildAt(i).getHitRect(rect);
			if (rect.contains(x, y))
				return i + getFirstVisiblePosition();
			i--;
		}
		return -1;
	}

	/**
	 * Default row and gap heights. onInterceptTouchEvent replaces them with measured values at
	 * each drag start.
	 */
	private void initDimensions() {
		Resources resources = getResources();
		itemHeight = resources.getDimensionPixelSize(R.dimen.bookshelf_row_height);
		halfItemHeight = itemHeight / 2;
		gapHeight = resources.getDimensionPixelSize(R.dimen.ddlist_gap_height);
	}

	/**
	 * Skips whatever is already cleared, so it can run before every new drag and again at the end.
	 */
	private void stopDragging() {
		if (dragImageView != null) {
			WindowManager windowManager = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(dragImageView);
			dragImageView.setImageDrawable(null);
			dragImageView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		ImageViewUtil.releaseImages(this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Drag handling works only while a listener is registered; otherwise touches go to the
		// plain list.
		if (dragListener != null || dropListener != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int itemNumber = pointToPosition(x, y);
					// A press outside every row, or on position 0, starts no drag.
					if (itemNumber == AdapterView.INVALID_POSITION || itemNumber == 0)
						break;
					int position = itemNumber - getFirstVisiblePosition();
					ViewGroup viewGroup = (ViewGroup) getChildAt(position);
					if (viewGroup == null) {
						Log.w(LOG_TAG,
								"(ViewGroup) getChildAt(" + String.valueOf(position) + ") is null");
						return false;
					}
					touchOffsetY = y - viewGroup.getTop();
					screenOffsetY = (int) ev.getRawY() - y;

					View dragHandle = viewGroup.findViewById(R.id.ddlist_row_handle);
					if (dragHandle != null && dragHandle.getVisibility() != View.GONE)
						dragHandle.getDrawingRect(hitRect);
					else
						return false;

					// Compares the press x with the handle's getLeft and getRight. A press outside
					// that range starts no drag.
					if (dragHandle.getLeft() >= x || x >= dragHandle.getRight()) {
						stopDragging();
						break;
					}
					viewGroup.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(viewGroup.getDrawingCache());
					// Row and gap heights are taken from the pressed row. A 100 px row opens a 140
					// px gap.
					itemHeight = viewGroup.getHeight();
					halfItemHeight = (itemHeight / 2);
					gapHeight = 7 * itemHeight / 5;
					headerCount = getHeaderViewsCount();
					footerCount = getFooterViewsCount();
					// Removes any earlier floating image before a new one is added.
					stopDragging();

					dragLayoutParams = new WindowManager.LayoutParams();
					dragLayoutParams.gravity = Gravity.TOP;
					dragLayoutParams.x = 0;
					dragLayoutParams.y = y - touchOffsetY + screenOffsetY;
					dragLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					dragLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					// The floating window takes neither touches nor focus.
					dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
					dragLayoutParams.format = PixelFormat.TRANSLUCENT;
					dragLayoutParams.windowAnimations = 0;
					Context context = getContext();
					ImageView imageView = new ImageView(context);
					imageView.setBackgroundColor(context.getResources().getColor(
							R.color.ddlist_background_color));
					imageView.setImageBitmap(bitmap);
					dragBitmap = bitmap;
					windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(imageView, dragLayoutParams);
					dragImageView = imageView;
					currentPosition = itemNumber;
					originalPosition = currentPosition;
					listHeight = getHeight();

					// Example: a press at y = 100 in a 900 px list gives a topScrollZone of at
					// most 100 instead of 300, so the list does not scroll up until the finger
					// moves above the press point.
					int margin = scrollMargin;
					topScrollZone = Math.min(y - margin, listHeight / 3);
					bottomScrollZone = Math.max(y + margin, (2 * listHeight) / 3);
					return false;

				default:
					break;
				case MotionEvent.ACTION_UP:
					Log.i("PUBLIS","onInterceptTouchEvent() ACTION_UP");
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Takes over touch handling only while a floating image exists, and consumes every such
		// event.
		if ((dragListener != null || dropListener != null) && dragImageView != null) {
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					int x = (int)ev.getX();
					int y = (int) ev.getY();
					dragLayoutParams.y = y - touchOffsetY + screenOffsetY;
					windowManager.updateViewLayout(dragImageView, dragLayoutParams);
					// The target is the row under the floating image's vertical centre. A hit at
					// or above originalPosition moves one down, and a centre above the list gives
					// 0. Example: original 5 with the centre over position 3 gives target 4.
					int pos = findPositionAt(0, y - touchOffsetY - halfItemHeight);
					if(pos >= 0) {
						if(pos <= originalPosition)
							pos++;
					} else
					if(y - touchOffsetY - halfItemHeight < 0)
						pos = 0;
					if(pos >= 0) {
						// Row layout is rebuilt only on a down event or when the target changes,
						// and dragListener hears each rebuild.
						if(action == MotionEvent.ACTION_DOWN || pos != currentPosition) {

							if(dragListener != null)
								dragListener.onDragMoved();

							currentPosition = pos;
							// Child that receives the gap. Past the original row, it is one
							// further on.
							int index = currentPosition - getFirstVisiblePosition();
							if(currentPosition > originalPosition)
								index++;
							int disabledIndex = originalPosition - getFirstVisiblePosition();
							View disabledView = getChildAt(disabledIndex);
							// Walks every visible non-header child. The original row is hidden
							// while it is the target and shrunk to 1 px otherwise. The gap row
							// gets gapHeight unless the target is the last item before the
							// footers. All other rows get itemHeight.
							for(int j = Math.max(0, headerCount - getFirstVisiblePosition()); ; j++) {
								View view = getChildAt(j);
								if (view == null)
									break;
								int height = itemHeight;
								int visibility = View.VISIBLE;
								if (view.equals(disabledView)) {
									if(currentPosition == originalPosition) {
										visibility = View.INVISIBLE;
									} else {
										height = 1;
										visibility = View.VISIBLE;
									}
								} else
								if(j == index && currentPosition < (getCount() - footerCount) - 1) {
									height = gapHeight;
									visibility = View.VISIBLE;
								}
								ViewGroup.LayoutParams params = view.getLayoutParams();
								params.height = height;
								view.setLayoutParams(params);
								view.setVisibility(visibility);
							}
						}
						// Once the finger leaves the press area, the zones fall back to the outer
						// thirds of the list.
						if(y >= listHeight / 3)
							topScrollZone = listHeight / 3;
						if(y <= (2 * listHeight) / 3)
							bottomScrollZone = (2 * listHeight) / 3;
						// Speed is 4 px per event inside a zone and 16 px in its outer half.
						// Example: listHeight 900 and bottom zone 600 give 4 at y = 700 and 16 at
						// y = 800, since the halfway mark is 750.
						int speed = 0;
						if(y > bottomScrollZone) {
							if(y > (listHeight + bottomScrollZone) / 2)
								speed = 16;
							else
								speed = 4;
						} else
						if(y < topScrollZone) {
							if(y < topScrollZone / 2)
								speed = -16;
							else
								speed = -4;
						}
						if(speed != 0) {
							// Keeps the child at mid-list as the anchor and moves its top by speed
							// pixels. If mid-list hits no row, it probes a point lower.
							int i = pointToPosition(0, listHeight / 2);
							if(i == AdapterView.INVALID_POSITION)
								i = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
							View view = getChildAt(i - getFirstVisiblePosition());
							if(view != null) {
								int infoTop = view.getTop();
								setSelectionFromTop(i, infoTop - speed);
							}
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Rect rect = hitRect;
					dragImageView.getDrawingRect(rect);
					stopDragging();
					// Both positions become header-free indices. A target equal to the item count
					// is pulled back to the last item, and a negative one is raised to 0. Example:
					// 3 headers, no footers and getCount 8 turn target 8 into 5 and then 4.
					originalPosition = originalPosition - headerCount;
					currentPosition = currentPosition - headerCount;
					if(currentPosition == getCount() - (headerCount + footerCount))
						currentPosition--;
					if(currentPosition < 0)
						currentPosition = 0;
					if(dropListener != null && currentPosition >= 0 && currentPosition < getCount())
						dropListener.onDrop(originalPosition, currentPosition);
					// Restores itemHeight and visibility on each visible child, from the first
					// non-header one on. The loop stops only when a child is still missing after a
					// fresh layout.
					View view = null;
					int index = Math.max(0, headerCount - getFirstVisiblePosition());
					while(true) {
						view = getChildAt(index);
						if(view == null) {
							// children may not be laid out yet; lay them out and retry once
							layoutChildren();
							view = getChildAt(index);
							if(view == null)
								break;
						}
						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.height = itemHeight;
						view.setLayoutParams(params);
						view.setVisibility(View.VISIBLE);
						index++;
					}
					break;
			}

		} else {

			return super.onTouchEvent(ev);
		}

		return true;
	}

	public void setDragListener(DDListView$DragListener listener) {
		dragListener = listener;
	}

	/**
	 * True from the start of a drag until its drop or cancel.
	 */
	final boolean isDragging() {
		return dragImageView != null;
	}

	public void setDropListener(DDListView$DropListener listener) {
		dropListener = listener;
	}

}
