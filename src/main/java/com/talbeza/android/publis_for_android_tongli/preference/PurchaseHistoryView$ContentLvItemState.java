/*
 * Display states of a history row. A state's ordinal doubles as the Message.what code for the
 * owner's handler. Reordering or inserting constants therefore changes what every queued code
 * means.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

enum PurchaseHistoryView$ContentLvItemState
{
    CONTENT_LVITEM_STATE_INIT,
    CONTENT_LVITEM_STATE_READY_TO_DOWNLOAD,
    CONTENT_LVITEM_STATE_WAITING,
    CONTENT_LVITEM_STATE_INCREMENT_PROGRESS,
    CONTENT_LVITEM_STATE_FINISH_DOWNLOAD,
    CONTENT_LVITEM_ADD_ITEM,
    CONTENT_LVITEM_REMOVE_ITEM,
    CONTENT_LVITEM_FIND_UPDATE;

    /**
     * Linear search over the constants. An ordinal outside the range, such as -1 or 99, falls back
     * to the initial state instead of throwing.
     */
    public static PurchaseHistoryView$ContentLvItemState fromOrdinal(final int ordinal)
    {
        final PurchaseHistoryView$ContentLvItemState[] values;
        final int length = (values = values()).length;
        int i = 0;
        PurchaseHistoryView$ContentLvItemState value;
        while (i < length)
        {
            value = values[i];
            if (value.ordinal() == ordinal)
            {
                return value;
            }
            ++i;
        }
        return PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_INIT;
    }
}
