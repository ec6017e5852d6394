/*
 * Picks how content is split: not at all when it cannot be split horizontally, otherwise by page
 * progression direction.
 */
package com.talbeza.android.nfbookreader.epub;

/**
 * Defines the types of pagination.
 */
enum PaginationType {
  NONE,
  TOP_TO_BOTTOM, 
  RIGHT_TO_LEFT,
  ;
  
  public static PaginationType fromFlags(boolean horizontallySplittable, boolean pageProgressionInLeftToRight) {
    return !horizontallySplittable? NONE :
        pageProgressionInLeftToRight? TOP_TO_BOTTOM : RIGHT_TO_LEFT;
  }
}
