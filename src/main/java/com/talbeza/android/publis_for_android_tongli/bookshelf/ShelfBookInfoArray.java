/*
 * Holds a shelf's ordered list of book names, plus an optional list of search hits and a set of
 * selected names, and resolves names to ShelfBookInfo through BookshelfDB. Sorting and moving
 * reorder bookNames in place. A non-null searchResults switches getVisibleCount and
 * getSearchResult to the filtered view. move and setItems drop the search results, since they may
 * no longer match the list. The comparators are fields because the numbered comparator classes
 * call back into lastOpenDateComparator, purchasedDateComparator and titleComparator.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.util.SearchUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

class ShelfBookInfoArray {
   private ArrayList bookNames;
   /**
    * Null means no active search; an empty list means a search that matched nothing.
    */
   private ArrayList searchResults;
   private final ArrayList selectedNames;
   private final Comparator lastOpenDateOrder = new ShelfBookInfoArray$1(this);
   final Comparator lastOpenDateComparator = new ShelfBookInfoArray$2(this);
   private final Comparator purchasedDateOrder = new ShelfBookInfoArray$3(this);
   final Comparator purchasedDateComparator = new ShelfBookInfoArray$4(this);
   final Comparator titleComparator = new ShelfBookInfoArray$5(this);
   private final Comparator seriesComparator = new ShelfBookInfoArray$6(this);

   ShelfBookInfoArray(ArrayList names) {
      this.bookNames = names;
      this.selectedNames = new ArrayList();
   }

   ShelfBookInfoArray(ShelfBookInfoArray rhs) {
      // Each list is cloned, so reordering or selecting in the copy leaves the source lists as
      // they were.
      this.bookNames = rhs.bookNames != null ? (ArrayList)rhs.bookNames.clone() : null;
      this.searchResults = rhs.searchResults != null ? (ArrayList)rhs.searchResults.clone() : null;
      this.selectedNames = rhs.selectedNames != null ? (ArrayList)rhs.selectedNames.clone() : null;
   }

   public final ShelfBookInfo getBookInfo(int index) {
      return BookshelfDB.getShelfBookInfo((String)this.bookNames.get(index));
   }

   public final ArrayList getBookNames() {
      return this.bookNames;
   }

   // moves the entry at the first position to the second, shifting the entries between
   public final void move(int newPos, int oldPos) {
      try {
         String bookName;
         // For example, with [A, B, C, D], newPos 3 and oldPos 1, D is saved, C and B shift right,
         // and D lands at 1, giving [A, D, B, C]. Equal positions change nothing.
         if (newPos > oldPos) {
            bookName = (String)this.bookNames.get(newPos);
            for (int i = newPos; i > oldPos; --i) {
               this.bookNames.set(i, this.bookNames.get(i - 1));
            }

            this.bookNames.set(oldPos, bookName);
         } else if (newPos < oldPos) {
            bookName = (String)this.bookNames.get(newPos);
            for (int i = newPos; i < oldPos; ++i) {
               this.bookNames.set(i, this.bookNames.get(i + 1));
            }

            this.bookNames.set(oldPos, bookName);
         }

         // The stored search hits are dropped after a move, so the visible count falls back to the
         // full list.
         if (this.searchResults != null) {
            this.searchResults.clear();
            this.searchResults = null;
         }
      } catch (IndexOutOfBoundsException exp) {
         // With assertions off, a bad index is only logged; an entry may already have been
         // overwritten by the time the exception is thrown.
         assert false;

         Log.e("PUBLIS", exp.getMessage());
      }

   }

   public final void sort(Bookshelf$SortType type) {
      ArrayList list;
      ArrayList list2;
      Iterator iterator;
      String name;
      switch (type) {
         case SERIES:
            Collections.sort(this.bookNames, this.seriesComparator);
            break;
         // Books with an open date are sorted newest first and placed ahead of undated ones, which
         // are sorted by title. Any sort type not handled here leaves the order unchanged.
         case LAST_OPEN_DATE:
            list = new ArrayList();
            list2 = new ArrayList();
            iterator = this.bookNames.iterator();

            while (iterator.hasNext()) {
               name = (String)iterator.next();
               if (BookshelfDB.getLastOpenDate(name) == null) {
                  list2.add(name);
               } else {
                  list.add(name);
               }
            }

            Collections.sort(list, this.lastOpenDateOrder);
            Collections.sort(list2, this.titleComparator);
            this.bookNames.clear();
            this.bookNames.addAll(list);
            this.bookNames.addAll(list2);
            break;
         case PURCHASED_DATE:
            list = new ArrayList();
            list2 = new ArrayList();
            iterator = this.bookNames.iterator();

            while (iterator.hasNext()) {
               name = (String)iterator.next();
               // Partitioning uses the publish date, the same value purchasedDateComparator reads,
               // so the two steps agree on which names have a date.
               if (BookshelfDB.getPublishDate(name) == null) {
                  list2.add(name);
               } else {
                  list.add(name);
               }
            }

            Collections.sort(list, this.purchasedDateOrder);
            Collections.sort(list2, this.titleComparator);
            this.bookNames.clear();
            this.bookNames.addAll(list);
            this.bookNames.addAll(list2);
      }

   }

   public final void search(String text, Object cancel) {
      if (this.searchResults != null) {
         this.searchResults.clear();
         this.searchResults = null;
      }

      // A null or empty text leaves searchResults null, so the whole list stays visible.
      // Cancellation is checked before each name, and a cancelled search keeps the hits found so
      // far.
      if (text != null && text.length() != 0) {
         this.searchResults = new ArrayList();
         String lowerText = SearchUtils.toLower(text);
         Iterator i$ = this.bookNames.iterator();

         while (i$.hasNext()) {
            String name = (String)i$.next();
            if (cancel != null && ((AsyncTask)cancel).isCancelled()) {
               break;
            }

            // Matching lowercases the query once above and compares it against each name's
            // contents item.
            if (SearchUtils.matches(10, lowerText, BookshelfDB.getContentsItem(name))) {
               this.searchResults.add(name);
            }
         }
      }

   }

   public final void setItems(ArrayList names, boolean select) {
      ArrayList oldSelected = (ArrayList)this.selectedNames.clone();
      // The old list is cleared before being replaced. With select true, previously selected names
      // are kept without duplicates, even if they are absent from the new list; otherwise the
      // selection is emptied.
      this.bookNames.clear();
      this.bookNames = names;
      this.selectedNames.clear();
      if (select) {
         Iterator i$ = oldSelected.iterator();

         while (i$.hasNext()) {
            String name = (String)i$.next();
            if (!this.selectedNames.contains(name)) {
               this.selectedNames.add(name);
            }
         }
      }

      if (this.searchResults != null) {
         this.searchResults.clear();
         this.searchResults = null;
      }

   }

   public final boolean isSelected(String name) {
      return this.selectedNames.contains(name);
   }

   public final ShelfBookInfo getSearchResult(int index) {
      assert index >= 0;

      // Returns null both when no search is active and when the index is past the last hit.
      return this.searchResults != null && this.searchResults.size() > index ? BookshelfDB.getShelfBookInfo((String)this.searchResults.get(index)) : null;
   }

   public final ArrayList getSelectedNames() {
      return this.selectedNames;
   }

   public final void toggleSelected(String name) {
      if (this.selectedNames.contains(name)) {
         this.selectedNames.remove(name);
      } else {
         this.selectedNames.add(name);
      }

   }

   public final int getBookCount() {
      return this.bookNames.size();
   }

   public final int getSelectedCount() {
      return this.selectedNames.size();
   }

   public final int getVisibleCount() {
      // This count matches the list that getSearchResult indexes only while a search is active.
      return this.searchResults == null ? this.bookNames.size() : this.searchResults.size();
   }

   public final boolean removeSelected() {
      Iterator i$ = this.selectedNames.iterator();

      while (i$.hasNext()) {
         String name = (String)i$.next();
         // ArrayList.remove deletes only the first occurrence of each selected name; the method
         // always returns true.
         this.bookNames.remove(name);
      }

      this.selectedNames.clear();
      return true;
   }

   public final void clearSelected() {
      this.selectedNames.clear();
   }
}
