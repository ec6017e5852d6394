/*
 * Queries and events that SheetScroller sends to its user: sheet-switch permission, page bounds,
 * and notices of position changes, scroll progress, finishing and sheet switches.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;

public interface SheetScroller$Callback {
    boolean canSwitchSheet(LogicalDirection direction);
    RectF getPageRect(LogicalDirection direction);

    void onPositionChanged();
    void onScrollFinished();

    void onScrolling();
    void onSheetSwitchBlocked(LogicalDirection direction);
    void onSheetSwitched(LogicalDirection direction);
}
