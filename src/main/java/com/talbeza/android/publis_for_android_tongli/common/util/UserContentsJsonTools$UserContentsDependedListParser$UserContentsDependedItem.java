/*
 * Immutable value built by UserContentsJsonTools$UserContentsDependedListParser.next(), one per
 * accepted JSON entry; it does no parsing or checking of its own.
 */
package com.talbeza.android.publis_for_android_tongli.common.util;

import java.util.Date;
import java.util.List;

/**
 * One entry of the user's contents list.
 */
public class UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem
{
    public final String contentsId;
    public final String userInfo;
    /**
     * The parser always passes null here.
     */
    public final Object contentsInfo;
    public final String rating;
    /**
     * The parser gives 0 when the entry has no version.
     */
    public final int version;
    public final Date lastDate;
    public final boolean available;
    /**
     * From the parser this is a list of Strings, empty when related_ids is missing or not an
     * array.
     */
    public final List relatedIds;
    /**
     * From the parser this is never null: a missing parent_id becomes "PARENT_ID_NONE".
     */
    public final String parentId;
    public final boolean pendingTag;

    public UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem(String contentsId, String userInfo,
            Object contentsInfo, String rating, int version, Date lastDate, boolean available, List relatedIds,
            String parentId, boolean pendingTag) {
        this.contentsId = contentsId;
        this.userInfo = userInfo;
        this.contentsInfo = contentsInfo;
        this.rating = rating;
        this.version = version;
        this.lastDate = lastDate;
        this.available = available;
        this.relatedIds = relatedIds;
        this.parentId = parentId;
        this.pendingTag = pendingTag;
    }
}
