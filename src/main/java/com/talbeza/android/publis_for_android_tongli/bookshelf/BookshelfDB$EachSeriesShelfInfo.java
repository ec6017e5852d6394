/*
 * Collects one series' book ids together with the shelf that will hold them. That shelf is the
 * existing each-series shelf passed in, or else a newly built each-series shelf named after the
 * series.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.ArrayList;

class BookshelfDB$EachSeriesShelfInfo {
    private Bookshelf shelf;
    private final ArrayList books = new ArrayList();

    public BookshelfDB$EachSeriesShelfInfo(String series, Bookshelf shelf) {
        this.shelf = null;
        this.shelf = shelf;
        if (this.shelf == null) {
            this.shelf = new Bookshelf(null, series, "Series", Bookshelf$SortType.NONE, Bookshelf$ShelfType.EACH_SERIES_SHELF, BookshelfDB.getInstance());
        }

    }

    public ArrayList getBooks() {
        return this.books;
    }

    public void addBook(String bookId) {
        this.books.add(bookId);
    }

    public Bookshelf getShelf() {
        return this.shelf;
    }
}
