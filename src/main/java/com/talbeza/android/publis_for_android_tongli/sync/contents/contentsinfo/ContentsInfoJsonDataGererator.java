/*
 * Builds the reading-state payload that is pushed to the server for each book on the shelf.
 * buildContentsInfoData walks the shelf records from the database and drops any that have no
 * online item or were never opened. For each remaining book it reads the resume page to infer a
 * FormatType. Downloaded books get their last-read position, formatted by formatBookmarkPosition,
 * and their bookmarks, gathered by loadBookmarks. Books that are not downloaded get an empty
 * position and no bookmarks. The resulting list is wrapped with the last sync date read from the
 * stored preference.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo.ContentsInfoJsonTools.ContentsInfoJsonData;
import com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo.ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo.ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo.FormatType;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * コンテンツの読書状態の情報を同期するためのjsonデータを作成するクラス
 */
public class ContentsInfoJsonDataGererator {
    /**
     * Source of shelf records, resume pages, bookmark lists, bookmark counts and the last-sync
     * preference.
     */
    private final MGDatabaseManager         databaseManager;
    private final MGPurchaseContentsManager purchaseContentsManager;

    public ContentsInfoJsonDataGererator(MGDatabaseManager        databaseManager,
                                         MGPurchaseContentsManager purchaseContentsManager){
        this.databaseManager         = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
    }

    /**
     * フォーマットに合わせて、栞データを出力する
     * 想定外のフォーマットの場合は、栞無しの形式で出力する
     * @param formatType フォーマットタイプ
     * @param page 表示ページ
     * @param paragraph 表示段落(テキスト用
     * @param offset   段落先頭からの表示バイト数(テキスト用
     * @param extra 栞データ(XMDF/EPUB用
     */
    private static String formatBookmarkPosition(FormatType formatType, int page, int paragraph, int offset, String extra) {
        // Unhandled types fall through to the default case and yield "", which callers treat as
        // "no position". For example, PDF with page 12 gives "12", and NOVEL with page 3,
        // paragraph 5, offset 120 gives "3,5,120". XMDF and EPUB return extra unchanged, so the
        // result can be null when extra is null.
        String ret = "";
        switch (formatType) {
            case PDF:
            case MAGAZINE:
                try {
                    ret = Integer.toString(page);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case NOVEL:
                try {
                    ret = Integer.toString(page) + ',' + paragraph + ',' + offset;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case XMDF:
            case EPUB:
                ret = extra;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 指定のコンテキストのブックマークを読みこむ
     * @param contentsId コンテンツID
     * @param formatType 栞のフォーマットタイプ
     * @return ブックマーク情報のリスト
     */
    private List loadBookmarks(String contentsId, FormatType formatType) {
        // Typed list that is returned through the raw List return type and read back as
        // BookmarkInfo by buildContentsInfoData.
        List<ContentsInfo.BookmarkInfo> ret = new ArrayList<ContentsInfo.BookmarkInfo>();

        List<BookMarkListItem> bookmarkList = new ArrayList<BookMarkListItem>();
        // getBookmarkList fills the list passed to it instead of returning one.
        databaseManager.getBookmarkList(bookmarkList, contentsId);

        for (BookMarkListItem item : bookmarkList) {
            String bookmarkStr = formatBookmarkPosition(formatType, item.getPage(), item.getParagraph(), item.getOffset(), item.getPageRef());
            // Drops bookmarks with no usable position, for example an EPUB bookmark whose page
            // reference is null or empty. The returned list can therefore be shorter than the
            // stored bookmark count.
            if (bookmarkStr == null || bookmarkStr.length() == 0) {
                continue;
            }
            // The index is sent as a string, and the stored timestamp is treated as epoch
            // milliseconds.
            ret.add(
                    new ContentsInfo.BookmarkInfo(
                            bookmarkStr,
                            Integer.toString(item.getIndex()),
                            new Date(item.getTimestamp()),
                            item.getTitle()));
        }
        return ret;
    }

    /**
     * ContentsInfoステータスデータ(JSON形式)を作成
     * @return 同期用データ
     */
    public final ContentsInfoJsonData buildContentsInfoData() {
        ContentsInfoJsonData data;

        List<ContentsInfo> list = new ArrayList<ContentsInfo>();

        List<MGDatabaseManager.ShelfContentsInfo> shelfContents = databaseManager.getShelfContentInfos();
        // Compared with equals, so only a stored date of exactly 0 ms counts as never read.
        Date NONE_LAST_READING_DATE = new Date(0);
        for (MGDatabaseManager.ShelfContentsInfo contents : shelfContents) {
            String contentsId     = contents.cid;
            //contents情報をshelfcontents情報から得る
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contents.cid);
            // Books with no matching online item are left out of the payload entirely.
            if(item == null){
                continue;
            }
            boolean isDownloaded  = item.isDownloaded();
            Date lastReadingDate = contents.lastOpenDate;
            //最終読書日時が1970/01/01(=0)なら読んだ履歴はないので更新しない。
            if(lastReadingDate.equals(NONE_LAST_READING_DATE)){
                continue;
            }
            boolean isFinished = contents.finishReading;      //読了しているかどうか

            // 詳細なパラメータはresumeページ情報から得る
            MGDatabaseManager$ResumePageData resumePage = databaseManager.getResumePage(contentsId);
                // For text books, ex1 and ex2 carry the paragraph and byte offset. Both being -1
                // is what marks a non-text book in the checks below.
                int page      = resumePage.getPage();
                int paragraph = resumePage.getEx1();
                int offset    = resumePage.getEx2();
                String position = resumePage.getPageRef();
                int format    = item.width;

                //栞データの形式からフォーマットを判定する
                FormatType formatType;
                // The format is inferred in this order. A non-empty position means XMDF when it
                // starts with "xmdfbookmark", otherwise EPUB. An empty position with paragraph and
                // offset both -1 means PDF when the item's width value (its content format) is 10,
                // EPUB when that format is an epub one, otherwise MAGAZINE. Anything else is NOVEL.
                if (position == null || position.length() == 0) {
                    if (paragraph == -1 && offset == -1) {
                        if (format == 10) {
                            formatType = FormatType.PDF;
                        } else if (MGContentsManager.getFormatName(format).startsWith("epub")) {
                            formatType = FormatType.EPUB;
                        } else  {
                            formatType = FormatType.MAGAZINE;
                        }
                    } else {
                        formatType = FormatType.NOVEL;
                    }
                } else {
                    if (position.startsWith("xmdfbookmark")) {
                        formatType = FormatType.XMDF;
                    } else {
                        formatType = FormatType.EPUB;
                    }
                }

                // 未ダウンロードなら栞情報なしで登録する
                if(!isDownloaded){
                    // The finished flag is forced to false and the bookmark count to 0 whatever
                    // the database holds, and the empty list keeps the bookmarks field non-null.
                    ContentsInfo content =  new ContentsInfo(
                                contentsId,
                                isDownloaded,
                                "",
                                lastReadingDate,
                                formatType,
                                false,
                                0,
                                new ArrayList<ContentsInfo.BookmarkInfo>()
                        );
                    list.add(content);
                }
                else{
                    String bookmarkStr = formatBookmarkPosition(formatType, page, paragraph, offset, position);
                    // An EPUB type chosen from the format name has an empty or null position, so
                    // formatBookmarkPosition can return null here. The guard makes it "".
                    if (bookmarkStr == null) bookmarkStr = "";
                    //最後に読んだページを持っている
                    //ブックマークの件数を保存
                    int bookmarkNumber = databaseManager.getBookmarkNumber(contentsId);
                    List<ContentsInfo.BookmarkInfo> bookmarks = loadBookmarks(contentsId, formatType);
                    ContentsInfo content =  new ContentsInfo(
                            contentsId,
                            isDownloaded,
                            bookmarkStr,
                            lastReadingDate,
                            formatType,
                            isFinished,
                            bookmarkNumber,
                            bookmarks
                    );
                    list.add(content);
                }
        }

        Date lastSyncDate;
        // A missing preference uses DEFAULT_LAST_SYNC_DATE. A value that fails to parse with
        // DateUtils.getFormat() falls back to epoch 0 instead.
        String strDate = databaseManager.getPreference("CONTENTS_INFO_LAST_SYNC_DATE");
        if(strDate == null){
            lastSyncDate = ContentsInfoJsonData.DEFAULT_LAST_SYNC_DATE;
        }else{
            try {
                lastSyncDate = DateUtils.getFormat().parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
                lastSyncDate = new Date(0);
            }
        }

        // The list can be empty when no shelf book has been opened; the date is still included.
        data = new ContentsInfoJsonData(lastSyncDate, list);
        return data;
    }
}
