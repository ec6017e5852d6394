/*
 * Holds one shelf as read from or written to the shelf JSON: its identity, text, kind, sort order,
 * ordered content ids and a changed flag. All fields are final, and equality compares what the
 * shelf holds but ignores the changed flag. This lets a parsed shelf match a local one.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$SortType;

import java.util.Collections;
import java.util.List;

public class BookShelfJsonTools$BookShelfJsonData$BookshelfInfo {
        public final String id;
        public final String name;
        public final String description;
        public final BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType type;
        public final Bookshelf$SortType sortType;
        /**
         * Wrapped in an unmodifiable view by the constructor, so items cannot be added or removed
         * through this field.
         */
        public final List<String> contents;
        /**
         * Boxed Boolean. toShelfJson unboxes it, so it must not be null when the shelf is written.
         */
        public final Boolean changed;

        public BookShelfJsonTools$BookShelfJsonData$BookshelfInfo(Boolean changed, String id, String name,
                             String description, BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType type, Bookshelf$SortType sortType,
                             List<String> contents) {
            this.changed = changed;
            this.id = id;
            this.name = name;
            this.description = description;
            this.type = type;
            this.sortType = sortType;
            this.contents = Collections.unmodifiableList(contents);
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof BookShelfJsonTools$BookShelfJsonData$BookshelfInfo)) return false;
            BookShelfJsonTools$BookShelfJsonData$BookshelfInfo info = (BookShelfJsonTools$BookShelfJsonData$BookshelfInfo)obj;
            //主本棚でIDは異なる場合があるが同じ扱いにする
            if((type == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN && info.type == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN) ||
                    (id.equals(info.id) && name.equals(info.name) && description.equals(info.description))) {
                // Reached when both shelves are MAIN, whatever their id, name and description, or
                // when id, name and description all match. For example, MAIN shelves with ids a
                // and b and the same sort and contents [x, y] are equal, but contents [y, x] are
                // not.
                if(type != info.type) return false;
                if(sortType != info.sortType) return false;
                if(contents.size() != info.contents.size()) return false;
                for(int i = 0; i < contents.size(); i++) {
                    if(!contents.get(i).equals(info.contents.get(i))) return false;
                }
                //変更前が'changed == false'の場合もありえるので、changedは見ない
                return true;
            }
            return false;
        }

    }
