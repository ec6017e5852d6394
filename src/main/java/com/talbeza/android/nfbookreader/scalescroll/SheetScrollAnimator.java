/*
 * Wraps a SheetScroller and keeps a float copy of its scroll offset. The drawing helpers use this
 * copy to place the current sheet, the neighbouring sheets and the gaps between them in view
 * coordinates. Scroller events come back through a ScrollerCallback, which refreshes the copy and
 * relays them to this class's Callback. Turning animation off makes the scroller run with zero
 * duration, while the chosen duration is kept. When animation is off, the copy stops following the
 * scroller between stop() and release() or fling().
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

final class SheetScrollAnimator {

    /**
     * Package-visible so that ScrollerCallback can forward events to it.
     */
    final SheetScrollAnimator$Callback callback;
    private final SheetScroller scroller;

    private float offsetX;
    private float offsetY;

    private boolean animated;
    /**
     * Set by stop() and cleared by fling() or release(). It only has an effect when animation is
     * off.
     */
    private boolean scrolling;
    /**
     * The duration chosen by the caller. It is kept while animation is off, so turning animation
     * back on restores it.
     */
    private int duration;

    public SheetScrollAnimator(Context context, SheetScrollAnimator$Callback callback) {
        animated = true;
        scrolling = false;
        if (callback == null) {
            throw new NullPointerException();
        }
        this.callback = callback;

        scroller = new SheetScroller(context, new SheetScrollAnimator$ScrollerCallback(this, (byte) 0));
        // Starts from the scroller's default duration.
        duration = scroller.getDuration();
    }

    private void applyDuration() {
        // Example: with animated false the scroller gets 0, but the stored duration is left
        // untouched.
        int effectiveDuration = animated ? duration : 0;
        scroller.setDuration(effectiveDuration);
    }

    boolean updatePosition() {
        boolean changed = false;

        // With animation off and scrolling set, the scroller's moves are not copied, so the
        // offsets stay where they were at stop() until fling() or release().
        boolean reflectScrollerPosition = animated || !scrolling;
        if (reflectScrollerPosition) {
            float oldX = offsetX;
            float oldY = offsetY;

            offsetX = scroller.getCurrentX();
            offsetY = scroller.getCurrentY();

            changed = oldX != offsetX || oldY != offsetY;
        }

        return changed;
    }

    private void notifyPositionChanged() {
        // Clearing the flag first lets updatePosition copy the scroller position even with
        // animation off.
        scrolling = false;

        boolean changed = updatePosition();
        if (changed) {
            callback.onPositionChanged(true);
        }
    }

    public final RectF getPrevSheetRect(SizeF contentSize,
                                        boolean fillViewHeight) {
        RectF rect = contentSize.toRectF();
        // Example: width 600, gap 20 and offsetX 100 give left -720 and right -120, so the
        // previous sheet ends one gap left of the current one.
        rect.offset(-contentSize.getWidth() - scroller.getGap(), 0);
        // Without fillViewHeight the sheet ignores the vertical offset and stays aligned to the
        // view top.
        rect.offset(-offsetX, fillViewHeight ? -offsetY : 0);

        return rect;
    }

    public final Size2D getViewSize() {
        return scroller.getViewSize();
    }

    public final void setGap(float gap) {
        scroller.setGap(gap);
    }

    public final void setDuration(int duration) {
        this.duration = duration;
        applyDuration();
    }

    public final void jumpToEdge(LogicalDirection direction, boolean fillViewHeight) {
        scroller.jumpToEdge(direction, fillViewHeight);
    }

    public final void setViewSize(Size2D size) {
        scroller.setViewSize(size);
    }

    public final void setContentSize(SizeF size) {
        scroller.setContentSize(size);
    }

    public final void setAnimated(boolean flag) {
        animated = flag;
        scroller.setAnimated(flag);
        applyDuration();
    }

    public final boolean scrollBy(float dx, float dy) {
        return scroller.scrollBy(dx, dy);
    }

    public final boolean contains(PointF point) {
        // Converts the view point to content coordinates in place, so the caller's point is
        // modified. The bounds test includes the edges.
        point.offset(offsetX, offsetY);

        SizeF contentSize = scroller.getContentSize();
        return 0 <= point.x && point.x <= contentSize.getWidth()
                && 0 <= point.y && point.y <= contentSize.getHeight();
    }

    public final boolean scroll(ScrollAction action, LogicalDirection direction) {
        return scroller.scroll(action, direction);
    }

    public final RectF getNextSheetRect(SizeF contentSize,
                                        boolean fillViewHeight) {
        RectF rect = contentSize.toRectF();
        // Placement uses the current sheet's width from the scroller; the argument only sets the
        // next sheet's size.
        rect.offset(scroller.getContentSize().getWidth() + scroller.getGap(), 0);
        rect.offset(-offsetX, fillViewHeight ? -offsetY : 0);

        return rect;
    }

    public final void setEdgeRatio(float ratio) {
        scroller.setEdgeRatio(ratio);
    }

    public final boolean isScrollable() {
        return scroller.isScrollable();
    }

    public final boolean fling(float vx, float vy) {
        // Syncs and reports the offsets before the scroller decides whether to switch sheets, snap
        // or fling.
        notifyPositionChanged();
        return scroller.fling(vx, vy);
    }

    public final int getDuration() {
        return duration;
    }

    public final void setX(float x) {
        scroller.setCurrentX(x);
    }

    public final void setY(float y) {
        scroller.setCurrentY(y);
    }

    public final boolean isAutoScrolling() {
        return scroller.isAutoScrolling();
    }

    /**
     * Advances any running scroller animation one step, which may fire position, scrolling or
     * finish events.
     */
    public final void computeScroll() {
        scroller.update();
    }

    public final void finish() {
        scroller.finish();
    }

    public final int getContentWidth() {
        return Math.round(scroller.getContentSize().getWidth());
    }

    public final int getRoundedX() {
        return Math.round(offsetX);
    }

    public final int getViewWidth() {
        return Math.round(scroller.getViewSize().getWidth());
    }

    public final int getContentHeight() {
        return Math.round(scroller.getContentSize().getHeight());
    }

    public final int getRoundedY() {
        return Math.round(offsetY);
    }

    public final int getViewHeight() {
        return Math.round(scroller.getViewSize().getHeight());
    }

    public final float getX() {
        return offsetX;
    }

    public final float getY() {
        return offsetY;
    }

    public final RectF getContentRect() {
        RectF rect = scroller.getContentSize().toRectF();
        rect.offset(-offsetX, -offsetY);

        return rect;
    }

    public final RectF getLeftGapRect() {
        float gap = scroller.getGap();

        // 縦方向には十分に大きな範囲をとる
        RectF rect = new RectF(-gap, -65536.0F, 0, 65536.0F);
        // Places the gap strip directly left of the content origin, shifted by the scroll offset
        // into view coordinates.
        rect.offset(-offsetX, -offsetY);

        return rect;
    }

    public final RectF getRightGapRect() {
        float gap = scroller.getGap();

        // 縦方向には十分に大きな範囲をとる
        RectF rect = new RectF(0, -65536.0F, gap, 65536.0F);
        // Moves the strip so that it starts at the content's right edge.
        rect.offset(scroller.getContentSize().getWidth(), 0);
        rect.offset(-offsetX, -offsetY);

        return rect;
    }

    public final void clamp() {
        scroller.clampToBounds();
    }

    public final boolean stop() {
        // When animation is off, the offsets stop following the scroller from here until fling()
        // or release().
        scrolling = true;
        return scroller.stopScrolling();
    }

    public final void release() {
        // The offsets are synced and reported before the scroller snaps back, so the snap's own
        // position events see scrolling already cleared.
        notifyPositionChanged();
        scroller.release();
    }
}
