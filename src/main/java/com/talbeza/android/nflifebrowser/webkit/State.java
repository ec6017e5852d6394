/*
 * Parser states that name which element's text CoreFontXmlParser stores next.
 */
package com.talbeza.android.nflifebrowser.webkit;

enum State {
    READ_FONT_SET, READ_FAMILY, READ_OPTIONAL_FAMILY, READ_PATH, READ_VARIANT_PATH, OTHER
}
