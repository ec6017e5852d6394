/*
 * Adapts the scroller's callback to the animator's callback. Every query and event is forwarded
 * unchanged to the animator's own callback, except a position change, which first makes the
 * animator refresh its copied offsets.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;

final class SheetScrollAnimator$ScrollerCallback implements SheetScroller$Callback {

    final SheetScrollAnimator animator;

    private SheetScrollAnimator$ScrollerCallback(SheetScrollAnimator animator) {
        super();
        this.animator = animator;
    }

    /**
     * The byte argument is ignored. This constructor lets the animator create the adapter while
     * the one-argument constructor stays private.
     */
    SheetScrollAnimator$ScrollerCallback(SheetScrollAnimator animator, byte marker) {
        this(animator);
    }

    @Override  // com.talbeza.android.nfbookreader.scalescroll.SheetScroller$Callback
    public final boolean canSwitchSheet(LogicalDirection direction) {
        return this.animator.callback.canSwitchSheet(direction);
    }

    @Override  // com.talbeza.android.nfbookreader.scalescroll.SheetScroller$Callback
    public final RectF getPageRect(LogicalDirection direction) {
        return this.animator.callback.getPageRect(direction);
    }

    @Override  // com.talbeza.android.nfbookreader.scalescroll.SheetScroller$Callback
    public final void onPositionChanged() {
        // updatePosition must run before the notice so the animator's offsets are current. Its
        // result, whether the copied offset actually moved, is passed on as the flag, so a frozen
        // offset reports false.
        boolean positionChanged = this.animator.updatePosition();
        this.animator.callback.onPositionChanged(positionChanged);
    }

    @Override  // com.talbeza.android.nfbookreader.scalescroll.SheetScroller$Callback
    public final void onScrollFinished() {
        this.animator.callback.onScrollFinished();
    }

    @Override  // com.talbeza.android.nfbookreader.scalescroll.SheetScroller$Callback
    public final void onScrolling() {
        this.animator.callback.onScrolling();
    }

    @Override  // com.talbeza.android.nfbookreader.scalescroll.SheetScroller$Callback
    public final void onSheetSwitchBlocked(LogicalDirection direction) {
        this.animator.callback.onSheetSwitchBlocked(direction);
    }

    @Override  // com.talbeza.android.nfbookreader.scalescroll.SheetScroller$Callback
    public final void onSheetSwitched(LogicalDirection direction) {
        this.animator.callback.onSheetSwitched(direction);
    }
}
