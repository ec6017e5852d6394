/*
 * Supplies cover bitmaps for contents list items and starts downloads of missing covers.
 * loadCoverBitmap writes its choice into the BitmapInfo and returns true only for a cover specific
 * to the contents, otherwise storing the default cover and returning false. For http or https
 * cover URLs it loads the cached scaled cover or asks MGTaskManager for a download. The download
 * callback clears the loading flag, passes the contents ID to observers through updateCid and
 * cancels the recovery timer. Other URLs are read as paths relative to the contents ID directory.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$BitmapInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$CoverBitmapRendere;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$GetCoverImageListener;

import java.io.File;
import java.io.IOException;

public class CoverRenderer extends MGOnlineContentsListItem$CoverBitmapRendere {
    private MGFileManager fileManager = null;
    private MGTaskManager taskManager = null;
    private MGPurchaseContentsManager purchaseManager = null;
    private Context context = null;

    @Override
    public final void updateCid(String cid) {
        // Marks the renderer as changed, then hands the contents ID to its observers so they can
        // reload that cover.
        setChanged();
        notifyObservers(cid);
    }

    public CoverRenderer(Context context, MGFileManager fileManager, MGTaskManager tanageManager,
            MGPurchaseContentsManager purchaseManager) {
        this.context = context;
        this.fileManager = fileManager;
        this.taskManager = tanageManager;
        this.purchaseManager = purchaseManager;
    }

    /* (非 Javadoc)
     * @see com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem.CoverBitmapRendere#loadCoverBitmap(com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem.BitmapInfo, boolean)
     */
    @Override
    public final boolean loadCoverBitmap(MGOnlineContentsListItem$BitmapInfo binfo,
            boolean checkCache) {

        // The bitmap starts as whatever the BitmapInfo already holds, so with checkCache true and
        // a non-null incoming bitmap, an http item returns true with that bitmap and makes no
        // request.
        Bitmap bitmap = binfo.bitmap;
        MGOnlineContentsListItem item = binfo.item;

        // The single-pass loop lets each break jump straight to the default-cover ending.
        do {
            // An item already loading gets the default cover and a recovery timer but no second
            // request.
            if (item.isCoverLoading()) {
                recoveryHandler.startRecovery(item);
                Log.v("PUBLIS", "CoverRenderer:getIcon skip cover loading cid = "
                        + item.contentsId + " because it has already been in cover loading.");
                bitmap = CoverUtils.getDefaultCover(context);
                break;
            }

            // 表紙URLがない場合は表紙無し
            if (item.getCoverUrl() == null) {
                // A null cover URL always ends with the default cover and false.
                bitmap = null;
            }
            // 表紙URLが http(s) の場合
            else if ( (-1 != item.getCoverUrl().indexOf("http://")) || (-1 != item.getCoverUrl().indexOf("https://"))) {
                // サーバチェック(checkCache)がtrueなら、ローカルキャッシュのLoadはスキップ
                // false なら表紙のローカルロードを試みる、キャッシュ済の表紙をロード
                if (checkCache == false) {
                    // ローカルの表紙ファイルのロード
                    bitmap = CoverUtils.loadScaledCover(item.contentsId);
                }
                if (null == bitmap) {
                    // 表紙がないのでデフォルト表紙を出す
                    bitmap = CoverUtils.getDefaultCover(context);

                    // オフラインならDL処理ができないので終わり
                    if (MGConnectionManager.isCacheEnabled()) {
                        // When MGConnectionManager.isCacheEnabled() is true the download is
                        // skipped, which the comment above treats as offline, and the default
                        // cover is kept.
                        Log.v("PUBLIS", "CoverRenderer:getIcon skip cover loading cid = "
                                + item.contentsId + " because off line now");
                        break;
                    }

                    // リクエスト投下（タスクつくる）
                    {
                        // The flag is set before the request so that repeated calls for the same
                        // item during the download take the already-loading path.
                        item.setCoverLoading(true);
                        Log.v("PUBLIS", ">>getIcon::start cover loading cid=" + item.contentsId);
                        taskManager.getCoverImage(item.getCoverUrl(), item.contentsId,
                                new MGTaskManager$GetCoverImageListener() {
                                    @Override
                                    public final void onCoverImageResult(String cid, String code) {
                                        // A code that is null or other than "000" is only logged;
                                        // the loading flag is cleared and observers are still
                                        // notified.
                                        if (code == null || !code.equals("000")) {
                                            Log.v("PUBLIS", "#### CoverRenderer::result of requestGetCoverImage failed! cid=" + cid + ", code=" +  code);
                                            // エラーでも要求は満たしているのでコントローラーへは完了を連絡する
                                        }
                                        item.setCoverLoading(false);
                                        updateCid(cid);
                                        Log.v("PUBLIS", ">>getIcon::end cover loading cid=" + item.contentsId);
                                        recoveryHandler.cancelRecovery();
                                    }
                                }
                        );
                    }
                    // The default cover is returned with false while the download is pending.
                    break;
                }
            }
            else if (checkCache == false) {
                // A non-http cover URL forms the path from the contents ID, a separator and the
                // URL, for example "A1" and "cover.jpg" give "A1/cover.jpg".
                String cid = item.contentsId;
                MGFileManager fileManager = this.fileManager;
                // ローカルの表紙ファイルのロード
                bitmap = CoverUtils.loadScaledCover(cid);

                if (bitmap == null) {
                    // CAUTION: coverUrl相対パスの前提
                    StringBuilder builder = new StringBuilder(cid);
                    builder.append(File.separatorChar);
                    builder.append(item.getCoverUrl());
                    String path = builder.toString();
                    try {
                        // The bytes read are discarded; a successful read only resets the cover
                        // status, and an IOException is ignored, so the default cover is used
                        // either way.
                        fileManager.readFileBytes(path);
                        purchaseManager.resetCoverStatus(item.contentsId);
                    } catch (IOException e) {
                    }
                }
            }

            // デフォルトカバーさん登場
            if (bitmap == null) {
                bitmap = CoverUtils.getDefaultCover(context);
            }
            else {
                binfo.bitmap = bitmap; // コンテンツ固有の表紙である
                return true;
            }
        } while (false);
        // Reached on every break, storing the default cover and returning false.
        binfo.bitmap = bitmap; // デフォルトカバーの表紙である
        return false;
    }

    /*
     * 表紙画像リクエストのレスポンスが来ない場合に、自動回復する
     * 疑似タイマースレッド
     */
    final CoverRenderer$CoverRecoveryHandler recoveryHandler = new CoverRenderer$CoverRecoveryHandler(this);
}
