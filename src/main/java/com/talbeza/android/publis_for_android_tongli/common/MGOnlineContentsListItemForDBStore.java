/*
 * Holds a flat, all-public copy of an online contents list item in the shape used for database
 * storage. It is filled either from a live MGOnlineContentsListItem through fillFrom or from
 * separate column values through fillFields. Both overwrite every field and return this, so an
 * instance can be created and filled in one expression. Lists given to fillFields are stored as
 * arrays.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;
import java.util.Date;

/**
 *  MGOnlineContentsListItemの内容をDB保存用に保持するクラス
 */
public class MGOnlineContentsListItemForDBStore 
{
    // プロパティ
    public int                         sequence;
    public String                       contentId;
    public String                       title;
    public String                       author;
    public String                       publisher;
    public String                       keyword;
    public String                       language;
    public String                       categoryName;
    public String                       previewUrl;
    public Date                         publishedDate;
    public Date                         expireDate;
    public boolean                      downloaded;

    /**
     * Filled from getTagsOrEmpty() in fillFrom, or copied out of a list in fillFields, where a
     * null list leaves it null.
     */
    public String[]                     categories;

    public int                          pageTotal;
    public String                       copyright;
    public String                       subtitle;
    public int                          downloadState;
    public Date                         receivedDate;

    public MGOnlineContentsListItem$TagGroup[] tagGroups;

    public boolean available;

    public int sortOrder;
    public int rank;
    public boolean purchased;
    public Date updatedDate;

    public int                          status;
    public boolean                      purchasedFlag;
    public String                       version;
    public String                       coverUrl;
    public long                         fileSize;
    public String                       thumbnailUrl;
    public String                       formatName;
    public String                       sourceUrl;
    public String                       genre;

    /**
     * Throws NullPointerException on a null item, since the first assignment dereferences it.
     * Field names and source getters do not match by name: title gets getPid(), author gets
     * getParentId(), publisher gets getTitle(). Read the right-hand side of each line to know what
     * a column holds.
     */
    public final MGOnlineContentsListItemForDBStore fillFrom(MGOnlineContentsListItem item)
    {
        contentId = item.contentsId;
        title = item.getPid();
        author = item.getParentId();
        publisher = item.getTitle();
        thumbnailUrl = item.getSubtitle();
        genre = item.getCoverUrl();
        fileSize = item.getFileSize();
        coverUrl = item.getNamePrefix();
        previewUrl = item.getNameSuffix();
        version = item.getRatingString();
        status = item.getVersion();
        purchasedFlag = item.isDownloadComplete();
        formatName = item.getVersionString();
        sourceUrl = item.getCreator();
        categoryName = item.getSerialName();
        // Some values come from public fields of the item rather than getters: position,
        // sortWeight, sequenceNo, createdDate, width and height fill pageTotal, sequence,
        // downloadState, updatedDate, sortOrder and rank.
        pageTotal = item.position;
        language = item.getPublisher();
        copyright = item.getSeriesName();
        sequence = item.sortWeight;
        keyword = item.getCategory();
        subtitle = item.getPreviewUrl();
        publishedDate = item.getLastDate();
        expireDate = item.getFreePeriodStart();
        receivedDate = item.getFreePeriodEnd();
        downloaded = item.isDownloaded();
        downloadState = item.sequenceNo;

        updatedDate = item.createdDate;
        // Assigns the same array object, not a copy, so later changes to the item's array are
        // visible through this object.
        tagGroups = item.tagGroups;
        available = item.available;

        sortOrder = item.width;
        rank = item.height;
        categories = item.getTagsOrEmpty();
        // categories and purchased are computed by tag helpers on the item instead of being read
        // from stored fields.
        purchased = item.hasPendingTag();

        return this;
    }

    /**
     * Positional setter with one parameter per column, in the order fillFrom assigns them. Many
     * parameters share the type String, so swapped arguments still compile; keep call sites in
     * this order.
     */
    public final MGOnlineContentsListItemForDBStore fillFields(String contentId, String title,
            String author, String publisher, String thumbnailUrl, String genre, long fileSize,
            String coverUrl, String previewUrl, String version, int status, boolean purchasedFlag,
            String formatName, String categoryName, int pageTotal, String language, String copyright,
            int sequence, String keyword, String subtitle, Date publishedDate, Date expireDate, Date receivedDate,
            boolean downloaded, int downloadState, Date updatedDate, ArrayList<MGOnlineContentsListItem$TagGroup> tagGroups, boolean available,
            int sortOrder, int rank, ArrayList<String> categories, boolean purchased) {
        this.contentId = contentId;
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.thumbnailUrl = thumbnailUrl;
        this.genre = genre;
        this.fileSize = fileSize;
        this.coverUrl = coverUrl;
        this.previewUrl = previewUrl;
        this.version = version;
        this.status = status;
        this.purchasedFlag = purchasedFlag;
        this.formatName = formatName;
        // No parameter carries sourceUrl, so this path always stores null there, while fillFrom
        // sets it from getCreator().
        this.sourceUrl = null;
        this.categoryName = categoryName;
        this.pageTotal = pageTotal;
        this.language = language;
        this.copyright = copyright;
        this.sequence = sequence;
        this.keyword = keyword;
        this.subtitle = subtitle;
        this.publishedDate = publishedDate;
        this.expireDate = expireDate;
        this.receivedDate = receivedDate;
        this.downloaded = downloaded;
        this.downloadState = downloadState;

        this.updatedDate = updatedDate;
        // A null list stays null and an empty list becomes a zero-length array. The array is newly
        // built, so later changes to the list do not reach this object.
        this.tagGroups = (tagGroups != null) ? tagGroups.toArray(new MGOnlineContentsListItem$TagGroup[0]) : null;
        this.available = available;

        this.sortOrder = sortOrder;
        this.rank = rank;
        // Same conversion for categories: null stays null, otherwise the result is a new String
        // array of the list's size.
        this.categories = (categories != null) ? categories.toArray(new String[0]) : null;
        this.purchased = purchased;
        return this;
    }
}
