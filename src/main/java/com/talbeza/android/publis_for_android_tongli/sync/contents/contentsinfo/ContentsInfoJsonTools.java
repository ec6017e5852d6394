/*
 * Converts reading-state sync data between ContentsInfoJsonData objects and JSON text with JSONIC.
 * toJson flattens each content and its bookmarks into insertion-ordered maps, formats every Date
 * with DateUtils.getFormat() and encodes the root. parse decodes a stream into maps and lists and
 * rebuilds the same objects, parsing dates with the same format and reading the same keys that
 * toJson writes.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo;

import com.talbeza.android.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * コンテンツの読書状態（再生位置・しおり）の同期データとJSONの変換を行うクラス。
 * 形式: {"sync_date":日時, "contents":[{"content_id", "downloaded", "resume_position", "last_reading_date", "format",
 * "finished", "bookmark_number", "bookmarks":[{"position", "page_offset", "created_date", "comment"}]}]}
 * 日時はDateUtils.getFormat()の書式。
 */
public class ContentsInfoJsonTools {

    /** 同期データ */
    public static class ContentsInfoJsonData {
        /** フル同期を示す同期日時（同一オブジェクトで判定する） */
        public static final Date FULL_SYNC_DATE = new Date(0);
        /** 前回同期日時がない場合の値。フル同期になる */
        public static final Date DEFAULT_LAST_SYNC_DATE = FULL_SYNC_DATE;

        /**
         * syncDate is written as sync_date; contentsList must be non-null because toJson iterates
         * it directly.
         */
        public final Date syncDate;
        public final List<ContentsInfo> contentsList;

        /**
         * Both values are stored as given without copying, so later changes to the list show
         * through.
         */
        public ContentsInfoJsonData(Date syncDate, List<ContentsInfo> contentsList) {
            this.syncDate = syncDate;
            this.contentsList = contentsList;
        }

        /** 1コンテンツの読書状態 */
        public static class ContentsInfo {
            /**
             * Written with name() and read back with valueOf, so the constant names are the JSON
             * values; renaming one makes valueOf throw IllegalArgumentException for the old name.
             */
            public enum FormatType {
                PDF, MAGAZINE, NOVEL, XMDF, EPUB
            }

            /** しおり */
            public static class BookmarkInfo {
                public final String position;
                /**
                 * Kept as a string: parse takes page_offset through String.valueOf, so a JSON
                 * number 12 becomes "12" and a missing value becomes "null".
                 */
                public final String pageOffset;
                public final Date createdDate;
                public final String comment;

                public BookmarkInfo(String position, String pageOffset, Date createdDate, String comment) {
                    this.position = position;
                    this.pageOffset = pageOffset;
                    this.createdDate = createdDate;
                    this.comment = comment;
                }
            }

            public final String contentId;
            public final boolean isDownloaded;
            public final String resumePosition;
            public final Date lastReadingDate;
            public final FormatType formatType;
            public final boolean isFinished;
            /**
             * Written as given; parse does not compare it with the size of bookmarks.
             */
            public final int bookmarkNumber;
            /**
             * Must be non-null for toJson, which iterates it without a check.
             */
            public final List<BookmarkInfo> bookmarks;

            public ContentsInfo(String contentId, boolean isDownloaded, String resumePosition, Date lastReadingDate,
                    FormatType formatType, boolean isFinished, int bookmarkNumber, List<BookmarkInfo> bookmarks) {
                this.contentId = contentId;
                this.isDownloaded = isDownloaded;
                this.resumePosition = resumePosition;
                this.lastReadingDate = lastReadingDate;
                this.formatType = formatType;
                this.isFinished = isFinished;
                this.bookmarkNumber = bookmarkNumber;
                this.bookmarks = bookmarks;
            }
        }
    }

    /**
     * Produces an object holding sync_date and contents; an empty contentsList yields an empty
     * contents array.
     */
    public static String toJson(ContentsInfoJsonData data) {
        List<Object> contents = new ArrayList<Object>();
        for (ContentsInfoJsonData.ContentsInfo content : data.contentsList) {
            List<Object> bookmarks = new ArrayList<Object>();
            for (ContentsInfoJsonData.ContentsInfo.BookmarkInfo bookmark : content.bookmarks) {
                // LinkedHashMap keeps keys in put order, so the encoded objects list them in the
                // documented order.
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("position", bookmark.position);
                map.put("page_offset", bookmark.pageOffset);
                map.put("created_date", DateUtils.getFormat().format(bookmark.createdDate));
                map.put("comment", bookmark.comment);
                bookmarks.add(map);
            }
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("content_id", content.contentId);
            map.put("downloaded", content.isDownloaded);
            map.put("resume_position", content.resumePosition);
            map.put("last_reading_date", DateUtils.getFormat().format(content.lastReadingDate));
            // A null formatType throws NullPointerException here.
            map.put("format", content.formatType.name());
            map.put("finished", content.isFinished);
            map.put("bookmark_number", content.bookmarkNumber);
            map.put("bookmarks", bookmarks);
            contents.add(map);
        }
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put("sync_date", DateUtils.getFormat().format(data.syncDate));
        root.put("contents", contents);
        return JSON.encode(root);
    }

    /**
     * @throws net.arnx.jsonic.JSONException JSONでない場合
     * @throws ParseException 日時の書式が違う場合
     */
    public static ContentsInfoJsonData parse(InputStream inputStream) throws IOException, ParseException {
        Map<String, Object> root = JSON.decode(inputStream);
        List<ContentsInfoJsonData.ContentsInfo> list = new ArrayList<ContentsInfoJsonData.ContentsInfo>();
        // A missing contents key yields null and the for-each throws NullPointerException; a value
        // of another JSON type throws ClassCastException at the cast.
        for (Object contentObject : (List<?>) root.get("contents")) {
            Map<?, ?> content = (Map<?, ?>) contentObject;
            List<ContentsInfoJsonData.ContentsInfo.BookmarkInfo> bookmarks = new ArrayList<ContentsInfoJsonData.ContentsInfo.BookmarkInfo>();
            // Each content needs a bookmarks array, even if it is empty, for the same reason.
            for (Object bookmarkObject : (List<?>) content.get("bookmarks")) {
                Map<?, ?> bookmark = (Map<?, ?>) bookmarkObject;
                bookmarks.add(new ContentsInfoJsonData.ContentsInfo.BookmarkInfo((String) bookmark.get("position"),
                        String.valueOf(bookmark.get("page_offset")),
                        DateUtils.getFormat().parse((String) bookmark.get("created_date")),
                        (String) bookmark.get("comment")));
            }
            // downloaded and finished become true only for a JSON true, so missing or non-boolean
            // values read as false. bookmark_number goes through Number.intValue, so 3.0 becomes
            // 3, and a missing key throws NullPointerException. An unknown format name throws
            // IllegalArgumentException.
            list.add(new ContentsInfoJsonData.ContentsInfo((String) content.get("content_id"),
                    Boolean.TRUE.equals(content.get("downloaded")),
                    (String) content.get("resume_position"),
                    DateUtils.getFormat().parse((String) content.get("last_reading_date")),
                    ContentsInfoJsonData.ContentsInfo.FormatType.valueOf((String) content.get("format")),
                    Boolean.TRUE.equals(content.get("finished")),
                    ((Number) content.get("bookmark_number")).intValue(),
                    bookmarks));
        }
        return new ContentsInfoJsonData(DateUtils.getFormat().parse((String) root.get("sync_date")), list);
    }
}
