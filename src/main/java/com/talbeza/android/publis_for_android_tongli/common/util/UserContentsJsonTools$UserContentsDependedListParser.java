/*
 * Decodes the whole JSON stream with JSONIC inside the constructor and keeps only an iterator over
 * the "contents" array; hasNext and next then walk it one entry at a time, and close releases the
 * stream. If the root is not an object or "contents" is not an array, the iterator is empty and
 * hasNext is false from the start.
 */
package com.talbeza.android.publis_for_android_tongli.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * Hands out the entries of a user contents list one at a time.
 */
public class UserContentsJsonTools$UserContentsDependedListParser
{
    private final InputStream in;
    private final Iterator entries;

    UserContentsJsonTools$UserContentsDependedListParser(InputStream in) throws IOException {
        this.in = in;
        Object root = JSON.decode(in);
        Object list = (root instanceof Map) ? ((Map) root).get("contents") : null;
        this.entries = (list instanceof List) ? ((List) list).iterator() : new ArrayList().iterator();
    }

    public final boolean hasNext() {
        return entries.hasNext();
    }

    /**
     * Null for an entry that is not an object or has no cid.
     */
    public final UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem next() throws JSONException {
        // With no entry left the iterator throws NoSuchElementException, so callers check hasNext
        // first.
        Object value = entries.next();
        if (!(value instanceof Map) || ((Map) value).get("content_id") == null) {
            return null;
        }
        Map entry = (Map) value;
        // Each related id goes through String.valueOf, so numeric ids become text.
        List<String> related = new ArrayList<String>();
        if (entry.get("related_ids") instanceof List) {
            for (Object id : (List) entry.get("related_ids")) {
                related.add(String.valueOf(id));
            }
        }
        Date lastDate = null;
        if (entry.get("last_date") != null) {
            try {
                // Z in the pattern takes an offset such as +0900; text that does not match is
                // logged and leaves lastDate null instead of dropping the entry.
                lastDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(String.valueOf(entry.get("last_date")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A missing version becomes 0; otherwise BigDecimal.intValue truncates, so 3.9 gives 3,
        // and non-numeric text throws NumberFormatException out of next().
        Object version = entry.get("version");
        return new UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem(
                String.valueOf(entry.get("content_id")), text(entry.get("user_info")), null, text(entry.get("rating")),
                (version == null) ? 0 : new BigDecimal(String.valueOf(version)).intValue(), lastDate,
                flag(entry.get("available")), related,
                (entry.get("parent_id") == null) ? "PARENT_ID_NONE" : text(entry.get("parent_id")),
                flag(entry.get("pending_tag")));
    }

    /** true, or a text such as "true" or "1". */
    private static boolean flag(Object value) {
        // Anything else, including null for a missing key or Boolean false, yields false.
        return Boolean.TRUE.equals(value) || "true".equals(value) || "1".equals(value);
    }

    private static String text(Object value) {
        // Keeps null as null instead of String.valueOf's text "null".
        return (value == null) ? null : String.valueOf(value);
    }

    public final void close() throws IOException {
        in.close();
    }
}
