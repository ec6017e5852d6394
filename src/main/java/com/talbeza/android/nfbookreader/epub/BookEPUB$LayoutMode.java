/*
 * Enumerates three layout modes: two pre-paginated variants and reflowable.
 */
package com.talbeza.android.nfbookreader.epub;

public enum BookEPUB$LayoutMode {
    PREPAGINATED_ADJOINED,
    PREPAGINATED_SEPARATE,
    REFLOWABLE,
}
