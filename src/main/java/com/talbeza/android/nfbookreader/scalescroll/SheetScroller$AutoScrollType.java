/*
 * Labels a programmatic scroll by whether it stays on the current sheet or switches to the next or
 * previous one, and carries the switch direction. fromDirection looks up the switching type in a
 * map built once from the constants that have a direction. It therefore never yields
 * KEEP_CURRENT_SHEET and returns null for an unmapped direction.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import com.talbeza.android.nfbookreader.LogicalDirection;

import java.util.EnumMap;

enum SheetScroller$AutoScrollType {
    KEEP_CURRENT_SHEET(null),
    SWITCH_SHEET_FORWARD(LogicalDirection.FORWARD),
    SWITCH_SHEET_BACKWARD(LogicalDirection.BACKWARD);
    private static final EnumMap<LogicalDirection, SheetScroller$AutoScrollType> directionToType;
    public final LogicalDirection direction;

    static {
        directionToType = new EnumMap<>(LogicalDirection.class);
        SheetScroller$AutoScrollType[] values = SheetScroller$AutoScrollType.values();
        for(SheetScroller$AutoScrollType type : values) {
            if(type.direction != null) {
                SheetScroller$AutoScrollType.directionToType.put(type.direction, type);
            }
        }
    }

    private SheetScroller$AutoScrollType(LogicalDirection direction) {
        this.direction = direction;
    }

    public static SheetScroller$AutoScrollType fromDirection(LogicalDirection direction) {
        return SheetScroller$AutoScrollType.directionToType.get(direction);
    }
}
