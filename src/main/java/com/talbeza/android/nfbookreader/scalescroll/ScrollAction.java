/*
 * Plain enum of the three outcomes of a move to a neighbour; its constants carry no fields or
 * behaviour.
 */
package com.talbeza.android.nfbookreader.scalescroll;

/**
 * What a move to the neighbour does: switch to the next sheet, move to the next page within the
 * sheet (else the sheet), or first scroll to the sheet's end.
 */
public enum ScrollAction {
    SWITCH_SHEET,
    SWITCH_PAGE,
    SCROLL_TO_END_OR_SWITCH_SHEET
}
