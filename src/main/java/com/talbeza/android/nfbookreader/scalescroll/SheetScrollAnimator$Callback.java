/*
 * Queries and events that the sheet scroll animator sends to its user: whether a sheet switch is
 * allowed, page bounds for page stepping, and notices of position changes, scrolling, finishing
 * and sheet switches.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;

public interface SheetScrollAnimator$Callback {
    boolean canSwitchSheet(LogicalDirection direction);
    RectF getPageRect(LogicalDirection direction);

    void onPositionChanged(boolean userAction);
    void onScrollFinished();

    void onScrolling();
    void onSheetSwitchBlocked(LogicalDirection direction);
    void onSheetSwitched(LogicalDirection direction);
}
