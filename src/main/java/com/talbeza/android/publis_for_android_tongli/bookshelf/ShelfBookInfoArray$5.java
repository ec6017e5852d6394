/*
 * Orders book names by title by looking up each name's contents item in BookshelfDB and delegating
 * to MGOnlineContentsListItem.titleComparator.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.util.Comparator;

class ShelfBookInfoArray$5 implements Comparator {
   final ShelfBookInfoArray array;

   ShelfBookInfoArray$5(ShelfBookInfoArray array) {
      this.array = array;
   }

   @Override
   public int compare(Object obj1, Object obj2) {
      String bookName1 = (String)obj1;
      String bookName2 = (String)obj2;
      MGOnlineContentsListItem item1 = BookshelfDB.getContentsItem(bookName1);
      MGOnlineContentsListItem item2 = BookshelfDB.getContentsItem(bookName2);
      // Both items go to the title comparator exactly as looked up, with no null check here.
      return MGOnlineContentsListItem.titleComparator.compare(item1, item2);
   }
}
