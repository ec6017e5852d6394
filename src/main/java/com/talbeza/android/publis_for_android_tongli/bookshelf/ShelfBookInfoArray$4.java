/*
 * Compares two book names by the publish date stored in BookshelfDB, newest first, and places
 * names with no date after all dated ones.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.Comparator;
import java.util.Date;

class ShelfBookInfoArray$4 implements Comparator {
   final ShelfBookInfoArray array;

   ShelfBookInfoArray$4(ShelfBookInfoArray array) {
      this.array = array;
   }

   @Override
   public int compare(Object obj1, Object obj2) {
      String publishDateFrontName = (String)obj1;
      String publishDateBackName = (String)obj2;
      Date publishDateFront = BookshelfDB.getPublishDate(publishDateFrontName);
      Date publishDateBack = BookshelfDB.getPublishDate(publishDateBackName);
      int result;
      if (publishDateFront == null) {
         // Two missing dates compare equal, while a missing date on the left alone gives 1, moving
         // that name later.
         result = publishDateBack == null ? 0 : 1;
      } else if (publishDateBack == null) {
         result = -1;
      } else {
         // For example, a later date against an earlier one gives compareTo 1, and negated gives
         // -1, so the later date sorts first.
         result = publishDateFront.compareTo(publishDateBack) * -1;
      }

      return result;
   }
}
