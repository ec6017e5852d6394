/*
 * Builds the library's BookInfo record for one contents ID from the online contents list item, the
 * database manager's per-content records and the contents manager's format lookup. createBookInfo
 * finds the item through MGContentsManager's static lookup and, only when it exists, passes a
 * fresh BookInfo to fillBookInfo, which can also fill an existing instance directly. The file mode
 * is taken first from the stored ContentsInfo format, then from the contents manager, and finally
 * from the item's contents type when neither gives a format. Category, volume index, dates,
 * finished-reading flag, bookmark count and page direction are then set, and the page direction
 * depends on the file mode chosen earlier, so those steps must stay in this order.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo.Category;
import com.talbeza.android.ibunko.BookInfo.FileMode;
import com.talbeza.android.ibunko.BookInfo.PageDirection;
import com.talbeza.android.ibunko.BookInfo.PageLayout;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsType;
import com.talbeza.android.util.DateUtils;

import java.text.SimpleDateFormat;

public class BookInfoUtils {

    /**
     * Shared formatter from DateUtils, used only to turn ContentsInfo.downloadedDate into the
     * string stored in the genre field.
     */
    private static final SimpleDateFormat dateFormat = DateUtils.getFormat();

    /**
     * @return ライブラリで使用できるBookInfoインスタンス（コンテンツが見つからない場合は null）
     */
    public static BookInfo createBookInfo(String contentsId, MGDatabaseManager databaseManager, MGContentsManager contentsManager) {
        // A null item ends the method with null, and neither the database nor the contents manager
        // is consulted.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        BookInfo bookInfo = null;
        if (item != null) {
            bookInfo = new BookInfo();
            fillBookInfo(bookInfo, item, databaseManager, contentsManager);
        }
        return bookInfo;
    }

    /**
     * BookInfoにデータをセットする
     * @param bookInfo セット対象のBookInfo
     * @param item 元となるMGOnlineContentsListItem
     * @return 常にtrue
     */
    public static boolean fillBookInfo(BookInfo bookInfo, MGOnlineContentsListItem item, MGDatabaseManager databaseManager, MGContentsManager contentsManager) {
        // タイトル
        bookInfo.setTitle(item.getTitle());
        // レーベル名
        bookInfo.setSeries(item.getPublisher());

        // ファイル形式
        ContentsInfo contentsInfo = databaseManager.getContentsInfo(item.contentsId);
        // A database record takes priority; the contents manager is asked only when no record
        // exists, and -1 from either source means no format is known.
        int fileFormat;
        if (contentsInfo != null) {
            fileFormat = contentsInfo.format;
        } else {
            fileFormat = contentsManager.getContentFormatType(item.contentsId);
        }
        // ファイル形式（FileModeにセット）
        if (fileFormat != -1) {
            // Numeric format codes map one-to-one to file modes, for example 6 becomes
            // FILEMODE_EPUB_FIXEDLAYOUT and 10 becomes FILEMODE_PDF, while any unlisted code such
            // as 1 falls to the default FILEMODE_MG.
            switch (fileFormat) {
                case 0:
                    bookInfo.setFileMode(FileMode.FILEMODE_MOJIMONO);
                    break;
                case 5:
                    bookInfo.setFileMode(FileMode.FILEMODE_EPUB);
                    break;
                case 6:
                    bookInfo.setFileMode(FileMode.FILEMODE_EPUB_FIXEDLAYOUT);
                    break;
                case 10:
                    bookInfo.setFileMode(FileMode.FILEMODE_PDF);
                    break;
                case 7:
                    bookInfo.setFileMode(FileMode.FILEMODE_XMDF);
                    break;
                case 2:
                    bookInfo.setFileMode(FileMode.FILEMODE_WALLPAPER);
                    break;
                case 3:
                    bookInfo.setFileMode(FileMode.FILEMODE_MUSIC);
                    break;
                case 4:
                    bookInfo.setFileMode(FileMode.FILEMODE_VIDEO);
                    break;
                case 9:
                    bookInfo.setFileMode(FileMode.FILEMODE_EPUB_OMF);
                    break;
                case 8:
                    bookInfo.setFileMode(FileMode.FILEMODE_EPUB_EACH_ENC);
                    break;
                case 11:
                    bookInfo.setFileMode(FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT);
                    break;
                default:
                    bookInfo.setFileMode(FileMode.FILEMODE_MG);
                    break;
            }
        } else {
            // Without a format code the mode is guessed from the item itself, and the
            // novel-or-bunko test comes first, so such items get FILEMODE_MOJIMONO whatever their
            // contents type.
            Log.w("PUBLIS", "BookInfoUtils : convertBookInfoToMGOnlineContentsListItem() cannot load content format");
            if (item.isNovelOrBunko()) {
                bookInfo.setFileMode(FileMode.FILEMODE_MOJIMONO);
            } else if (item.getContentsType() == MGOnlineContentsListItem$ContentsType.wallpaper) {
                bookInfo.setFileMode(FileMode.FILEMODE_WALLPAPER);
            } else if (item.getContentsType() == MGOnlineContentsListItem$ContentsType.sound) {
                bookInfo.setFileMode(FileMode.FILEMODE_MUSIC);
            } else if (item.getContentsType() == MGOnlineContentsListItem$ContentsType.video) {
                bookInfo.setFileMode(FileMode.FILEMODE_VIDEO);
            } else {
                bookInfo.setFileMode(FileMode.FILEMODE_MG);
            }
        }

        // カテゴリ
        MGOnlineContentsListItem$ContentsType type = item.getContentsType();
        // The contents type is tested before the category string, so the string checks below run
        // only for types outside none, magazine, comic, novel and bunko, and the wallpaper type is
        // reached only when no category string matched.
        if (type == MGOnlineContentsListItem$ContentsType.none
                || type == MGOnlineContentsListItem$ContentsType.magazine
                || type == MGOnlineContentsListItem$ContentsType.comic) {
            bookInfo.setCategory(Category.COMMIC);
        } else if (type == MGOnlineContentsListItem$ContentsType.novel
                || type == MGOnlineContentsListItem$ContentsType.bunko) {
            bookInfo.setCategory(Category.NOVEL);
        } else if (item.getCategory() != null
                && item.getCategory().toUpperCase().equals("AOZORA")) {
            bookInfo.setCategory(Category.NOVEL);
            // This overwrites the file mode picked above, so an item whose category is "aozora" in
            // any letter case always ends up with FILEMODE_AOZORA.
            bookInfo.setFileMode(FileMode.FILEMODE_AOZORA);
        } else if (item.getCategory() != null
                && item.getCategory().toUpperCase().equals("MAGAZINE")) {
            bookInfo.setCategory(Category.COMMIC);
        } else if (item.getCategory() != null
                && (item.getCategory().equals("\u3089\u306e\u3079") || item.getCategory().equals("\u30e9\u30ce\u30d9"))) {
            // Unlike the AOZORA and MAGAZINE checks, this comparison against two fixed strings is
            // exact and case-sensitive.
            bookInfo.setCategory(Category.NOVEL);
        } else if (type == MGOnlineContentsListItem$ContentsType.wallpaper) {
            bookInfo.setCategory(Category.WALLPAPER);
        } else {
            // No category is set here, so the BookInfo keeps whatever category it held before the
            // call.
            Log.e("PUBLIS", "MGOnlineContentsListItem$ContentsType not found =>" +  type);
        }

        // コンテンツID
        bookInfo.setBookId(item.contentsId);
        // 巻数
        {
            // The rating string is split on runs of '$' and the first piece is the volume index:
            // "3$$x" gives 3, while "$5" splits into "" and "5", the empty first piece fails to
            // parse, and the index becomes 0.
            String rating = item.getRatingString();
            String arrRating[] = rating.split("[$]+");
            if (0 != arrRating.length) {
                try {
                    int index = Integer.valueOf(arrRating[0]);
                    bookInfo.setIndex(index);
                } catch (NumberFormatException e) {
                    bookInfo.setIndex(0);
                }
            } else {
                bookInfo.setIndex(0);
            }
        }
        // 追加日
        bookInfo.setCreatedDate(item.getLastDate());
        // 最終参照日
        bookInfo.setLastReadDate(databaseManager.getLastOpenDate(item.contentsId));
        // 発行日
        String dateAsString = null;
        // The genre stays null when there is no database record for this contents ID.
        if (null != contentsInfo) {
            dateAsString = dateFormat.format(contentsInfo.downloadedDate);
        }
        bookInfo.setGenre(dateAsString);
        // バージョン（リビジョン）
        bookInfo.resetRevision();
        // 著者情報
        bookInfo.setSubject(item.getSeriesName());
        // キャッシュバージョン
        bookInfo.resetCacheVersion();
        // 読了
        bookInfo.setArchived(databaseManager.isFinishReading(item.contentsId));
        // 読み進み状況
        bookInfo.resetProgress();
        // ページ順序
        bookInfo.setSortOrder(databaseManager.getBookmarkCount(item.contentsId));
        // その他
        bookInfo.resetDefaultConfig();

        // コンテンツ管理側に入っていない情報を補填
        // 著者名
        bookInfo.setAuthor(item.getNamePrefix());
        bookInfo.clearCover();
        // カバーイメージ
        bookInfo.setPublisher(item.getCoverUrl());
        // 保存場所
        bookInfo.setSourcePath(item.contentsId);
        // ロック
        bookInfo.unlock();
        // ページモード
        if (contentsInfo != null) {
            // The page direction is decided only when a database record exists; AOZORA and
            // MOJIMONO modes are always TO_RIGHT, other modes use TO_LEFT for scrollMode 0 and
            // TO_RIGHT for any other value, and no record gives AUTO.
            if (bookInfo.getFileMode() == FileMode.FILEMODE_AOZORA
                    || bookInfo.getFileMode() == FileMode.FILEMODE_MOJIMONO) {
                bookInfo.setPageDirection(PageDirection.TO_RIGHT);
            } else {
                if (contentsInfo.scrollMode == 0 ) {
                    bookInfo.setPageDirection(PageDirection.TO_LEFT);
                } else {
                    bookInfo.setPageDirection(PageDirection.TO_RIGHT);
                }
            }
        } else {
            bookInfo.setPageDirection(PageDirection.AUTO);
        }
        // ページ割り当て
        bookInfo.setPageLayout(PageLayout.AUTO);
        // カバーイメージURL
        bookInfo.clearCoverPath();
        // お気に入り
        bookInfo.clearFavorite();
        // ソートキー
        bookInfo.setSortKey(item.getSerialName());
        // ページ数
        bookInfo.setPageCount(item.getPageCount());
        // サブタイトル
        bookInfo.setLabel(item.getSubtitle());
        // レーティング
        bookInfo.setRating(item.getRating());
        // The result is true on every path, so callers cannot use it to detect missing data.
        return true;
    }
}
