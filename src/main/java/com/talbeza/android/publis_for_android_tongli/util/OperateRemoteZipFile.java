/*
 * Downloads a zip archive to a local path on an AsyncTask, extracts it when the server sends new
 * content, and then removes the archive. receiveAndExtractZip starts the task at once and returns
 * a handle. The handle's cancel aborts the HTTP transfer for the URL and cancels the task, which
 * the extraction also polls. Progress goes to the listener from the background thread, and
 * failures reach onResponse as a response carrying a result code.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$Cancellable;

import org.openintents.filemanager.util.FileUtils;

/** 指定したURLからzipファイルをダウンロードし、解凍する */
public class OperateRemoteZipFile {
    /** レスポンスにエラーコードを設定して返す(レスポンスがnullの場合は新規作成する) */
    static MGConnectionManager$MGResponse withErrorCode(MGConnectionManager$MGResponse response, String errorCode) {
        // The passed response is changed in place, so the caller's object carries the code too.
        if (response == null) {
            response = new MGConnectionManager$MGResponse();
        }
        response.resultCode = errorCode;
        return response;
    }

    /**
     * サーバーからzipファイルをダウンロードして解凍し、その経過を listener に通知する。
     *
     * @param targetPath ダウンロードしたzipファイルの保存先
     * @return 外部からタスクを中断するためのインターフェース
     */
    public final OperateRemoteZipFile$TaskInterface receiveAndExtractZip(final MGFileManager manager, final String url, final String targetPath, final String archiveName, final OperateRemoteZipFile$ReceiveAndExtractZipListener listener) {
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // 本処理への影響を抑えるため、優先度を下げる
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                if (listener != null) {
                    listener.onStart();
                }
                MGConnectionManager$MGResponse response = MGConnectionManager.getFile(url, targetPath, archiveName, true, manager);

                // This check runs after getFile returns, so a cancel during the download ends
                // here: the file is deleted and code L04 is sent. onFinished is not called on this
                // path.
                if (isCancelled()) {
                    // キャンセルされていた場合は、ダウンロードしたファイルを削除してエラーコードL04を通知する
                    MGFileManager.deleteRecursively(targetPath);
                    if (listener != null) {
                        listener.onResponse(withErrorCode(response, "L04"));
                    }
                } else if (response != null && (response.httpStatus == 200 || response.httpStatus == 304)) {
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                    // A 304 is passed to onResponse like a 200, but only a 200 leads to
                    // onDownloaded, extraction and onFinished. For a 304, the file at targetPath
                    // is deleted and no further callback follows.
                    if (response.httpStatus == 200) {
                        // ローカルファイルの更新があった場合のみ、解凍処理を実行する
                        if (listener != null) {
                            listener.onDownloaded();
                        }
                        String unzipTargetDir = FileUtils.d(targetPath);
                        // The Cancellable lets unzipFile stop once cancel has been called on the
                        // handle.
                        boolean unzipResult = MGFileManager.unzipFile(targetPath, unzipTargetDir, new MGTaskManager$Cancellable() {
                            @Override
                            public final boolean isTaskCancelled() {
                                return isCancelled();
                            }
                        });
                        if (!unzipResult) {
                            Log.e("PUBLIS", "RemoteZipFileOperation#executeReceiveAndExtractZipFile failed to unzip file!!");
                            // On failure, both the extraction output and the archive are removed
                            // and onFinished(false) is sent. On success, only the archive is
                            // deleted.
                            MGFileManager.deleteRecursively(unzipTargetDir);
                            MGFileManager.deleteRecursively(targetPath);
                            if (listener != null) {
                                listener.onFinished(false);
                            }
                        } else {
                            MGFileManager.deleteRecursively(targetPath);
                            if (listener != null) {
                                listener.onFinished(true);
                            }
                        }
                    } else {
                        MGFileManager.deleteRecursively(targetPath);
                    }
                } else {
                    // Reached for a null response or any status other than 200 and 304.
                    // withErrorCode creates a response when none came back, so onResponse receives
                    // a non-null one carrying L08.
                    Log.i("PUBLIS", "RemoteZipFileOperation#executeReceiveAndExtractZipFile response = null");
                    MGFileManager.deleteRecursively(targetPath);
                    if (listener != null) {
                        listener.onResponse(withErrorCode(response, "L08"));
                    }
                }
                return null;
            }

        };

        OperateRemoteZipFile$TaskInterface ti = new OperateRemoteZipFile$TaskInterface() {
            @Override
            public final boolean cancel() {
                // The HTTP request is aborted only while MGConnectionManager reports one for this
                // URL. cancel(true) also interrupts the task's thread, and its result is returned.
                if (url != null && MGConnectionManager.hasHttpGetInfo(url)) {
                    // 通信中であれば中断する
                    MGConnectionManager.abortHttpGet(url);
                }
                return task.cancel(true);
            }
        };

        task.execute();
        return ti;
    }
}
