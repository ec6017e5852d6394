/*
 * Keeps process-wide shelf state in static fields: the current shelf type, starting as NONE, and a
 * busy flag. Only the busy accessors are synchronized.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public class ShelfState {
   private static Bookshelf$ShelfType shelfType;
   private static boolean busy;

   private ShelfState() {
   }

   public static void setShelfType(Bookshelf$ShelfType type) {
      shelfType = type;
   }

   public static synchronized void setBusy(boolean busy) {
      ShelfState.busy = busy;
   }

   public static synchronized boolean isBusy() {
      return busy;
   }

   public static Bookshelf$ShelfType getShelfType() {
      return shelfType;
   }

   static {
      shelfType = Bookshelf$ShelfType.NONE;
      busy = false;
   }
}
