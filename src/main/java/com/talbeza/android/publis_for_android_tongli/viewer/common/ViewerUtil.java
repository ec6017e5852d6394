/*
 * Static helpers for the viewer. Tap geometry starts from the tap area width. That width comes
 * from a novel or comic preference, chosen by SettingViewerActivity or by the current book's file
 * mode. It feeds the tap direction checks, the top menu offset and the available menu height.
 * Resume pages are stored under a key built from bookmanagerId and the look-inside flag. Other
 * helpers classify the BookInfo held in Config, trim timestamps to whole seconds, mute or unmute
 * music and send broadcasts.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Display;
import android.view.WindowManager;

import com.talbeza.android.ibunko.BookEPUBIBunko$ContentType;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;

import java.util.Date;

/**
 * ビューアーに関するユーティリティクラス。
 */
public class ViewerUtil {

    /**
     * Package-private; other callers read it through getSeekBarMaxValue.
     */
    static final int SEEK_BAR_MAX_VALUE = 50;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ViewerUtil() {
    }

    /**
     * 日時のミリ秒以下を切り捨てる。
     *
     * @param time 日時（ミリ秒）
     * @return 秒単位に切り捨てた日時（ミリ秒）
     */
    private static final long truncateToSeconds(long time) {
        // Integer division drops the sub-second part, e.g. 1234567 becomes 1234 and then 1234000;
        // negative times round toward zero, so -1500 gives -1000.
        return time / 1000L * 1000L;
    }

    /**
     * DB操作
     * 再開ページを読み込む。
     *
     * @param gdb         データベース
     * @param isLookInto  look inside版かどうか
     * @param bookmanagerId  bookmanagerId
     * @return 再開ページに関するデータ
     */
    public static MGDatabaseManager$ResumePageData loadResumePageData(
            MGDatabaseManager gdb, boolean isLookInto, String bookmanagerId) {
        // Builds the same key as saveResumePageData, so a look-inside copy and the full book keep
        // separate resume pages.
        return gdb.getResumePage(buildResumeKey(isLookInto, bookmanagerId));
    }

    /**
     * タップ位置からページ移動方向を判定する。
     * 上端のオフセット領域を除き、左右の位置で判定する。
     *
     * @param tapX タップしたX座標
     * @param tapY タップしたY座標
     * @return タップ位置からのページ移動方向
     */
    public static final ViewerUtil$TapPageMoveDirection getTapPageMoveDirection(final Context context
            , final float tapX, final float tapY) {
        int tapAreaWidth = getTapAreaWidth(context);
        int offset = getMenuOffset(context);
        Display display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int maxWidth = display.getWidth();
        // The top band is checked first, so a tap there gives NONE even at the far left or right
        // edge.
        if (tapY < offset) {
            // tapped within the top offset area
            return ViewerUtil$TapPageMoveDirection.NONE;
        }
        // Example: width 720 and tap area 100 give LEFT for x below 100 and RIGHT for x above 620;
        // x exactly 100 or 620 falls to NONE.
        if (tapX < tapAreaWidth) {
            // tapped at left side
            return ViewerUtil$TapPageMoveDirection.LEFT;
        } else if (tapX > maxWidth - tapAreaWidth) {
            // tapped at right side
            return ViewerUtil$TapPageMoveDirection.RIGHT;
        } else {
            // tapped at center area
            return ViewerUtil$TapPageMoveDirection.NONE;
        }
    }

    /**
     * タップ位置から縦スクロール方向を判定する。
     *
     * @param y タップしたY座標
     * @return タップ位置からの縦スクロール方向
     */
    public static final ViewerUtil$VerticalTapPageMoveDirection getVerticalTapPageMoveDirection(final Context context
            , final float y) {
        // The tap area setting also serves as the height of the top and bottom bands, and unlike
        // getTapPageMoveDirection no menu offset is applied.
        int tapAreaWidth = getTapAreaWidth(context);
        Display display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int maxHeight = display.getHeight();
        // Example: height 1280 and tap area 100 give UP for y below 100 and DOWN for y above 1180.
        if (y < tapAreaWidth) {
            // tapped at upper side
            return ViewerUtil$VerticalTapPageMoveDirection.UP;
        } else if (y > maxHeight - tapAreaWidth) {
            // tapped at lower side
            return ViewerUtil$VerticalTapPageMoveDirection.DOWN;
        } else {
            // tapped at center area
            return ViewerUtil$VerticalTapPageMoveDirection.NONE;
        }
    }

    /**
     * 再開ページ保存時にIDを作成する。
     *
     * @param isLookInto look inside版かどうか
     * @param bookmanagerId bookmanagerId
     * @return 再開ページの保存に使用するIDにして返す
     */
    private static String buildResumeKey(boolean isLookInto, String bookmanagerId) {
        // Example: id abc with the look-inside flag becomes abc_lookinside; without the flag the
        // id is used unchanged.
        return isLookInto ? bookmanagerId + "_lookinside" : bookmanagerId;
    }

    /**
     * Height of the top band that getTapPageMoveDirection ignores and getAvailableMenuHeight
     * subtracts: the large scale plus 0.666 of (small scale minus tap area width), truncated by
     * the int cast. Example: large 100, small 160 and tap 100 give 100 + 39.96, which becomes 139.
     * A tap width above the small scale makes the result smaller than the large scale.
     */
    private static int getMenuOffset(final Context con)
    {
        final PublisPreferenceManager p = PublisPreferenceManager.getInstance();
        return (int)(p.getLargeScale() + 0.666F * (float)(p.getSmallScale() - getTapAreaWidth(con)));
    }

    /**
     * Sends a broadcast that carries only this action string, with no extras and no target
     * component.
     */
    public static final void sendOnChangeBroadcast(final Context con) {
        Intent intent = new Intent();
        intent.setAction("com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_ONCHANGE_OTHER_APP");
        con.sendBroadcast(intent);
    }

    /**
     * ミュート状態を設定する
     *
     * @param isMuted ミュートする場合はtrue
     */
    public static final void setMuted(final Context con, final boolean isMuted) {
        // Only the music stream is muted or unmuted; the sound preference is not written here.
        AudioManager audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMuted);
    }

    /**
     * 再開ページを保存するDB操作
     *
     * @param gdb        データベース
     * @param isLookInto look inside版かどうか
     * @param bookmanagerId  bookmanagerId
     * @param data       再開ページに関するデータ
     */
    public static void saveResumePageData(MGDatabaseManager gdb, boolean isLookInto
            , String bookmanagerId, MGDatabaseManager$ResumePageData data) {
        // A null data is ignored and nothing is saved.
        if (data != null) {
            gdb.saveResumePageSafe(buildResumeKey(isLookInto, bookmanagerId), data);
        }
    }

    /**
     * アイテムの日時のミリ秒以下を切り捨てる。
     *
     * @param item 対象アイテム
     */
    public static final void truncateItemTime(BookMarkListItem item) {
        // 秒未満を切り捨てる
        item.setTimestamp((Long.valueOf(truncateToSeconds(item.getTimestamp().longValue()))));
    }

    /**
     * 作成したブックマークに書籍名を付け、日時を秒単位にそろえる。
     */
    public static final void applyBookmarkInfo(BookMarkListItem item) {
        // The current book comes from Config under the key BookInfo; when none is set, the title
        // is left as it is.
        BookInfo b = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        // The item title must be non-null; only an empty title is replaced, so a title the item
        // already has is kept.
        if (b != null && item.getTitle().length() == 0) {
            item.setTitle(b.getTitle());
        }
        // Trimming runs whether or not a title was set.
        truncateItemTime(item);
    }

    /**
     * 保存済みのブックマークを現在の形式にそろえる(日時は秒単位)。
     */
    public static final void updateBookmark(BookMarkListItem item) {
        // For a saved bookmark, only the timestamp is changed, to whole seconds.
        truncateItemTime(item);
    }

    /**
     * 日時のミリ秒以下を切り捨てる。
     *
     * @param t 日時
     */
    public static final void truncateDateToSeconds(Date t) {
        // Changes the passed Date in place, e.g. 12:00:00.750 becomes 12:00:00.000.
        t.setTime(truncateToSeconds(t.getTime()));
    }

    /**
     * ミュートが有効かどうかを調べる
     *
     * @return ミュートが有効な場合はtrue
     */
    public static final boolean isMuteEnabled() {
        // The sound preference must be a non-null Integer for the cast and unboxing; any nonzero
        // value counts as enabled.
        Integer ret =
                (Integer) PublisPreferenceManager.getInstance().getPreferenceValue(R.string.preference_sound_key);
        return ret == 0 ? false : true;
    }

    /**
     * レンダリングの再開を通知する
     */
    public static final void sendRestartRenderingBroadcast(final Context con) {
        // Same pattern as sendOnChangeBroadcast, with the restart-rendering action.
        Intent intent = new Intent();
        intent.setAction("com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_RESTART_RENDERING");
        con.sendBroadcast(intent);
    }

    /**
     * 設定が固定レイアウト書籍かどうかを返す
     *
     * @return 設定が固定レイアウトの場合はtrue、さもなくばfalse
     */
    public static final boolean isFixedLayoutBook() {
        // Three EPUB file modes count as fixed layout; with no BookInfo in Config the answer is
        // false.
        BookInfo b = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        return b != null && (b.getFileMode() == BookInfo.FileMode.FILEMODE_EPUB_FIXEDLAYOUT
                || b.getFileMode() == BookInfo.FileMode.FILEMODE_EPUB_OMF
                || b.getFileMode() == BookInfo.FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT);
    }

    public static final void toggleMute(final Context con) {
        con.getSystemService(Context.AUDIO_SERVICE);
        // The flip follows the stored mute preference, not the live stream state: when
        // isMuteEnabled is false the music stream is muted, otherwise it is unmuted.
        if (!isMuteEnabled()) {
            ViewerUtil.setMuted(con, true);
        } else {
            ViewerUtil.setMuted(con, false);
        }

    }

    /**
     * 設定がPDFかどうかを返す
     *
     * @return 設定がPDFの場合はtrue、さもなくばfalse
     */
    public static final boolean isPdfBook() {
        // Only FILEMODE_PDF qualifies; with no BookInfo the answer is false.
        BookInfo b = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        return (b != null && b.getFileMode() == BookInfo.FileMode.FILEMODE_PDF);
    }

    /**
     * タップエリアの幅を取得する
     *
     * @return int 現在のタップエリアの幅
     */
    public static final int getTapAreaWidth(final Context con) {
        int mode;
        // In the settings screen the activity's isNovelViewer flag picks the key, and the loaded
        // book is ignored.
        if (con instanceof SettingViewerActivity) {
            mode = ((SettingViewerActivity) con).isNovelViewer() ? R.string.preference_novel_tap_page_move_area_key : R.string.preference_comic_tap_page_move_area_key;
        } else {
            final BookInfo b = (BookInfo) Config.getInstance().getValue("BookInfo", null);
            boolean isNovel = false;
            // Five text-based file modes count as novels; any other mode, or no BookInfo at all,
            // uses the comic key.
            if(b != null) {
                switch (b.getFileMode()) {
                    case FILEMODE_AOZORA:
                    case FILEMODE_EPUB:
                    case FILEMODE_EPUB_EACH_ENC:
                    case FILEMODE_MOJIMONO:
                    case FILEMODE_XMDF:
                        isNovel = true;
                        // The novel cases fall through into default only after isNovel has been
                        // set.
                        default: break;
                }
            }
            mode = isNovel ? R.string.preference_novel_tap_page_move_area_key : R.string.preference_comic_tap_page_move_area_key;
        }
        final PublisPreferenceManager p = PublisPreferenceManager.getInstance();
        // The stored value is parsed from its string form, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(p.getPreferenceValue(mode).toString());
    }

    public static final BookEPUBIBunko$ContentType getEpubContentType()
    {
        // A missing epubcontenttype entry reaches fromIndex as -1.
        return BookEPUBIBunko$ContentType.fromIndex(Config.getInstance().getInteger("epubcontenttype", Integer.valueOf(-1)).intValue());
    }

    public static final int getAvailableMenuHeight(final Context c)
    {
        Display display =
                ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Example: screen height 1280 with a menu offset of 139 leaves 1141.
        int curHeight = display.getHeight() - getMenuOffset(c);
        return curHeight;
    }
    /**
     * リーダーメニューの種類を取得
     *
     * @return menutype
     */
    final static public ViewerUtil$ReaderMenuType getReaderMenuType() {
        // INDEX is the default; fixed layout is checked before PDF, and their file modes differ,
        // so at most one branch can match.
        ViewerUtil$ReaderMenuType menuType = ViewerUtil$ReaderMenuType.INDEX;
        if (isFixedLayoutBook()) {
            menuType = ViewerUtil$ReaderMenuType.CONTENTS;
        } else if (isPdfBook()) {
            menuType = ViewerUtil$ReaderMenuType.THUMBNAIL;
        }
        return menuType;
    }

    /**
     * シークバーの最大値を取得
     * @return 最大値（50）
     */
    static final public int getSeekBarMaxValue()
    {
        return SEEK_BAR_MAX_VALUE;
    }
}
