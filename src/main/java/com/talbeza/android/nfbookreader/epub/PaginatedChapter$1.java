/*
 * Declares an empty package-private class with no fields, methods or constructors.
 */
package com.talbeza.android.nfbookreader.epub;

class PaginatedChapter$1 {}
