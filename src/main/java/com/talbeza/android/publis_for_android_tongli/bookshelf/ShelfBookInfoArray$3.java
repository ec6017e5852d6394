/*
 * Orders book names by the owner's purchasedDateComparator and, on a tie, by title.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.Comparator;

class ShelfBookInfoArray$3 implements Comparator {
   final ShelfBookInfoArray array;

   ShelfBookInfoArray$3(ShelfBookInfoArray array) {
      this.array = array;
   }

   @Override
   public int compare(Object obj1, Object obj2) {
      String purchasedDate1 = (String)obj1;
      String purchasedDate2 = (String)obj2;
      int result = this.array.purchasedDateComparator.compare(purchasedDate1, purchasedDate2);
      // A zero result from the date comparator falls through to the title comparator.
      return result == 0 ? this.array.titleComparator.compare(purchasedDate1, purchasedDate2) : result;
   }
}
