/*
 * Mutable holder for pagination settings, with defaults taken from PaginationParameter, which
 * build turns into a validated immutable parameter.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

public final class PaginationParameter$Builder {
  public int sheetWidth, sheetHeight;
  public boolean singleSheet;
  public int fontSizePercent = 125;
  public BookEPUB$FontFace        fontFace = PaginationParameter.defaultFontFace;
  public BookEPUB$LayoutMode      layoutMode = PaginationParameter.defaultLayoutMode;
  public boolean keepSpacing = false;
  public boolean fitToWidth = true;
  public SpreadLayoutSpec$PageSide pageSide = PaginationParameter.defaultPageSide;
  public BookEPUB$OMFPageViewType  pageViewType = PaginationParameter.defaultPageViewType;
  
  public PaginationParameter build() {
    return new PaginationParameter(this);
  }

  public BookEPUB$OMFPageViewType getPageViewType() {
    // Passes singleSheet to withPortrait so the returned type follows the sheet mode; a null type
    // stays null.
    return pageViewType == null? null : pageViewType.withPortrait(singleSheet);
  }
}
