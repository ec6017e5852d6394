/*
 * Downloads a font archive after the user agrees to it, writes it to disk, checks its size,
 * unpacks the font files next to it and reports a result code through OnDownloadListener. It also
 * tells whether the installed fonts are valid, by existence and exact byte length, and moves fonts
 * found in the old data directory to their new place. startDownload shows the confirmation dialog,
 * and a DownloadTask then drives downloadListener: onStart, onContentLength, onData and
 * onProgress, and finally onResult or onCancel. Those callbacks share fontOutput, progressDialog
 * and the cancelled flag. The static dialogShowing flag lets only one download flow run at a time
 * across all instances.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Window;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.widget.CustomProgressDialog;
import com.talbeza.android.util.DownloadTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ダウンロードクラス
 */
public class DownloadFont {
    final Activity activity;
    final String fontUrl;
    /**
     * Chooses EPUB-style fonts (.otf) or the other format (.wgl) for every path, file name, size
     * and URL below, through isEpubMode().
     */
    private final BookInfo.FileMode fileMode;
    private final MGFileManager fileManager;
    final long fontSize;
    final String fontPath;
    public enum TYPE {
        MINCHO,
        GOTHIC,
        ALL;
    }
    final TYPE type;

    /**
     * Local path of the non-EPUB archive. With TYPE.ALL it becomes fontPath, so the download is
     * written here and unpacked into its parent directory.
     */
    public static final String fontZip = SLIM.basePath + "access_20130802.zip";
    public static final String epubGothicFontZip = SLIM.basePath + "access_epub_gothic_20130802.zip";

    /**
     * Old font location. hasOldFont and migrateFonts look here for files to move.
     */
    private static final String fontDirectory = StaticConfig.externalDataDir;
    /**
     * Opened in onStart, written by onData and closed by onResult or onCancel. It must not be used
     * before onStart has run.
     */
    BufferedOutputStream fontOutput;
    public interface OnDownloadListener {
        void onResult(int result);
    }

    OnDownloadListener listener = null;
    DownloadTask downloadTask = null;
    AlertDialog alertDialog = null;

    CustomProgressDialog progressDialog = null;
    /**
     * Static, so it blocks a second confirmation or download from any instance until a dialog path
     * resets it. Every exit path (decline, cancel, out of space, open failure, finish) sets it
     * back to false.
     */
    static boolean dialogShowing = false;
    /**
     * Set by the progress dialog's cancel paths and read in onResult to choose between result 1
     * and the real result.
     */
    boolean cancelled = false;

    /**
     * ダウンロードするフォントの種類を指定する
     * ALL以外が指定された場合はALLとして扱う
     *
     * @param contextActivity    コンテキスト
     * @param type 　ダウンロードするフォント種類
     */
    public DownloadFont(Context contextActivity, TYPE type, BookInfo.FileMode fileMode) {
        // The cast throws ClassCastException when the context is not an Activity, so callers must
        // pass an Activity.
        this.activity = (Activity)contextActivity;
        this.fileManager = ((PBApplication)(activity.getApplication())).getFileManager();
        this.fileMode = fileMode;
        // Any type other than ALL is replaced by ALL, so this.type is always ALL. fontUrl,
        // fontSize and fontPath therefore come from the archive branch of the switch below.
        if (type != TYPE.ALL) {
            this.type = TYPE.ALL;
            // TODO DownloadFontは、フォントダウンロードダイアログを表示するときに使用（現状ALL指定時のみ）
            Log.w("PUBLIS", "DownloadFont:DownloadFont() does not support type(" + type + "). It change to TYPE.ALL autimatically");
        } else {
            this.type = type;
        }

        switch (this.type) {
            case GOTHIC:
                this.fontUrl = (isEpubMode()) ?
                        SLIM.viaSetting("https://data.example/Fonts/access_epub_gothic_20130802.zip") :
                        SLIM.viaSetting("https://data.example/Fonts/sgr_access_20130802.wgl");
                this.fontSize = getGothicFileSize();
                this.fontPath = getGothicPath();
                break;
            case MINCHO:
                this.fontUrl = (isEpubMode()) ?
                        SLIM.viaSetting("https://data.example/Fonts/access_epub_gothic_20130802.zip") :
                        SLIM.viaSetting("https://data.example/Fonts/rr_access_20130802.wgl");
                this.fontSize = getMinchoFileSize();
                this.fontPath = getMinchoPath();
                break;
            default:
                this.fontUrl = (isEpubMode()) ?
                        SLIM.viaSetting("https://data.example/Fonts/access_epub_gothic_20130802.zip") :
                        SLIM.viaSetting("https://data.example/Fonts/access_20130802.zip");
                this.fontSize = getAllFileSize();
                // The archive path, not a single font path, so the size check and the unzip in
                // onResult work on the downloaded zip.
                this.fontPath = (isEpubMode()) ? epubGothicFontZip : fontZip;
                break;
        }

        if (!(contextActivity instanceof Activity)) {
        }
    }

    /**
     * フォントが有効かどうか判定する
     */
    public final boolean areFontsValid() {
        // With ALL, each of MINCHO and GOTHIC must pass isFontValid. The first failure returns
        // false, and ALL itself is skipped in the loop.
        if (type == TYPE.ALL) {
            for (DownloadFont.TYPE type : DownloadFont.TYPE.values()) {
                if (type != DownloadFont.TYPE.ALL) {
                    if (!isFontValid(type)) {
                        // 一つでも無効なフォントがある場合は終了
                        return false;
                    }
                }
            }
            // ここに到達した場合、フォントがすべて有効
            return true;
        } else {
            // ALL以外は型そのものを参照してくるので、下記にくる事は無い
            return isFontValid(type);
        }
    }

    private boolean isFontValid(DownloadFont.TYPE type) {
        final String filePath;
        final long fileSize;
        if (type == TYPE.MINCHO ) {
            filePath = getMinchoPath();
            fileSize = getMinchoFileSize();
        } else if (type == TYPE.GOTHIC) {
            filePath = getGothicPath();
            fileSize = getGothicFileSize();
        } else {
            Log.e("PUBLIS", "DownloadFont:[error] Unknown font file");
            return false;
        }

        File fontFile = new File(filePath);
        // A file that exists but differs by even one byte from the expected size counts as
        // invalid. For example, an EPUB Mincho file must be exactly 9446104 bytes.
        boolean res = fontFile.exists() && (fileSize == fontFile.length());
        return res;
    }

    /**
     * 旧パスにフォントファイルが存在するか確認する
     *
     * @return 旧パスにフォントが存在するか否か
     */
    private boolean hasOldFont(DownloadFont.TYPE type) {
        // Looks only in fontDirectory, by bare file name. ALL or any other type logs an error and
        // reports false.
        final File oldPathFile;
        switch (type) {
            case GOTHIC:
                oldPathFile = new File(fontDirectory, getGothicFileName());
                break;
            case MINCHO:
                oldPathFile = new File(fontDirectory, getMinchoFileName());
                break;
            default:
                Log.e("PUBLIS", "DownloadFont:hasFontOldPath() case of default");
                return false;
        }
        return oldPathFile.exists();
    }

    /**
     * フォントを新しいパスにコピーする
     *
     * @return importFileの結果（0 : 成功）
     */
    private int copyFontToNewPath2(DownloadFont.TYPE type) {
        // Returns importFile's code, or -51 for an unsupported type or an IOException.
        final long fileSize;
        final String fileName;
        switch (type) {
            case GOTHIC:
                fileName = getGothicFileName();
                fileSize = getGothicFileSize();
                break;
            case MINCHO:
                fileName = getMinchoFileName();
                fileSize = getMinchoFileSize();
                break;
            default:
                Log.e("PUBLIS", "DownloadFont:copyFontToNewPath() case of default");
                return -51;
        }
        try {
            // コピーしてから元ファイルを削除する
            int result = fileManager.importFile(fileName, fileSize);
            // コピー元を削除
            String path = new File(fontDirectory, fileName).getAbsolutePath();
            // The old file is deleted after importFile returns, whatever code it returned. It is
            // skipped only when an IOException is thrown first.
            MGFileManager.deleteRecursively(path);
            return result;
        } catch (IOException e) {
            Log.e("PUBLIS", "DownloadFont:[error] copyFontToNewPath cannot copied." + e.getStackTrace());
        }
        return -51;

    }

    /**
     * The EPUB variants and XMDF count as EPUB mode. Every other FileMode selects the .wgl files.
     */
    private boolean isEpubMode() {
        switch (fileMode) {
            case FILEMODE_EPUB:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            case FILEMODE_XMDF:
                return true;
        }
        return false;
    }

    private final String getMinchoPath() {
        return (isEpubMode()) ?
                StaticConfig.ryuminFontPath :
                StaticConfig.rrDataPath;
    }

    private final String getGothicPath() {
        return (isEpubMode()) ?
                StaticConfig.shinGoFontPath :
                StaticConfig.sgrDataPath;
    }

    private final String getMinchoFileName() {
        return (isEpubMode()) ?
                "libOTFRyumin.so" :
                "rr_access_20130802.wgl";
    }

    private final String getGothicFileName() {
        return (isEpubMode()) ?
                "libOTFShinGo.otf" :
                "sgr_access_20130802.wgl";
    }

    /**
     * These sizes are exact byte counts. isFontValid and onResult compare them with File.length(),
     * so they must change together with the files on the server.
     */
    final long getMinchoFileSize() {
        return (isEpubMode()) ?
                9446104L : // 9225KB
                3643677L; // 3558KB
    }

    final long getGothicFileSize() {
        return (isEpubMode()) ?
                5093648L : // 4974KB
                1603309L; // 1565KB
    }

    /**
     * Expected byte length of the downloaded archive. onResult rejects the download with -4 when
     * the written file differs from it.
     */
    final long getAllFileSize() {
        return (isEpubMode()) ?
                5095333L : // 4976KB
                5248855L; // 5126KB
    }

    /**
     * Unpacks the archive at fontPath into its own parent directory. It is synchronized on this
     * instance, so two calls on the same object cannot interleave their writes.
     */
    final synchronized void unzipFont() throws IOException {
        final byte[] buf = new byte[1024];

        String zipFilePath = new File(fontPath).getParentFile().toString();
        final FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(fontPath);
            final ZipInputStream zin = new ZipInputStream(inputStream);
            try {
                ZipEntry entry = null;
                while ((entry = zin.getNextEntry()) != null) {
                    String extension =
                            org.openintents.filemanager.util.FileUtils.e(entry.getName());
                    // Only entries whose FileUtils.e value equals "otf" in EPUB mode, or "wgl"
                    // otherwise, are written. Entries where it is null are skipped.
                    if(extension == null || extension.compareTo(isEpubMode() ? "otf" : "wgl") != 0){
                        continue;
                    }

                    String outfilename = entry.getName();
                    // The separator appended in the check below matters. For example, with the
                    // directory /data/fonts, an entry resolving to /data/fontsX/a.otf or ../a.otf
                    // fails the startsWith test and is skipped.
                    File outfile = new File(zipFilePath, outfilename);
                    // 展開先ディレクトリの外を指すエントリは展開しない
                    if (!outfile.getCanonicalPath().startsWith(new File(zipFilePath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // An existing file of the same name is replaced, so a new download overwrites
                    // older extracted fonts.
                    if (outfile.exists()) {
                        outfile.delete();
                    }
                    final FileOutputStream outstream = new FileOutputStream(outfile);
                    try {
                        int len = 0;
                        // Copies the current entry in 1024-byte chunks. read returns -1 at the end
                        // of the entry, not the end of the archive.
                        while ((len = zin.read(buf)) != -1) {
                            outstream.write(buf,0,len);
                        }
                    } finally {
                        outstream.close();
                    }
                }
            } finally {
                zin.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("PUBLIS", "DownloadFont:" + e.getStackTrace());
            throw e;
        } catch (IOException e) {
            Log.e("PUBLIS", "DownloadFont:" + e.getStackTrace());
            throw e;
        }
    }

    /**
     * 旧パスにフォントファイルが残っている場合、新パスにコピーして旧パスのファイルを削除する（移行処理）
     *
     * @return 移行処理の結果
     *          0 : 成功
     *          -50 : いずれかのコピー結果が-50
     *          -51 : それ以外の失敗
     */
    public final int migrateFonts() {
        // A type with no old file keeps 0, so it counts as success in the combination below.
        int gothicResult = 0;
        int minchoResult = 0;

        if (hasOldFont(TYPE.MINCHO)) {
            // 旧パスに古いフォントがある場合新しいパスへコピー
            minchoResult = copyFontToNewPath2(DownloadFont.TYPE.MINCHO);
        }
        if (hasOldFont(TYPE.GOTHIC)) {
            // 旧パスに古いフォントがある場合新しいパスへコピー
            gothicResult = copyFontToNewPath2(DownloadFont.TYPE.GOTHIC);
        }

        // Both codes must be 0 for success. Otherwise -50 wins over anything else; for example,
        // Mincho -51 and Gothic -50 give -50.
        if (minchoResult == 0 && gothicResult == 0) {
            return 0;
        } else if (minchoResult == -50 || gothicResult == -50) {
            return -50;
        }

        return -51;
    }

    /**
     * フォントのダウンロードを開始する
     *
     */
    public final void startDownload(final OnDownloadListener lisner) {
        // Does nothing while any instance has a dialog or download in progress, or when there is
        // no activity.
        if (activity != null && !dialogShowing) {
            dialogShowing = true;
            this.listener = lisner;
            String positiveButton = activity.getResources().getString(R.string.positive);
            String negativeButton = activity.getResources().getString(R.string.negative);

            alertDialog =
                    new AlertDialog.Builder(activity)
                    .setMessage(R.string.download_dialog_message2)
                    .setPositiveButton(negativeButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onResult(1);
                            alertDialog = null;
                            dialogShowing = false;
                        }
                    })
                    .setNegativeButton(positiveButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For ALL this reserves room for the archive and both extracted fonts
                            // at once, plus 1 MiB. In non-EPUB mode that is 3643677 + 1603309 +
                            // 5248855 + 1048576 = 11544417 bytes.
                            long requiredStorage = (type == TYPE.ALL) ? (getMinchoFileSize() + getGothicFileSize() + getAllFileSize() + 1024L * 1024) : fontSize;
                            if (MGFileManager.hasEnoughSpaceOnStorage(requiredStorage)) {
                                // A new DownloadTask is made for each confirmation.
                                // downloadListener receives all of its callbacks, and the cancel
                                // handlers in onStart use this field.
                                downloadTask = new DownloadTask(downloadListener);
                                downloadTask.execute(fontUrl);
                            } else {
                                // ストレージに空きが足りない場合は警告ダイアログを表示
                                listener.onResult(-101);
                                // The flow ends here with -101, so the flag is cleared before the
                                // out-of-space dialog is shown.
                                dialogShowing = false;
                                MGDialogManager.showSingleButtonDialog(activity,
                                        activity.getString(R.string.err_msg_outofspace),
                                        activity.getString(2131231021),
                                        null);
                            }
                            // このダイアログへの参照を開放する
                            alertDialog = null;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling clears the flag but calls no listener, so the caller gets
                            // no result in this case.
                            dialogShowing = false;
                        }
                    })
                    .create();
            MGDialogManager.disableBackKey(alertDialog);
            MGDialogManager.registerDialog(alertDialog, activity);
            alertDialog.show();
            MGDialogManager.setWindowWidthToScreenRatio(alertDialog.getContext(), alertDialog.getWindow());
        }
    }

    /**
     * Result codes sent to the caller: 0 success, 1 declined or cancelled, -4 write, size or unzip
     * failure, -101 not enough storage.
     */
    final DownloadTask.OnDownloadLisnter downloadListener = new DownloadTask.OnDownloadLisnter() {

        // Total length reported by the task. It stays 0 when the length is unknown, which keeps
        // onProgress from dividing.
        private long contentLength = 0;

        @Override
        public final void onStart() {
            // Reset for each download, so a cancel from an earlier run does not mark this one as
            // cancelled.
            cancelled = false;
            progressDialog = new CustomProgressDialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            String title = activity.getResources().getString(R.string.download_dialog_message3);
            String cancel = activity.getResources().getString(R.string.cancel);

            progressDialog.setMessage(title);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    // Removes the partial download and asks the task to stop. The later onResult
                    // or onCancel then reports 1 because cancelled is true.
                    MGFileManager.deleteRecursively(fontPath);
                    downloadTask.cancel(false);
                    progressDialog = null;
                    dialogShowing = false;
                }
            });
             progressDialog.setButton(progressDialog.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelled = true;
                    if (progressDialog != null) {
                        // Dialog.cancel runs the cancel listener above, so pressing the button
                        // also deletes the file and cancels the task.
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                    dialogShowing = false;
                }
            });

            // The parent directory of fontPath must exist before FileOutputStream can create the
            // file in it.
            final File newdir = new File(fontPath).getParentFile();
            if (! newdir.exists()){
                newdir.mkdirs();
            }

            try {
                // append is false, so any earlier partial archive at fontPath is truncated.
                fontOutput =
                        new BufferedOutputStream(new FileOutputStream(fontPath, false), 1024);
            } catch (FileNotFoundException e) {
                listener.onResult(-4);
                e.printStackTrace();
                // With nothing to write to, the task is cancelled before it runs and the progress
                // dialog is not shown.
                downloadTask.cancel(false);
                dialogShowing = false;
                return;
            }
			// The dialog starts indeterminate, and onContentLength switches it to 0–100 once a
			// positive length is known.
			progressDialog.setHorizontal();
			progressDialog.setIndeterminate(true);
            MGDialogManager.registerDialog(progressDialog, activity);
            progressDialog.show();
            MGDialogManager.setWindowWidthToScreenRatio(progressDialog.getContext(), progressDialog.getWindow());
        }

        @Override
        public final void onResult(int result) {
            try {
                // The stream must be flushed and closed before the length check below, or buffered
                // bytes would be missing from the file size.
                fontOutput.flush();
                fontOutput.close();
            } catch (IOException e) {
                MGFileManager.deleteRecursively(fontPath);
                Log.e("PUBLIS", "DownloadFont:removed fontfile");
                result = -4;
                e.printStackTrace();
            }

            if (result != 0) {
                MGFileManager.deleteRecursively(fontPath);
                Log.i("PUBLIS", "DownloadFont:removed fontfile");
            }
            // ダウンロードされたファイルのサイズと想定サイズを比較し、
            // ダウンロード失敗を検知する
            if (new File(fontPath).length() != fontSize) {
                // Any earlier failure also ends here. For example, with result 2 the file was just
                // deleted, its length is 0 rather than 5248855, and the result becomes -4.
                result = -4;
                MGFileManager.deleteRecursively(fontPath);
                Log.i("PUBLIS", "DownloadFont:removed fontfile");
            }

            // ここからフォント解凍処理
            if (!cancelled && new File(fontPath).exists()) {
                // Unzips only a completed, size-checked archive. The cancelled check keeps a
                // cancelled run from unpacking.
                try {
                    unzipFont();
                } catch (IOException e) {
                    Log.e("PUBLIS", "DownloadFont:unZipFile() error occured: " + e.getMessage());
                    result = -4;
                    e.printStackTrace();
                }
                finally {
                    // The archive is deleted whether or not the unzip succeeded, so only the
                    // extracted fonts remain.
                    MGFileManager.deleteRecursively(fontPath);
                }
            }

            // A cancelled download always reports 1, whatever code the task returned.
            if (!cancelled) {
                progressDialog.dismiss();
                listener.onResult(result);
            } else {
                MGFileManager.deleteRecursively(fontPath);
                Log.i("PUBLIS", "DownloadFont:removed fontfile");
                listener.onResult(1);
            }

            // Clearing these and the static flag lets a later startDownload call begin a new flow.
            progressDialog = null;
            downloadTask = null;
            listener = null;
            dialogShowing = false;
       }

        @Override
        public final void onContentLength(long contentLength) {
            this.contentLength = contentLength;
            // A length of 0 or less keeps the bar indeterminate, and onProgress then does nothing.
            if (contentLength > 0) {
                 progressDialog.setIndeterminate(false);
                 progressDialog.setMax(100);
                 progressDialog.setProgress(0);
            }

        }

        @Override
        public final void onData(byte[] buff, int size) {
            try {
                // On a write error the file is deleted. The size check in onResult then finds it
                // missing and reports -4.
                fontOutput.write(buff, 0, size);
            } catch (IOException e) {
                MGFileManager.deleteRecursively(fontPath);
                dialogShowing = false;
                Log.e("PUBLIS", "DownloadFont:removed fontfile");
                e.printStackTrace();
            }
        }

        @Override
        public final void onCancel() {
            try {
                fontOutput.flush();
                fontOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                MGFileManager.deleteRecursively(fontPath);
                downloadTask = null;
                // The listener call is posted to the UI thread, so callers get the result there
                // even when onCancel runs on another thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onResult(1);
                        listener = null;
                    }
                });
                dialogShowing = false;
            }
        }

        @Override
        public final void onProgress(long progress) {
            if (progressDialog != null && contentLength > 0) {
                // Multiplying by 100 before dividing keeps integer division from giving 0. For
                // example, 2500000 of 5248855 bytes gives 250000000 / 5248855 = 47.
                int progressRate = (int)(100L * progress);
                progressRate = (int)(progressRate / contentLength);
                progressDialog.setProgress(progressRate);
            }
        }

    };

}
