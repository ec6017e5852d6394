/*
 * Manages cover images cached under tmp by contents ID. Covers are read downscaled, and a default
 * cover is decoded once and shared. The time each cover was fetched is saved through
 * MGDatabaseManager. deleteChangedCovers runs on an AsyncTask and compares these times with the
 * online contents list. It removes cached covers whose content was registered after the fetch,
 * then reports the removed IDs.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表紙画像のキャッシュ（tmp/コンテンツID）を扱うクラス。
 * 取得した時刻をDOWNLOADED_COVER_TIMESTAMPに保存し、コンテンツの登録日がそれより新しい表紙を更新対象とする。
 */
public class CoverUtils {

    /** 縮小後の幅の上限 */
    private static final int MAX_COVER_WIDTH = 320;
    /**
     * Filled lazily by getDefaultCover under the class lock, then shared by all callers.
     */
    private static Bitmap defaultCover;

    private CoverUtils() {
    }

    static String coverPath(String contentsId) {
        // Relative path: ID abc gives tmp/abc, which MGFileManager resolves.
        return "tmp" + File.separatorChar + contentsId;
    }

    public static boolean hasCachedCover(String contentsId) {
        return MGFileManager.fileExists(coverPath(contentsId));
    }

    /**
     * キャッシュの表紙を幅MAX_COVER_WIDTH以下に縮小して読み込む。ない・読めない場合はnull。
     */
    public static Bitmap loadScaledCover(String contentsId) {
        String path = MGFileManager.getFilePath(coverPath(contentsId), false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size doubles until the width fits. For a 1200 px width the loop tries 1200,
        // 600 and 300 and ends at 4; for 640 px it stops at 2 because 320 is not above the limit.
        // If the file is missing, outWidth is not positive, so the loop ends at 1 and the second
        // decode returns null.
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_COVER_WIDTH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static synchronized Bitmap getDefaultCover(Context context) {
        if (defaultCover == null) {
            // Decoded only while the cached value is null, so the context of later calls is
            // ignored; synchronized prevents two first calls from both decoding.
            defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
        }
        return defaultCover;
    }

    /** 表紙を取得した時刻（コンテンツID→Long）の一覧 */
    public static HashMap getCoverVersions(MGDatabaseManager databaseManager) {
        HashMap map = new HashMap();
        databaseManager.loadCoverTimestamps(map);
        return map;
    }

    public static void saveUpdateTime(String contentsId, MGDatabaseManager databaseManager) {
        // Stores wall-clock milliseconds, which isCoverUpdated compares with the content's
        // createdDate.
        databaseManager.saveCoverTimestamp(contentsId, System.currentTimeMillis());
    }

    /**
     * 表紙の取得時刻がない、またはコンテンツの登録日が取得時刻より新しければtrue
     */
    public static boolean isCoverUpdated(String contentsId, HashMap versions) {
        Long savedTime = (Long) versions.get(contentsId);
        if (savedTime == null) {
            return true;
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        // A content missing from the online list, or one without createdDate, counts as unchanged.
        // Example: a saved time of 1000 and a createdDate of 1500 give true, while equal times
        // give false.
        return item != null && item.createdDate != null && item.createdDate.getTime() > savedTime.longValue();
    }

    /**
     * 更新された表紙のキャッシュをバックグラウンドで削除し、削除したコンテンツIDをlistenerへ通知する。
     */
    public static AsyncTask deleteChangedCovers(final List contentsIds, final MGDatabaseManager databaseManager,
            final CoverUtils$DeleteCoverListener listener) {
        return new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... params) {
                // Timestamps are loaded once per run, on the background thread, and reused for
                // every ID.
                HashMap versions = getCoverVersions(databaseManager);
                ArrayList deleted = new ArrayList();
                for (Object contentsId : contentsIds) {
                    // Checked for each ID so that cancel() stops the loop early; a cancelled
                    // AsyncTask does not reach onPostExecute, so the listener is not called.
                    if (isCancelled()) {
                        break;
                    }
                    // Elements must be Strings, or the cast throws ClassCastException.
                    String cid = (String) contentsId;
                    if (hasCachedCover(cid) && isCoverUpdated(cid, versions)) {
                        MGFileManager.deleteRecursively(coverPath(cid));
                        deleted.add(cid);
                    }
                }
                return deleted;
            }

            @Override
            protected void onPostExecute(ArrayList deleted) {
                listener.onCoversDeleted(deleted);
            }
        }.execute();
    }
}
