/*
 * Checks on a background thread whether the shelf with the given id still matches what the
 * activity shows, then either reopens it or only refreshes its name and description. onPreExecute
 * shows the GENERATE_LIST progress and takes a snapshot of the activity's current shelf on the UI
 * thread. doInBackground loads the shelf from shelfDb and compares the two, and onPostExecute acts
 * on the Boolean result. The fields are volatile because different threads write and read them
 * across these steps.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.os.AsyncTask;

import java.util.ArrayList;

class ShelfActivity$GenerateShelfWhenShelfChangedTask extends AsyncTask {
   private volatile Bookshelf current;
   private volatile Bookshelf snapshot;
   final ShelfActivity activity;
   private final int bookshelfId;

   ShelfActivity$GenerateShelfWhenShelfChangedTask(ShelfActivity activity, int bookshelfId) {
      this.activity = activity;
      this.bookshelfId = bookshelfId;
   }

   @Override
   protected void onPreExecute() {
      ShelfActivity.showProgress(this.activity, ShelfActivity$ProgressType.GENERATE_LIST);
      if (this.activity.currentShelf != null) {
         // The snapshot is a separate Bookshelf built from the displayed shelf, so loading its
         // items below works on that object and not on activity.currentShelf.
         this.snapshot = new Bookshelf(this.activity.currentShelf);
      }
   }

   @Override
   protected Object doInBackground(Object[] param) {
      // Priority 1 equals Thread.MIN_PRIORITY, so this comparison yields to the UI thread.
      Thread.currentThread().setPriority(1);
      this.current = this.activity.shelfDb.getShelfAt(this.bookshelfId);
      // stays null when the task is cancelled
      Boolean changed = null;
      // A shelf missing from the database, or no shelf shown before, counts as changed, so
      // onPostExecute reopens the shelf by id.
      if (this.current == null || this.snapshot == null) {
         changed = true;
      } else if (!this.current.getId().equals(this.snapshot.getId())
         || this.current.getType() != this.snapshot.getType()
         || this.current.getSortType() != this.snapshot.getSortType()) {
         changed = true;
      } else {
         // The snapshot's items load before loadCaches and the current shelf's items load after
         // it; the two name lists and flag lists are then compared position by position.
         this.snapshot.loadItems(false);
         ArrayList modified = this.snapshot.getBookNames();
         ArrayList modifiedForRead = ShelfUtils.getShelfFlagList(modified, this.snapshot);
         if (!this.isCancelled()) {
            this.activity.shelfDb.loadCaches();
            this.current.loadItems(false);
            ArrayList shelf = this.current.getBookNames();
            ArrayList bookFlag = ShelfUtils.getShelfFlagList(modified, this.current);
            if (!this.isCancelled()) {
               changed = false;
               // Both lists null means unchanged, and exactly one null means changed. For example,
               // [a, b] against [a, c] differs at index 1 and yields true.
               if (modified != null || shelf != null) {
                  if (modified == null || shelf == null) {
                     changed = true;
                  } else if (modified.size() != shelf.size()) {
                     changed = true;
                  } else {
                     for (int i = 0; i < shelf.size(); i++) {
                        if (!((String)modified.get(i)).equals(shelf.get(i))) {
                           changed = true;
                           break;
                        }
                        if (modifiedForRead.get(i) != bookFlag.get(i)) {
                           changed = true;
                           break;
                        }
                     }
                  }
               }
            }
         }
      }

      return changed;
   }

   @Override
   protected void onPostExecute(Object obj) {
      Boolean changed = (Boolean)obj;
      ShelfActivity.hideProgress(this.activity, ShelfActivity$ProgressType.GENERATE_LIST);
      if (changed.booleanValue()) {
         this.activity.openShelf(this.bookshelfId);
      } else {
         // When the book list is unchanged, the title is refreshed only if the name differs, while
         // the description is always copied over.
         if (!this.current.getName().equals(this.snapshot.getName())) {
            this.activity.currentShelf.setName(this.current.getName());
            this.activity.refreshTitle();
         }

         this.activity.currentShelf.setDescription(this.current.getDescription());
      }
   }

   @Override
   protected void onCancelled() {
   }
}
