/*
 * Orders book names by author ascending, and within one author by serial number descending,
 * reading both values from BookshelfDB.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.Comparator;

class ShelfBookInfoArray$6 implements Comparator {
   final ShelfBookInfoArray array;

   ShelfBookInfoArray$6(ShelfBookInfoArray array) {
      this.array = array;
   }

   @Override
   public int compare(Object obj1, Object obj2) {
      String strAuthor1 = BookshelfDB.getBookAuthor((String)obj1);
      String strAuthor2 = BookshelfDB.getBookAuthor((String)obj2);
      if (strAuthor1 == null) {
         // A missing author becomes the empty string, which sorts before every non-empty author.
         strAuthor1 = "";
      }

      if (strAuthor2 == null) {
         strAuthor2 = "";
      }

      int result = strAuthor1.compareTo(strAuthor2);
      if (result == 0) {
         int serialNum1 = BookshelfDB.getSerialNumber((String)obj1);
         int serialNum2 = BookshelfDB.getSerialNumber((String)obj2);
         // Subtracting in reverse puts higher serial numbers first; serials 3 and 5 give 5 - 3 =
         // 2, so the serial-5 book comes first.
         result = serialNum2 - serialNum1;
      }

      return result;
   }
}
