/*
 * Holds one bookmark's data for the bookmark list and the memo dialog: a title, a progress value,
 * start and end offsets, a type, a memo, a timestamp, a subtitle and an owning content id, plus a
 * selected flag that the list's checkboxes drive. The constructors build an empty placeholder, a
 * full item, or a copy. A long block of alias accessors lets callers that use other field names
 * read and write the same few fields, so writing through one alias changes what every other alias
 * of that field returns.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.text.format.DateFormat;

public class BookMarkListItem {
    private String title;
    private int progress;
    private String subtitle;
    private int startOffset;
    private int endOffset;
    private int type;
    private String memo;
    private Long timestamp;
    /**
     * Toggled from the list checkbox; the copy constructor does not copy it, so a copy always
     * starts unselected.
     */
    private boolean selected;
    private boolean edited;
    /** The content that the bookmark belongs to (the CID column). */
    private String contentsId;

    /**
     * Placeholder values: title, memo and subtitle empty, progress and both offsets -1, type 0,
     * timestamp 0. Like the full constructor, it leaves contentsId null.
     */
    public BookMarkListItem() {
        this("", -1, -1, -1, 0, "", 0L, "");
    }

    /**
     * Copies every data field, including contentsId, but not selected or edited, which keep their
     * false default. The memo dialog edits such a copy, so a typed memo reaches the listed item
     * only through what the save listener does with the copy.
     */
    public BookMarkListItem(BookMarkListItem bookmarkItem) {
        this.title = bookmarkItem.title;
        this.progress = bookmarkItem.progress;
        this.startOffset = bookmarkItem.startOffset;
        this.endOffset = bookmarkItem.endOffset;
        this.type = bookmarkItem.type;
        this.memo = bookmarkItem.memo;
        this.timestamp = bookmarkItem.timestamp;
        this.subtitle = bookmarkItem.subtitle;
        this.contentsId = bookmarkItem.contentsId;
    }

    /**
     * Sets both flags to false and leaves contentsId null, so it must be set afterwards through
     * setContentsId or one of its aliases.
     */
    public BookMarkListItem(String title, int progress, int start, int end, int type, String memo, Long timestamp, String subtitle) {
        super();
        this.selected = false;
        this.edited = false;
        this.title = title;
        this.progress = progress;
        this.startOffset = start;
        this.endOffset = end;
        this.type = type;
        this.memo = memo;
        this.timestamp = timestamp;
        this.subtitle = subtitle;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final void setStartOffset(int start) {
        this.startOffset = start;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setEndOffset(int end) {
        this.endOffset = end;
    }

    public final void setMemo(String memo) {
        this.memo = memo;
    }

    public final int getStartOffset() {
        return this.startOffset;
    }

    public final void setType(int type) {
        this.type = type;
    }    

    public final int getEndOffset() {
        return this.endOffset;
    }

    public final int getType() {
        return this.type;
    }      

    public final String getMemo() {
        return this.memo;
    }

    public final Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Formats the timestamp as a leading space followed by year/month/day and hour:minute, so the
     * result can be appended straight after other text.
     */
    public final String getFormattedDate() {
        return DateFormat.format(" yyyy/MM/dd kk:mm", this.timestamp).toString();
    }

    public final boolean isSelected() {
        return this.selected;
    }

    // The database, the reader, the magazine viewer and the sync code each name the same fields
    // differently: CID is contentsId, PAGE progress, EX1 to EX3 the start offset, end offset and
    // type, BOOKMARK_DESCRIPTION the memo, BOOKMARK_DATE the timestamp, PAGEREF the subtitle.
    public final String getContentsId() { return this.contentsId; }
    public final void setContentsId(String contentsId) { this.contentsId = contentsId; }
    public final String getContentId() { return this.contentsId; }
    public final void setContentId(String contentId) { this.contentsId = contentId; }
    public final String getBookId() { return this.contentsId; }
    public final void setBookId(String bookId) { this.contentsId = bookId; }
    public final int getPage() { return this.progress; }
    public final void setPage(int page) { this.progress = page; }
    public final void setPageNo(int pageNo) { this.progress = pageNo; }
    public final int getEx1() { return this.startOffset; }
    public final void setEx1(int ex1) { this.startOffset = ex1; }
    public final int getEx2() { return this.endOffset; }
    public final void setEx2(int ex2) { this.endOffset = ex2; }
    public final int getEx3() { return this.type; }
    public final void setEx3(int ex3) { this.type = ex3; }
    /**
     * Position, page top, restore and paragraph all read or write startOffset, the same field as
     * ex1. getParagraph has no setter and returns whichever of these was written last.
     */
    public final int getPosition() { return this.startOffset; }
    public final void setPosition(int position) { this.startOffset = position; }
    public final void setPageTop(int pageTop) { this.startOffset = pageTop; }
    public final int getRestore() { return this.startOffset; }
    public final void setRestore(int restore) { this.startOffset = restore; }
    public final int getParagraph() { return this.startOffset; }
    /**
     * Line number and offset both map to endOffset, the same field as ex2.
     */
    public final int getLineNo() { return this.endOffset; }
    public final void setLineNo(int lineNo) { this.endOffset = lineNo; }
    public final int getOffset() { return this.endOffset; }
    public final void setOffset(int offset) { this.endOffset = offset; }
    /**
     * Char number, index and format version all map to type, the same field as ex3. getIndex and
     * getFormatVersion change only through setCharNo, setEx3 or setType.
     */
    public final int getCharNo() { return this.type; }
    public final void setCharNo(int charNo) { this.type = charNo; }
    public final int getIndex() { return this.type; }
    public final int getFormatVersion() { return this.type; }
    public final String getDescription() { return this.memo; }
    public final void setDescription(String description) { this.memo = description; }
    public final Long getBookmarkDate() { return this.timestamp; }
    public final void setBookmarkDate(Long date) { this.timestamp = date; }
    /**
     * setDate and setBookmarkDate both write the timestamp that getFormattedDate reads.
     */
    public final void setDate(Long date) { this.timestamp = date; }
    public final String getPageRef() { return this.subtitle; }
    public final void setPageRef(String pageRef) { this.subtitle = pageRef; }
    public final String getPositionText() { return this.subtitle; }
    public final void setPositionText(String text) { this.subtitle = text; }
}
