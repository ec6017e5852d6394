/*
 * Carries one shelf sync payload: a timestamp, an interval and the shelf list, which toShelfJson
 * reads as BookshelfInfo items.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BookShelfJsonTools$BookShelfJsonData {
        //timestampがEPOCHの時はJsonに空文字を出力する
        public static final Date EPOCH = new Date(0);

        public final Date timestamp;
        public final int syncInterval;
        /**
         * Raw list of BookshelfInfo, read-only after construction.
         */
        public final List shelves;

        public BookShelfJsonTools$BookShelfJsonData(Date timestamp, int syncInterval, List shelves) {
            this.timestamp = timestamp;
            this.syncInterval = syncInterval;
            this.shelves = Collections.unmodifiableList(shelves);
        }

    }
