/*
 * Resumes a download request after its license is loaded, or finishes it without downloading when
 * the stored contents already verify. A request found in canceledContents is removed from that set
 * and reported as canceled. When useService is set, files under the license's contents directory
 * are deleted and a fresh download request is made; otherwise a valid contents Jar leads to a
 * space check, a license file copy, a contents info update and a result notification, and an
 * invalid one falls through to the fresh request.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The license field is only set inside run, from loadLicenseForCurrent.
 */
class LicenseResumeRunnable implements Runnable {
    private MGDownloadManager manager;
    private String contentsId;
    private MGContentsManager$MGLicense license;
    private MGDownloadManager$DlReqInfo dlReqInfo;
    private int errorCode;
    private boolean autoStart;

    LicenseResumeRunnable(MGDownloadManager manager, String contentsId, MGDownloadManager$DlReqInfo dlReqInfo,
                          int errorCode, boolean autoStart) {
        this.manager = manager;
        this.contentsId = contentsId;
        this.dlReqInfo = dlReqInfo;
        this.errorCode = errorCode;
        this.autoStart = autoStart;
    }

    @Override
    public void run() {
        synchronized (manager.listLock) {
            // contentsIdがキャンセルされているか
            if(manager.canceledContents.contains(contentsId)){
                // Removing the id here means a later resume for the same contents is not seen as
                // canceled.
                manager.canceledContents.remove(contentsId);
                // キャンセルされている場合、resultの通知を行う
                manager.postCanceled(contentsId, dlReqInfo);
                // 終了する
                return;
            }
        }
        // nullチェックなし
        license = manager.purchaseContentsManager.loadLicenseForCurrent(contentsId, MGContentsManager$LoadLicenseSortMode.SORT_FULL);

        // フラグが有効な場合はループファイルを削除する
        if (dlReqInfo.useService) {
            MGContentsManager.deleteFilesInDirectory(license.contentsId, false);

        } else {

            // コンテンツJar検証を行う
            boolean verifyJarRet = MGContentsManager.isLicenseValid(license, manager.fileManager);
            if (verifyJarRet) {
                Log.i("PUBLIS", "startRequestDownloadContent::verifyJar == true, skip downloading");

                boolean copyResult = false;
                int err = 0;
                // 空き容量チェック
                if (!MGFileManager.hasEnoughSpaceAt(license.contentsId, license.requiredSize)) {
                    // The copy is skipped, so copyResult stays false and the failure branch
                    // reports -50.
                    err = -50;
                } else {
                    StringBuilder src = new StringBuilder(license.contentsId);
                    src.append(File.separatorChar).append(license.licenseFileName);
                    StringBuilder dst = new StringBuilder(license.contentsId);
                    dst.append(File.separatorChar);
                    // ライセンスファイルをコンテンツフォルダへコピー
                    try {
                        // A non-zero return from copyFile or an IOException both leave copyResult
                        // false, which becomes -51.
                        copyResult = (manager.fileManager.copyFile(src.toString(), dst.toString(),
                                (MGFileManager$FileCopyNotifycationListener) null) == 0);
                    } catch (IOException e) {
                        copyResult = false;
                    }
                    if (!copyResult) {
                        err = -51;
                    }
                }

                // jacsRootParam取得・保存
                MGContentsManager.applyContentsInfoFile(contentsId, manager.fileManager, manager.databaseManager, manager.userId, true);
                // These two steps run whether the copy succeeded or not.
                manager.purchaseContentsManager.requestContentsUpdate(contentsId);

                MGDownloadManager$DlReqInfo newInfo = dlReqInfo;

                // Success reports the errorCode given to the constructor, not 0; failure reports
                // -50 or -51, to both handleDownloadResult and downloadServiceManager.
                if (copyResult) {
                    // 成功時
                    manager.handleDownloadResult(errorCode, newInfo.showDialog, true, contentsId);
                    manager.downloadServiceManager.notifyDownloaded(contentsId, errorCode);
                } else {
                    // 失敗時
                    manager.handleDownloadResult(err, newInfo.showDialog, true, contentsId);
                    manager.downloadServiceManager.notifyDownloaded(contentsId, err);
                }

                return;
            }

        }

        // Reached when useService is set or the Jar check fails.
        ContentsInfo contentsInfo = manager.databaseManager.getContentsInfo(contentsId);
        if (contentsInfo != null && contentsInfo.loopFlag) {
            // dbのループフラグを消す
            contentsInfo.loopFlag = false;
        }

        // license取得後、ダウンロードリクエストとして追加
        manager.requestDownload(license, 2, dlReqInfo.showDialog, dlReqInfo.listener, dlReqInfo.useService, dlReqInfo.retryOnNetworkError, autoStart);
    }
}
