/*
 * Orders book names by last open date and breaks ties by title, delegating both steps to the
 * owning array's comparators.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.Comparator;

class ShelfBookInfoArray$1 implements Comparator {
   final ShelfBookInfoArray array;

   ShelfBookInfoArray$1(ShelfBookInfoArray array) {
      this.array = array;
   }

   @Override
   public int compare(Object obj1, Object obj2) {
      String lhs = (String)obj1;
      String rhs = (String)obj2;
      int ret = this.array.lastOpenDateComparator.compare(lhs, rhs);
      // For equal or both missing open dates, the result comes from the title order, so the order
      // stays stable.
      return ret == 0 ? this.array.titleComparator.compare(lhs, rhs) : ret;
   }
}
