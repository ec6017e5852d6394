/*
 * Shows the bookshelf as a file browser built on CustomFileManagerActivity and sends a selected
 * file to the matching viewer. onFileSelected sorts a file by the number FileUtils.f returns.
 * Codes 1 and 7 go through openBook, which checks the fonts and may download them before starting
 * ReaderActivity. Code 2 opens ImageDisplayDlg, and PDF or image-archive modes start
 * ReaderActivity directly. getStartFolder creates the shelf folders under basePath plus pathPrefix
 * and reopens the folder that onStop saved under resume_folder. onCreate wires the FTP, dialog and
 * URL-download buttons, and onDirectoryChanged hides two of them when the folder's FileUtils.f
 * code is 4.
 */
package com.talbeza.android.publis_for_android_tongli.browsefile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomFileManagerActivity;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$MainActivityInterface;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$OnStartUpNotifyInterface;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.DownloadFont;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openintents.filemanager.util.FileUtils;

/**
 * 本棚画面（フォルダを表すActivity）
 */
public class FolderActivity extends CustomFileManagerActivity
        implements MainActivity$MainActivityInterface {
    /** パス接頭文字列 */
    public static String pathPrefix = "";
    /** 青空文庫フォルダ */
    public static String aozoraDir = "/aozora";
    /** データフォルダ */
    public static String dataDir = "/data";
    /** サンプルフォルダ */
    public static String sampleDir = "/sample";

    /**
     * urlDownloadButton and dialogButton are shown or hidden together by setNavButtonsVisibility;
     * ftpButton keeps its visibility.
     */
    private ImageButton urlDownloadButton;
    private ImageButton dialogButton;
    private ImageButton ftpButton;

    /**
     * Set to this in onCreate; openBook and the button listeners use it, so it is null until
     * onCreate has run.
     */
    Context activityContext;
    /**
     * Dismissed by batchHandler when the batch task posts its end message.
     */
    ProgressDialog progressDialog;

    /**
     * Folder that batchAddTask scans; startBatchAdd sets it, so it must be set before the task
     * runs.
     */
    File batchFolder;
    /**
     * Read by batchAddTask only for its log line.
     */
    String shelfName;

    /**
     * ナビゲーションボタンの表示を変更
     */
    private void setNavButtonsVisibility(int vis) {
        // With no focused view in the window the call changes nothing.
        if (null != getCurrentFocus()) {
            urlDownloadButton.setVisibility(vis);
            dialogButton.setVisibility(vis);
        }
    }

    /**
     * ReaderActivityへ遷移する。
     */
    private void openBook(BookInfo.FileMode mode, String filename) {
        // Only the MOJIMONO, AOZORA and EPUB modes are handled; for any other mode the method
        // returns without starting anything.
        Intent intent;

        // テキストファイルの場合
        if (mode == BookInfo.FileMode.FILEMODE_MOJIMONO || mode == BookInfo.FileMode.FILEMODE_AOZORA || mode == BookInfo.FileMode.FILEMODE_EPUB) {
            Context ctx = activityContext;
            PublisPreferenceManager manager = PublisPreferenceManager.getInstance();
            // The font preference is stored as text and parsed here, so a non-numeric value throws
            // NumberFormatException. Code 0 maps to ALL, 1 to MINCHO, and any other number, such
            // as 2 or -1, to GOTHIC.
            int fontCode = Integer.parseInt(manager.getPreferenceValue(R.string.preference_font_key).toString());
            DownloadFont.TYPE dlFontType;
            switch (fontCode) {
                case 0:
                    dlFontType = DownloadFont.TYPE.ALL;
                    break;
                case 1:
                    dlFontType = DownloadFont.TYPE.MINCHO;
                    break;
                default:
                    dlFontType = DownloadFont.TYPE.GOTHIC;
                    break;
            }
            // The checker is built with TYPE.ALL and the book's mode.
            DownloadFont downloadFont = new DownloadFont(activityContext,
                    DownloadFont.TYPE.ALL, mode);
            // When the fonts are present the reader opens at once; otherwise the same extras are
            // built and the reader opens from the download callback.
            if (downloadFont.areFontsValid()) {
                intent = new Intent();
                intent.setClass(FolderActivity.this, ReaderActivity.class);

                if (mode == BookInfo.FileMode.FILEMODE_EPUB) {
                    // EPUB books take their content ID from FileUtils.c of the file path, while
                    // the other text books use the name of the folder that holds them.
                    intent.putExtra("CONTENT_ID", FileUtils.c(filename));
                } else {
                    intent.putExtra("CONTENT_ID", currentDirectory.getName());
                }

                intent.putExtra("RAW_FILE_FULLPATH", filename);
                intent.putExtra("IsStreaming", false);
                // The folder path is read here, before onDirectoryChanged below moves to the
                // parent.
                intent.putExtra("RAW_FOLDER_PATH", currentDirectory.getAbsolutePath());
                startActivity(intent);
                // After starting the reader, the browser is pointed at the parent of the folder
                // that holds the book.
                onDirectoryChanged(currentDirectory.getParentFile());
            } else {
                intent = new Intent();
                intent.setClass(FolderActivity.this, ReaderActivity.class);

                if (mode == BookInfo.FileMode.FILEMODE_EPUB) {
                    intent.putExtra("CONTENT_ID", FileUtils.c(filename));
                } else {
                    intent.putExtra("CONTENT_ID", currentDirectory.getName());
                }

                intent.putExtra("RAW_FILE_FULLPATH", filename);
                intent.putExtra("IsStreaming", false);
                intent.putExtra("RAW_FOLDER_PATH", currentDirectory.getAbsolutePath());

                // The anonymous callback can only capture a final variable, so the intent is
                // copied here.
                final Intent intent_ = intent;

                // フォントのダウンロード完了後にReaderActivityを開く
                downloadFont.startDownload(new DownloadFont.OnDownloadListener() {

                    @Override
                    public void onResult(int result) {
                        // Result 0 opens the reader, 1 does nothing, and any other value, such as
                        // 2 or -1, shows the font-download-failed toast.
                        if (result == 0) {
                            activityContext.startActivity(intent_);
                        } else if (result != 1) {
                            Toast.makeText(activityContext, R.string.font_download_failed, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // The parent folder is shown right away, without waiting for the download to end.
                onDirectoryChanged(currentDirectory.getParentFile());
            }
        }
    }

    /**
     * Creates the folder and any missing parents when nothing exists at the path; an existing path
     * is left as it is.
     */
    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    protected final File getStartFolder() {
        // Example: with basePath /books and an empty pathPrefix, the root is /books and the three
        // folders are /books/aozora, /books/data and /books/sample.
        String rootFolder = basePath + pathPrefix;
        String aozoraRootFolder = rootFolder + FolderActivity.aozoraDir;
        String myOwnRootFolder = rootFolder + FolderActivity.dataDir;
        String sampleRootFolder = rootFolder + FolderActivity.sampleDir;

        //復帰時のディレクトリを取得する。
        Config config = Config.getInstance();
        // Falls back to the shelf root when onStop has never saved a folder.
        String resumeFolder = config.getString("resume_folder", rootFolder);

        // 各ディレクトリがない場合は、作成する。
        ensureDirectory(rootFolder);
        ensureDirectory(aozoraRootFolder);
        ensureDirectory(myOwnRootFolder);
        ensureDirectory(sampleRootFolder);

        File resumeFolderFile;
        // An empty saved value opens the file-system root.
        if (!TextUtils.isEmpty(resumeFolder)) {
            resumeFolderFile = new File(resumeFolder);
        } else {
            resumeFolderFile = new File("/");
        }
        return resumeFolderFile;
    }

    /**
     * ファイルが選択されたときに呼び出されるコールバック
     *
     * @param file ファイルの File オブジェクト
     */
    @Override
    public final void onFileSelected(File file) {
        // Codes 1 and 7 return after openBook, and code 2 returns after showing the image. Codes
        // 3, 4 and any other code fall through to the checks below, with the mode set or still
        // UNKNOWN.
        Log.i("iBunko", "File Name: " + file.getPath() + ", Direcotry: " + currentDirectory.getAbsolutePath());
        String filename = file.getPath();
        int type = FileUtils.f(filename);
        BookInfo.FileMode mode = BookInfo.FileMode.FILEMODE_UNKNOWN;
        switch (type) {
            case 1: //テキストファイルの場合
            {
                Log.i("PUBLIS", ".txt file");
                mode = BookInfo.FileMode.FILEMODE_MOJIMONO;
                openBook(mode, filename);
                return;
            }
            case 2: //画像ファイルの場合
            {
                Dialog dialog = new ImageDisplayDlg(this, filename);
                dialog.show();
                return;
            }
            case 3: //PDFファイルの場合
            {
                Log.i("PUBLIS", ".pdf file");
                mode = BookInfo.FileMode.FILEMODE_PDF;
                break;
            }
            // An archive becomes an image book only when FileUtils.h accepts its path. Otherwise
            // the mode stays UNKNOWN, unless the folder check below sets it.
            case 4: //アーカイブファイルの場合
            {
                //イメージが入っているZIPファイルの場合
                if (FileUtils.h(filename)) {
                    Log.i("PUBLIS", ".zip file includes Images");
                    mode = BookInfo.FileMode.FILEMODE_IMG;
                }
                break;
            }
            case 7: //epubファイルの場合
            {
                Log.i("PUBLIS", ".epub file");
                mode = BookInfo.FileMode.FILEMODE_EPUB;
                openBook(mode, filename);
                return;
            }
            default:
                break;
        }
        // A file whose name ends with the zip_ext string is also opened as an image book when the
        // current folder's FileUtils.f code is 4.
        if (FileUtils.f(this.currentDirectory.getAbsolutePath()) == 4
                && filename.endsWith(activityContext.getResources().getString(R.string.zip_ext))) {
            mode = BookInfo.FileMode.FILEMODE_IMG;

            // The greedy pattern splits a path at the last segment ending in .zip, in any letter
            // case. For /b/c.ZIP/p1.jpg, group 1 is /b/c.ZIP and group 2 is p1.jpg. A path that
            // does not match only logs an error, and the mode stays IMG.
            final Pattern pattern_jpg = Pattern.compile("^(.+\\.[Zz][Ii][Pp])/(.+)$");

            Matcher match = pattern_jpg.matcher(filename);
            if (match.find()) {
                match.group(1);
            } else {
                Log.e("PUBLIS", "illegal state");
            }
        }
        // PDF and image books open directly, without the font check of openBook.
        if (mode != BookInfo.FileMode.FILEMODE_UNKNOWN) {
            // The intent is built from the application context. The navigation buttons are made
            // visible again after the reader starts.
            Context context = this.getApplication();
            final Class<ReaderActivity> clazz = ReaderActivity.class;
            Intent intent = new Intent(context, clazz);
            intent.putExtra("CONTENT_ID", FileUtils.c(filename));
            intent.putExtra("RAW_FILE_FULLPATH", filename);
            startActivity(intent);
            setNavButtonsVisibility(View.VISIBLE);
        }

    }

    @Override
    public final boolean popBackStack() {
        // Always reports that nothing was popped.
        return false;
    }


    @Override
    public final boolean registerStartUpNotify(MainActivity$OnStartUpNotifyInterface notifyInterface) {
        // Returns false without keeping the interface.
        return false;

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * batch task's message dismisses progressDialog on that thread.
     */
    final Handler batchHandler =
            new Handler() {
                @Override
                public void handleMessage(Message message) {
                    progressDialog.dismiss();
                }
            };

    // 一括追加処理のRunnableインスタンス
    private final Runnable batchAddTask = new Runnable() {
        @Override
        public void run() {
            // Scans only the direct children of batchFolder and skips folders and paths that
            // FileUtils.g accepts. Code-3 files, and code-4 files that FileUtils.h accepts, get a
            // mode and are logged.
            String shelfName = FolderActivity.this.shelfName;
            Log.i("PUBLIS", String.format("batch add: name=%s shelfname=%s", batchFolder.getPath(), shelfName));
            int addedCount = 0;
            String file_name;
            String DEST_FUL_PATH;
            // listFiles returns null when batchFolder is not a readable folder; the loop is then
            // skipped, and only the end message is sent.
            File[] files = batchFolder.listFiles();
            if (null != files) {
                for (File file : files) {
                    file_name = file.getName();
                    // Example: batchFolder /books/new and file a.pdf give /books/new/a.pdf,
                    // because a File turns into its path when concatenated.
                    DEST_FUL_PATH = batchFolder + "/" + file_name;

                    if (FileUtils.g(DEST_FUL_PATH) || file.isDirectory()) {
                        Log.i("PUBLIS", String.format("skip not supported file [%s]", DEST_FUL_PATH));
                        continue;
                    }

                    BookInfo.FileMode mode = BookInfo.FileMode.FILEMODE_UNKNOWN;
                    int type = FileUtils.f(DEST_FUL_PATH);
                    if (type == 4) {
                        if (FileUtils.h(DEST_FUL_PATH)) {
                            mode = BookInfo.FileMode.FILEMODE_IMG;
                        }
                    } else if (type == 3) {
                        mode = BookInfo.FileMode.FILEMODE_PDF;
                    }

                    if (mode != BookInfo.FileMode.FILEMODE_UNKNOWN) {
                        Log.i("PUBLIS", String.format("add file [%s]", DEST_FUL_PATH));
                    }

                }
            }

            // 終了通知
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("count", addedCount);
            message.setData(bundle);
            // The message goes to batchHandler's thread, so the task itself may run on a worker
            // thread.
            batchHandler.sendMessage(message);
        }
    };

    @Override
    public final void startBatchAdd(File folder) {
        // Records the folder in batchFolder, where batchAddTask reads it.
        Log.i("PUBLIS", "Batch add: name=" + folder.getPath() + ", direcotry=" + this.currentDirectory.getAbsolutePath());
        batchFolder = folder;
        File[] files = folder.listFiles();
    }

    @Override
    public final void setSplashActive(boolean splashActive) {
        // The flag is ignored.
        return;
    }

    @Override
    public final void onResumeFromTab() {
        //今のところ処理内容なし
    }

    /**
     * The buttons are updated before the superclass switches folders. The folder must not be null,
     * since its path is read first.
     */
    @Override
    public final void onDirectoryChanged(File folder) {
        // ZIPディレクトリに入った場合はナビゲーションボタンを隠す
        if (FileUtils.f(folder.getAbsolutePath()) == 4) {
            setNavButtonsVisibility(View.GONE);
        } else {
            setNavButtonsVisibility(View.VISIBLE);
        }
        super.onDirectoryChanged(folder);

    }

    /**
     * 生成
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        // Each of the three view lookups below must find its button, because a listener is set on
        // the result right away.
        super.onCreate(saveInstanceState);

        // Listeners use this field because inside them this would refer to the listener.
        activityContext = this;

        ftpButton = (ImageButton) findViewById(R.id.ibunko_ftp_button);
        ftpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getApplication();
                final Class<FtpServerActivity> clazz = FtpServerActivity.class;
                startActivity(new Intent(context, clazz));
            }
        });
        dialogButton = (ImageButton) findViewById(R.id.ibunko_dialog_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens managed dialog 1 through Activity.showDialog.
                showDialog(1);
            }
        });
        urlDownloadButton = (ImageButton) findViewById(R.id.ibunko_url_download_button);
        urlDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog downloads into the folder currently shown.
                UrlDownloaderDlg urlDownloaderDlg = new UrlDownloaderDlg(activityContext, currentDirectory.getAbsolutePath());
                urlDownloaderDlg.setListener(new DownloaderDlgListener() {
                    @Override
                    public void onDownloadResult(boolean result, String destFolderPath) {

                        // Both outcomes refresh the list. Only a success moves to destFolderPath,
                        // and it goes through this class's onDirectoryChanged so the buttons are
                        // updated too.
                        if (true == result) {
                            refreshList();
                            FolderActivity.this.onDirectoryChanged(new File(destFolderPath));
                            Log.i("iBunko", "Download success (redraw folder??)");
                        } else {
                            refreshList();
                            Log.i("iBunko", "Download failed (redraw folder??)");
                        }
                    }
                });
                urlDownloaderDlg.show();
            }
        });
    }

    /**
     * 一時中断
     */
    @Override
    protected void onStop() {
        super.onStop();
        Config config = Config.getInstance();
        // Saves the shown folder so that getStartFolder reopens it on the next start.
        config.setString("resume_folder", currentDirectory.getAbsolutePath());
    }
}
