/*
 * Opens the viewer activity that matches a content's file mode. startViewer builds a BookInfo from
 * the contents id, picks the activity class with getViewerClass, copies the caller's extras into
 * the intent and adds CONTENT_ID before starting it. The five-argument form passes the item's own
 * extras.
 */
package com.talbeza.android.publis_for_android_tongli.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.util.BookInfoUtils;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.magazine.MGViewerActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.wallpaper.WallpaperViewerActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.xmdf.XmdfViewerActivity;

/**
 * コンテンツの形式(BookInfo.FileMode)に合ったビューアを起動する。
 */
public class ViewerStarter {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private ViewerStarter() {
    }

    /**
     * The item's extras (isLookInside, IsStreaming, START_POS, ...) go to the viewer unchanged.
     */
    public static boolean startViewer(Context context, MGOnlineContentsListItem item,
            MGDatabaseManager databaseManager, MGContentsManager contentsManager, SyncManager syncManager) {
        return startViewer(context, item, item.getExtras(), databaseManager, contentsManager);
    }

    /**
     * @return ビューアを起動した場合はtrue、コンテンツの情報が得られない場合はfalse
     */
    public static boolean startViewer(Context context, MGOnlineContentsListItem item, Bundle extras,
            MGDatabaseManager databaseManager, MGContentsManager contentsManager) {
        BookInfo bookInfo = BookInfoUtils.createBookInfo(item.contentsId, databaseManager, contentsManager);
        // When createBookInfo yields null, nothing is started and the failure is logged under the
        // tag PUBLIS.
        if (bookInfo == null) {
            Log.e("PUBLIS", "ViewerStarter#startViewer no book info for " + item.contentsId);
            return false;
        }
        Intent intent = new Intent(context, getViewerClass(bookInfo.getFileMode()));
        // Extras are copied first so the CONTENT_ID set below always wins over any CONTENT_ID key
        // they carry.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("CONTENT_ID", item.contentsId);
        // Starting an activity from a non-Activity context such as a service or the application
        // needs FLAG_ACTIVITY_NEW_TASK, or Android throws; an Activity keeps the viewer in its own
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Text, PDF and EPUB books open in the reader; the magazine viewer takes the rest.
     */
    static Class getViewerClass(BookInfo.FileMode fileMode) {
        // Switching on an enum throws NullPointerException for a null fileMode, so getFileMode
        // must return a value.
        switch (fileMode) {
            case FILEMODE_AOZORA:
            case FILEMODE_TEXT:
            case FILEMODE_MOJIMONO:
            case FILEMODE_PDF:
            case FILEMODE_EPUB:
            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
                return ReaderActivity.class;
            case FILEMODE_WALLPAPER:
                return WallpaperViewerActivity.class;
            case FILEMODE_XMDF:
                return XmdfViewerActivity.class;
            default:
                return MGViewerActivity.class;
        }
    }
}
