/*
 * Immutable set of pagination settings copied from a builder, with equality and hashing by value.
 * A non-null page view type overrides layout mode, spacing, fit and page side with fixed values,
 * so two builders that differ only in those settings give equal parameters.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

/**
 * Struct for paginator parameter.
 */
final class PaginationParameter {
  public final int sheetWidth, sheetHeight, fontSizePercent;
  public final boolean singleSheet;
  public final BookEPUB$FontFace fontFace;
  public final BookEPUB$LayoutMode layoutMode;
  public final SpreadLayoutSpec$PageSide pageSide;
  public final boolean keepSpacing;
  public final boolean fitToWidth;
  public final BookEPUB$OMFPageViewType pageViewType;
  public static final BookEPUB$FontFace defaultFontFace = BookEPUB$FontFace.AUTHOR;
  public static final BookEPUB$LayoutMode defaultLayoutMode = BookEPUB$LayoutMode.REFLOWABLE;
  public static final SpreadLayoutSpec$PageSide defaultPageSide = SpreadLayoutSpec$PageSide.DEFAULT;
  public static final BookEPUB$OMFPageViewType defaultPageViewType = null;
  
  PaginationParameter(PaginationParameter$Builder builder) {
    // Font face, layout mode and page side must be set even when a page view type later overrides
    // the last two.
    if (builder.fontFace == null) throw new NullPointerException("fontFace");
    if (builder.layoutMode == null) throw new NullPointerException("layoutMode");
    if (builder.pageSide == null) throw new NullPointerException("defaultPageSide");
    sheetWidth      = builder.sheetWidth;
    sheetHeight     = builder.sheetHeight;
    singleSheet     = builder.singleSheet;
    fontSizePercent = builder.fontSizePercent;
    fontFace        = builder.fontFace;
    if (builder.pageViewType == null) {
      layoutMode   = builder.layoutMode;
      keepSpacing  = builder.keepSpacing;
      fitToWidth   = builder.fitToWidth;
      pageSide     = builder.pageSide;
      pageViewType = null;
    } else {
      layoutMode   = BookEPUB$LayoutMode.PREPAGINATED_ADJOINED;
      keepSpacing  = false;
      fitToWidth   = false;
      pageSide     = SpreadLayoutSpec$PageSide.CENTER;
      pageViewType = builder.getPageViewType();
    }
  }
  
  public int getFullSheetWidth() {
    // Two sheets side by side unless singleSheet; for example a sheetWidth of 600 gives 1200.
    return singleSheet? sheetWidth : sheetWidth * 2;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PaginationParameter)) return false;
    PaginationParameter param = (PaginationParameter)o;
    // Object fields are compared by identity with ==, and every field checked here also feeds
    // hashCode, which keeps the two consistent.
    return param != null
        && this.sheetWidth     == param.sheetWidth
        && this.sheetHeight    == param.sheetHeight
        && this.singleSheet    == param.singleSheet
        && this.fontSizePercent== param.fontSizePercent
        && this.fontFace       == param.fontFace
        && this.layoutMode     == param.layoutMode
        && this.keepSpacing    == param.keepSpacing
        && this.fitToWidth     == param.fitToWidth
        && this.pageSide       == param.pageSide
        && this.pageViewType   == param.pageViewType
        ;
  }

  @Override
  public int hashCode() {
    int i;
    // Width is shifted into the upper bits before the xor with height; for 600 by 800 this gives
    // 39321600 ^ 800 = 39322400. Each later field is mixed in by multiplying by 7 and xoring, with
    // overflow wrapping.
    i  = sheetWidth <<16 ^ sheetHeight;
    i *= 7;
    i ^= Boolean.valueOf(singleSheet).hashCode();
    i *= 7;
    i ^= fontSizePercent;
    i *= 7;
    i ^= fontFace.hashCode();
    i *= 7;
    i ^= layoutMode.hashCode();
    i *= 7;
    i ^= Boolean.valueOf(keepSpacing).hashCode();
    i *= 7;
    i ^= Boolean.valueOf(fitToWidth).hashCode();
    i *= 7;
    i ^= pageSide.hashCode();
    i *= 7;
    // A null page view type contributes 0.
    i ^= pageViewType == null? 0 : pageViewType.hashCode();
    return i;
  }
}
