/*
 * Tracks a float scroll position for a sheet of content inside a view, with bounds derived from
 * the two sizes. The position moves by drag (scrollBy), by fling, or by programmatic scrolls that
 * either keep the sheet or slide past a gap onto the next or previous sheet. Animated moves run on
 * a Scroller, and each step copies its position into currentX and currentY, where every real
 * change fires onPositionChanged. autoScrollType is non-null only while a scrollTo animation runs,
 * and while it is set, drags, flings and further programmatic scrolls are refused. When that
 * animation ends, onScrollFinished fires, followed by onSheetSwitched if it was a switch.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

final class SheetScroller {

    /**
     * Set by scrollTo and cleared when its animation finishes. Flings never set it, so they do not
     * count as auto scrolling.
     */
    private SheetScroller$AutoScrollType autoScrollType;
    private final DirectionLocker directionLocker;
    /**
     * The animation length passed to startScroll; 250 by default.
     */
    private int duration;

    private boolean animated;
    /**
     * Scroll bounds computed by updateBounds; each range always contains 0 and has min no greater
     * than max.
     */
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float currentX;
    private float currentY;
    /**
     * How far past the bounds, as a fraction of the view width, a fling with no horizontal
     * direction must be before it switches sheets.
     */
    private float edgeRatio;
    private float gap;
    private Size2D viewSize;
    private SizeF contentSize;
    private final Scroller scroller;
    private final SheetScroller$Callback callback;

    {
        this.autoScrollType = null;
        this.duration = 250;
        this.animated = true;
        this.viewSize = new Size2D(0, 0);
        this.contentSize = new SizeF(0, 0);
        this.minX = 0;
        this.maxX = 0;
        this.minY = 0;
        this.maxY = 0;
        this.currentX = 0;
        this.currentY = 0;
        this.edgeRatio = 0.5f;
        this.gap = 0;
    }

    public SheetScroller(Context context, SheetScroller$Callback callback) {
        super();
        if (callback == null) {
            throw new NullPointerException();
        }

        this.callback = callback;
        this.scroller = new Scroller(context);
        this.directionLocker = new DirectionLocker();
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private boolean switchSheet(LogicalDirection direction) {
        boolean result;
        // If the callback forbids the switch, it is told so and false is returned; no scroll
        // starts.
        if(!this.callback.canSwitchSheet(direction)) {
            this.callback.onSheetSwitchBlocked(direction);
            result = false;
        }
        else {
            SheetScroller$AutoScrollType autoScrollType = SheetScroller$AutoScrollType.fromDirection(direction);
            float destX = .0F;
            switch(direction) {
            case FORWARD: {
                // Lands the view's left edge on the next sheet's left edge, one gap past the
                // content.
                destX = this.contentSize.getWidth() + this.gap;
                break;
            }
            case BACKWARD: {
                // Lands the view's right edge one gap left of the content, where the previous
                // sheet ends. Example: view 800 and gap 20 give destX -820.
                destX = -this.viewSize.getWidth() - this.gap;
                break;
            }
            default: {
                // This should not happen!
                throw new AssertionError();
            }
            }

            result = this.scrollTo(autoScrollType, destX, this.currentY);
        }

        return result;
    }

    private boolean scrollTo(SheetScroller$AutoScrollType autoScrollType, float destX, float destY) {
        // Halts any running animation at its current step so the new scroll starts from the
        // present position.
        this.updateScroll(true);

        int initialX = Math.round(currentX);
        int initialY = Math.round(currentY);
        // Deltas are rounded. Example: current 10.4 and destination 10.6 give 0, so no scroll
        // starts and autoScrollType is left as it was.
        int dX = Math.round(destX - currentX);
        int dY = Math.round(destY - currentY);

        if(dX == 0 && dY == 0) {
            return false;
        }

        assert autoScrollType != null;
        this.autoScrollType = autoScrollType;
        this.scroller.startScroll(initialX, initialY, dX, dY, duration);
        // Applies the first step immediately instead of waiting for the next update().
        this.updateScroll(false);

        return true;
    }

    private void updateScroll(boolean syncMode) {
        if(this.scroller.isFinished()) {
            return;
        }

        this.scroller.advance();
        this.setCurrentX(this.scroller.getCurrentX());
        this.setCurrentY(this.scroller.getCurrentY());

        // In sync mode the animation is halted right after its current position is taken.
        if(syncMode) {
            this.scroller.stop();
        }

        if(!this.scroller.isFinished()) {
            this.callback.onScrolling();
            return;
        }

        this.callback.onScrollFinished();

        // autoScrollType is cleared before onSheetSwitched, so the callback sees isAutoScrolling
        // as false and may start another scroll.
        SheetScroller$AutoScrollType type = this.autoScrollType;
        this.autoScrollType = null;
        if(type != null && type.direction != null) {
            this.callback.onSheetSwitched(type.direction);
        }
    }

    private float clampX(float value) {
        return clamp(value, minX, maxX);
    }

    private float clampY(float value) {
        return clamp(value, minY, maxY);
    }

    private void updateBounds() {
        // Example: content 1200 wide in an 800 view gives X bounds 0 to 400, content 600 wide
        // gives -200 to 0, and equal widths give a zero range.
        float dX = contentSize.getWidth() - viewSize.getWidth();
        this.minX = Math.min(0, dX);
        this.maxX = Math.max(0, dX);

        float dY = contentSize.getHeight() - viewSize.getHeight();
        this.minY = Math.min(0, dY);
        this.maxY = Math.max(0, dY);
    }

    private boolean canScrollX() {
        // True whenever the content width differs from the view width, including when the content
        // is narrower than the view.
        return this.minX < this.maxX;
    }

    private boolean canScrollY() {
        return this.minY < this.maxY;
    }

    private boolean snapToBounds() {
        // Returns false without moving while auto scrolling, or when the clamped position rounds
        // to the current one.
        if(this.isAutoScrolling()) {
            return false;
        }

        return this.scrollTo(SheetScroller$AutoScrollType.KEEP_CURRENT_SHEET, clampX(this.currentX),
                clampY(this.currentY));
    }

    public final Size2D getViewSize() {
        return this.viewSize;
    }

    public final void setGap(float gap) {
        this.gap = gap;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void jumpToEdge(LogicalDirection direction, boolean fillViewHeight) {
        switch(direction) {
        case FORWARD: {
            // FORWARD shows the content's right end and BACKWARD its left end; any other direction
            // leaves X alone.
            this.setCurrentX(this.maxX);
            break;
        }
        case BACKWARD: {
            this.setCurrentX(this.minX);
            break;
        }
        default: {
            break;
        }
        }

        if(fillViewHeight) {
            // fillViewHeight also returns to the top.
            this.setCurrentY(0);
        }
    }

    public final void setViewSize(Size2D inputSize) {
        if(inputSize == null) {
            throw new NullPointerException();
        }

        // Bounds are recomputed only on a real size change, and the current position is not
        // clamped here.
        if(!inputSize.isSameSize(viewSize)) {
            this.viewSize = inputSize;
            this.updateBounds();
        }
    }

    public final void setContentSize(SizeF inputSize) {
        if(inputSize == null) {
            throw new NullPointerException();
        }

        if(!inputSize.isSameSize(contentSize)) {
            this.contentSize = inputSize;
            this.updateBounds();
        }
    }

    public final void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public final boolean scrollBy(float incrX, float incrY) {
        // Refused while auto scrolling. A running fling is halted at its current step before the
        // drag applies.
        if(!this.isAutoScrolling()) {
            this.updateScroll(true);
            // The increments go through the direction locker only when the content scrolls
            // vertically but not horizontally.
            boolean isYScrollOnly = !this.canScrollX() && this.canScrollY();
            if(isYScrollOnly) {
                directionLocker.lockDirection(incrX, incrY);
                incrX = this.directionLocker.filterX(incrX);
                incrY = this.directionLocker.filterY(incrY);
            }

            // X moves even when horizontal scrolling is impossible, so a drag can pull the sheet
            // past its bounds until release() snaps it back. Y moves only if vertical scrolling is
            // possible.
            this.setCurrentX(this.currentX + incrX);
            if(this.canScrollY()) {
                this.setCurrentY(this.currentY + incrY);
            }

            return true;
        }

        return false;
    }

    public final boolean scroll(ScrollAction action, LogicalDirection direction) {
        if(direction == null) {
            throw new NullPointerException();
        }

        if(this.isAutoScrolling()) {
            return false;
        }

        switch(action) {
        case SWITCH_SHEET: {
            return this.switchSheet(direction);
        }
        case SWITCH_PAGE: {
            // When the callback gives no page rectangle, page stepping falls back to a sheet
            // switch.
            RectF pageRect = this.callback.getPageRect(direction);
            if(pageRect == null) {
                return this.switchSheet(direction);
            }

            float destX = 0;
            switch(direction) {
            case FORWARD: {
                destX = pageRect.left;
                break;
            }
            case BACKWARD: {
                // Aligns the page's right edge with the view's right edge. Either target is
                // clamped into bounds before scrolling.
                destX = pageRect.right - this.viewSize.getWidth();
                break;
            }
            default: {
                break;
            }
            }

            return this.scrollTo(SheetScroller$AutoScrollType.KEEP_CURRENT_SHEET, this.clampX(destX),
                    this.currentY);
        }
        case SCROLL_TO_END_OR_SWITCH_SHEET: {
            float destX2 = 0;
            // Half the view width, by integer division. Example: view 800 and maxX 400 give thresh
            // 400, so FORWARD switches sheets when currentX > 0 and otherwise scrolls to 400.
            int thresh = this.viewSize.getWidth() / 2;
            switch(direction) {
            case FORWARD: {
                destX2 = this.maxX;
                if(this.currentX > destX2 - thresh) {
                    return this.switchSheet(direction);
                }
                break;
            }
            case BACKWARD: {
                destX2 = this.minX;
                if(this.currentX < destX2 + thresh) {
                    return this.switchSheet(direction);
                }
                break;
            }
            default: {
                throw new AssertionError();
            }
            }

            return this.scrollTo(SheetScroller$AutoScrollType.KEEP_CURRENT_SHEET, destX2, this.currentY);
        }
        }

        throw new AssertionError();
    }

    public final SizeF getContentSize() {
        return this.contentSize;
    }

    public final void setEdgeRatio(float ratio) {
        // The negated comparisons also reject NaN.
        if(!(0 <= ratio) || !(ratio <= 1)) {
            throw new IllegalArgumentException();
        }

        this.edgeRatio = ratio;
    }

    public final boolean isScrollable() {
        return this.canScrollX() || this.canScrollY();
    }

    public final boolean fling(float velocityX, float velocityY) {
        LogicalDirection direction;
        // The direction lock is reset on every fling, including one refused while auto scrolling.
        this.directionLocker.reset();
        if(this.isAutoScrolling()) {
            return false;
        }

        // Velocity is negated to get a scroll distance. A horizontal direction is chosen only when
        // |distanceX| exceeds |distanceY|. Example: velocityX 1000 and velocityY 200 give
        // distanceX -1000, which is below -200, so the direction is BACKWARD.
        float distanceX = -velocityX;
        float distanceY = -velocityY;
        LogicalDirection flingDir = null;
        if(distanceX < distanceY && distanceX < -distanceY) {
            flingDir = LogicalDirection.BACKWARD;
        }
        else if(distanceX > distanceY && distanceX > -distanceY) {
            flingDir = LogicalDirection.FORWARD;
        }

        if(flingDir == null) {
            // With no horizontal direction, switching needs an overshoot of more than edgeRatio
            // view widths. Example: ratio 0.5 and view 800 require currentX below minX - 400 or
            // above maxX + 400.
            float rangeX = this.edgeRatio * ((float)this.viewSize.getWidth());
            if(this.currentX < this.minX - rangeX) {
                direction = LogicalDirection.BACKWARD;
            }
            else if(this.currentX > this.maxX + rangeX) {
                direction = LogicalDirection.FORWARD;
            }
            else {
                direction = null;
            }
        }
        else {
            boolean isOutOfBounds;
            switch(flingDir) {
            case FORWARD: {
                // For a horizontal fling, any overshoot past the bound in that direction is
                // enough.
                isOutOfBounds = this.currentX > this.maxX;
                break;
            }
            case BACKWARD: {
                isOutOfBounds = this.currentX < this.minX;
                break;
            }
            default: {
                throw new AssertionError();
            }
            }

            direction = isOutOfBounds ? flingDir : null;
        }

        // If no switch applies or the callback blocks it, the position snaps back into bounds, and
        // a free fling starts only when no snap is needed.
        if(direction == null || !this.switchSheet(direction)) {
            boolean startedScrolling = false;
            if(!this.snapToBounds()) {
                // When animation is off, no free fling is started.
                if(this.animated) {
                    this.updateScroll(true);

                    int initialX = Math.round(currentX);
                    int initialY = Math.round(currentY);
                    int velocityIntX = Math.round(distanceX);
                    int velocityIntY = Math.round(distanceY);
                    int minX = Math.round(this.minX);
                    int maxX = Math.round(this.maxX);
                    int minY = Math.round(this.minY);
                    int maxY = Math.round(this.maxY);

                    // If both rounded velocities are zero, nothing starts, and onScrollFinished is
                    // sent directly so the callback still sees the gesture end.
                    if(velocityIntX != 0 || velocityIntY != 0) {
                        startedScrolling = true;
                        this.scroller.flingWithinBounds(initialX, initialY, velocityIntX, velocityIntY,
                                minX, maxX, minY, maxY);
                        this.updateScroll(false);
                    }
                }

                if(!startedScrolling) {
                    callback.onScrollFinished();
                }
            }
        }

        return true;
    }

    public final void setCurrentX(float outX) {
        // Events fire only on real changes, so setting the same value is silent.
        boolean notify = (outX != this.currentX);
        this.currentX = outX;
        if(notify) {
            this.callback.onPositionChanged();
        }
    }

    public final float getGap() {
        return this.gap;
    }

    public final void setCurrentY(float outY) {
        boolean notify = (outY != this.currentY);
        this.currentY = outY;
        if(notify) {
            this.callback.onPositionChanged();
        }
    }

    public final int getDuration() {
        return this.duration;
    }

    public final boolean isAutoScrolling() {
        return this.autoScrollType != null;
    }

    public final void update() {
        this.updateScroll(false);
    }

    public final void finish() {
        // Takes the animation's current step and halts it.
        this.updateScroll(true);
    }

    public final float getCurrentX() {
        return this.currentX;
    }

    public final float getCurrentY() {
        return this.currentY;
    }

    public final void clampToBounds() {
        // Ignored while auto scrolling; otherwise the position is clamped at once, without
        // animation.
        if(!this.isAutoScrolling()) {
            this.setCurrentX(this.clampX(this.currentX));
            this.setCurrentY(this.clampY(this.currentY));
        }
    }

    public final boolean stopScrolling() {
        // Halts a non-auto animation, such as a fling, at its current step.
        if(!this.isAutoScrolling()) {
            this.updateScroll(true);
        }

        return false;
    }

    public final void release() {
        this.directionLocker.reset();
        // Ends a drag by clearing the lock and animating any out-of-bounds position back into
        // bounds.
        if(!this.isAutoScrolling()) {
            this.snapToBounds();
        }
    }
}
