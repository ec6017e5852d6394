/*
 * Compares two book names by their last open date from BookshelfDB, with the most recent first and
 * books without a date after all dated ones.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.Comparator;
import java.util.Date;

class ShelfBookInfoArray$2 implements Comparator {
   final ShelfBookInfoArray array;

   ShelfBookInfoArray$2(ShelfBookInfoArray array) {
      this.array = array;
   }

   @Override
   public int compare(Object obj1, Object obj2) {
      String lf = (String)obj1;
      String lb = (String)obj2;
      Date lfCreated = BookshelfDB.getLastOpenDate(lf);
      Date lbCreated = BookshelfDB.getLastOpenDate(lb);
      int ret;
      if (lfCreated == null) {
         // With one date missing, the missing side sorts later: null against a date gives 1, a
         // date against null gives -1.
         ret = lbCreated == null ? 0 : 1;
      } else {
         if (lbCreated == null) {
            ret = -1;
         } else {
            // Negating compareTo makes the order newest first; a later date against an earlier one
            // gives -1.
            ret = lfCreated.compareTo(lbCreated) * -1;
         }
      }

      return ret;
   }
}
