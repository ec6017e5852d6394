/*
 * Holds one book's library metadata and reading settings, and finds, decrypts and opens that
 * book's content. Callers supply the transient managers and content key through setManagers and
 * setDecodeKey. getFilePath or prepareFilePath then lazily call resolveFilePath, which, depending
 * on fileMode, uses the source path, a temp path, or a file decrypted by decHTMLFile or
 * extractMainText. openBook turns that path into a reader chosen by fileMode. Custom
 * readObject/writeObject stream fields in one fixed order, and writeObject also gzips the separate
 * text content into a per-book file that getContent reloads lazily.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.graphics.Bitmap;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.OCFZipContainer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class BookInfo implements Serializable {
    private static final long serialVersionUID = 6980451698391581624L;
    /**
     * Directory for the gzipped UTF-8 content files; each book's file is this directory plus "/"
     * plus its bookId, shared by loadContent and saveContent.
     */
    private static final String renderInfoDir = StaticConfig.dataDirPrefix + "RenderInfoEPUB";

    /**
     * The mode decides how resolveFilePath finds the file, which reader openBook builds, and the
     * grouping used by classifyMode, isEpub, isFixedLayout and isTextMode.
     */
    public enum FileMode {
        FILEMODE_AOZORA,    // テキストファイル
        FILEMODE_TEXT,      // テキストファイルだが、ルビなどの青空テキスト拡張を処理しない
        FILEMODE_IMG,       // 画像ファイル
        FILEMODE_PDF,
        FILEMODE_EPUB,
        FILEMODE_EPUB_FIXEDLAYOUT,
        FILEMODE_EPUB_EACH_ENC,
        FILEMODE_EPUB_OMF,
        FILEMODE_EPUB_TEXT_FIXEDLAYOUT,
        FILEMODE_HTML,
        FILEMODE_MG,
        FILEMODE_MOJIMONO,      // テキストファイル
        FILEMODE_WALLPAPER,
        FILEMODE_MUSIC,
        FILEMODE_VIDEO,
        FILEMODE_XMDF,
        FILEMODE_UNKNOWN,
    }

    public enum Category {
        COMMIC, // コミック
        NOVEL,  // 小説
        WALLPAPER, // 壁紙
        VIDEO, // ビデオ
        MUSIC, // 音楽
    }

    public enum PageDirection {
        TO_RIGHT, // 左→右
        TO_LEFT, // 右→左
        AUTO,
    }

    public enum PageLayout {
        AUTO, // 自動
        ODD,	// 右側表示
        EVEN,	// 左側表示
    }

    private String bookId;
    private int pageCount;
    private int rating;
    private int totalPages;

    private Date createdDate;
    private Date importedDate;
    private boolean archived;

    private String author;

    /** 最終閲覧日時　*/
    private Date lastReadDate;
    private Category category;

    /** 出版社 */
    private String publisher;
    /** メモ */
    private String note;
    /** キーワード*/
    private String subject;
    private String sortKey;
    /** ジャンル*/
    private String genre;

    private boolean locked;

    private int version;

    /**
     * Set only by openEpubFixed; stays null for books opened any other way.
     */
    private transient OCFContainer container;
    /**
     * These three are transient and are not restored by readObject, so setManagers and
     * setDecodeKey must run again after deserialization before paths are resolved or books opened.
     */
    private transient volatile MGPurchaseContentsManager purchaseManager;
    private transient volatile MGFileManager fileManager;
    private transient volatile String contentKey;
    private String title;
    private String series;
    private transient boolean loaded = false;
    private Boolean favorite;
    private int progress;
    private String sourcePath;
    private String filePath;
    /**
     * Transient: persisted apart from the object stream by saveContent and reloaded on demand by
     * loadContent.
     */
    private transient String content;
    private FileMode fileMode;
    private PageDirection pageDirection;
    private PageLayout pageLayout;
    /**
     * When this is not Boolean.TRUE, customConfig is written to and read from the stream;
     * otherwise it is skipped and restored as null.
     */
    private Boolean defaultConfig;
    private CustomConfig customConfig;
    private String label;
    private int index;

    private  int sortOrder;
    private Serializable extra;

    private transient Bitmap cover;
    private String coverPath;

    private int cacheVersion;
    private int revision;
    /**
     * Transient; readObject always replaces it with a new empty list.
     */
    private transient ArrayList bookmarks = new ArrayList<>();

    private transient BookInfoIconRenderer iconRenderer = null;

    /**
     * Does nothing.
     */
    public static void initialize() {
    }

    public interface BookInfoIconRenderer {
    }

    /**
     * Resolves the path lazily, but only when a file manager is set and
     * MGFileManager.fileExists(bookId) holds; otherwise the result stays null. Once any non-null
     * value (even "") is stored, it is returned without retrying until resetFilePath clears it.
     */
    private synchronized String getFilePath()
    {
        if (this.filePath == null)
        {
            if (fileManager != null && MGFileManager.fileExists(this.bookId))
            {
                this.resolveFilePath();
            }
        }
        return this.filePath;
    }

    /**
     * Deletes the temp path built from the current bookId and fileMode, and only when filePath is
     * non-empty, so callers that clear filePath must call this first. A fileManager must be set
     * whenever filePath is non-empty.
     */
    private void deleteTempFile()
    {
        if (this.filePath != null && this.filePath.length() != 0)
        {
            this.fileManager.deleteRecursively(this.buildTempFilePath());
        }
    }

    /**
     * Returns the decrypted temp path, decrypting only when that file does not exist yet; an
     * existing temp file is reused without checks. Every failure yields "", which resolveFilePath
     * then stores as the file path.
     */
    private final String decHTMLFile() throws IOException
    {
        String path = "";

        if (this.purchaseManager != null && this.contentKey != null)
        {
            path = this.buildTempFilePath();
            if (!MGFileManager.fileExists(path))
            {
                try
                {
                    byte[] license = this.purchaseManager.readLicenseFile(this.bookId);
                    if (license == null)
                    {
						/* エラー */
                        Log.error("BookInfo#decHTMLFile license is null");
                        return "";
                    }
                    // Called during resolveFilePath while filePath is still null, so for HTML
                    // checkStatus gets past its content checks and reaches the filePath==null
                    // test, returning -1; that is why -1 is accepted alongside 0.
                    int result = this.checkStatus();
                    if (result == 0 || result == -1)
                    {
                        String encPath = getEncPath();
                        if (!MGNativeManager.decryptContentData(license,
                                contentKey.getBytes(), encPath, path))
                        {
                            Log.error("BookInfo#decHTMLFile decode is failed");
                            return "";
                        }
                    } else {
                    	/* エラー */
                        Log.error("BookInfo#decHTMLFile condision is bud");
                        return "";
                    }
                }
                finally
                {
                }
            }
        }
        else
        {
            return "";
        }
        return path;
    }

    /**
     * Decrypts the content into the temp path (creating the "tmp" directory first), then opens
     * that file as a zip and looks for a non-directory entry named exactly "main.txt". The result
     * is the archive path plus a separator and the entry name, e.g. ".../tmp/B1_" becomes
     * ".../tmp/B1_/main.txt"; no entry is extracted here. "" is returned when purchaseManager is
     * null, the status is not 0 or -1, decryption fails or no such entry exists.
     */
    private String extractMainText() throws IOException
    {
        String path = "";

        if (this.purchaseManager != null)
        {
            path = this.buildTempFilePath();
            if (!MGFileManager.fileExists(path))
            {
                MGFileManager.createDirectory("tmp");
                try
                {
                    byte[] license = this.purchaseManager.readLicenseFile(this.bookId);
                    int result = this.checkStatus();
                    if (result != 0 && result != -1)
                    {
                        return "";
                    }

                    String encPath = getEncPath();
                    if (!MGNativeManager.decryptContentData(license,
                            contentKey.getBytes(), encPath, path))
                    {
                        return "";
                    }
                }
                finally
                {
                }
            }
            // The archive is opened even when the temp file already existed, and the finally block
            // closes it on the early return as well.
            ZipFile zip = new ZipFile(path);
            try
            {
                for (Enumeration ents = zip.getEntries(); ents.hasMoreElements();)
                {
                    ZipEntry entry = (ZipEntry)ents.nextElement();
                    String entryPath = entry.getName();
                    if (entry.isDirectory() || !entryPath.equals("main.txt"))
                    {
                        continue;
                    }
                    path += File.separatorChar + entryPath;
                    return path;
                }
            }
            finally
            {
                zip.close();
            }
        }

        return "";
    }

    /**
     * Picks the file for the current mode: TEXT, IMG and PDF use sourcePath as is; EPUB uses the
     * temp path without decrypting (openEpubZip passes the key later); AOZORA and MOJIMONO extract
     * main text; HTML decrypts; the fixed-layout group asks fileManager for the bookId path. Any
     * other mode, or a caught IOException, stores "".
     */
    private void resolveFilePath()
    {
        String file = "";

        switch (this.fileMode)
        {
            case FILEMODE_TEXT:
            case FILEMODE_IMG:
            case FILEMODE_PDF:
                file = sourcePath;
                break;

            case FILEMODE_EPUB:
                file = buildTempFilePath();
                break;

            case FILEMODE_AOZORA:
            case FILEMODE_MOJIMONO:
                try
                {
                    file = this.extractMainText();
                }
                catch(IOException e)
                {
                    Log.error(e.getMessage());
                }
                break;

            case FILEMODE_HTML:
                try
                {
                    file = this.decHTMLFile();
                }
                catch(IOException e)
                {
                    Log.error(e.getMessage());
                }
                break;

            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
                // Returning here leaves filePath null, so the next getFilePath or prepareFilePath
                // tries again.
                if (this.bookId == null)
                    return;
                file = this.fileManager.getFilePath(this.bookId, false);
                break;

            default:;
        }

        // An empty result is stored too, so a failed resolution is not retried until
        // resetFilePath; openBook treats "" as unopenable.
        this.filePath = file;
    }

    /**
     * Copies the reader into dest in chunks of up to 1024 chars until read returns -1; the caller
     * closes the reader.
     */
    private static void readFully(Reader reader, StringBuilder dest) throws IOException {
        char[] buffer = new char[1024];
        while (true) {
            int len = reader.read(buffer);
            if (len < 0) {
                break;
            }
            dest.append(buffer, 0, len);
        }
    }

    /**
     * Loads only while content is null. A missing file leaves content null; any other IOException
     * still assigns whatever was read before the error, possibly "".
     */
    private synchronized void loadContent() {
        if (content == null) {
            StringBuilder xmlBuff = new StringBuilder(1024);
            String path = renderInfoDir + "/" + bookId;
            try {
                FileInputStream fis = new FileInputStream(path);
                BufferedInputStream bis = new BufferedInputStream(fis, 8192);
                GZIPInputStream gis = new GZIPInputStream(bis);
                InputStreamReader isr = new InputStreamReader(gis, "UTF-8");

                // uzを開く
                readFully(isr, xmlBuff);
                isr.close();

            } catch (FileNotFoundException e) {
                // 対応するファイルが存在しない場合は何もしない
                return;
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            content = xmlBuff.toString();

        }
    }

    /**
     * Skips when there is no content; otherwise creates the directory (one level) if needed and
     * overwrites the book's file. Errors are printed, not thrown, so serialization continues.
     */
    private synchronized void saveContent()
    {
        if (content == null)
            return;
        File file = new File(renderInfoDir);
        if (!file.exists())
        {
            file.mkdir();
        }
        String path = renderInfoDir + "/" + bookId;
        try
        {
            FileOutputStream fos = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            OutputStreamWriter osw = new OutputStreamWriter(gos, "UTF-8");
            osw.write(content);
            osw.close();
        } catch (java.io.IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds "<bookId>/<bookId>" plus ".epub" or ".pdf" for those two modes, then ".enc", and
     * resolves it through fileManager; e.g. bookId "B1" in EPUB mode gives "B1/B1.epub.enc", and
     * in AOZORA mode "B1/B1.enc".
     */
    private String getEncPath()
    {
        StringBuilder filePath;

        filePath = new StringBuilder(this.bookId);
        filePath.append(File.separatorChar).append(this.bookId);
        if (this.fileMode == FileMode.FILEMODE_EPUB)
        {
            filePath.append(".epub");
        }
        else if (this.fileMode == FileMode.FILEMODE_PDF)
        {
            filePath.append(".pdf");
        }
        filePath.append(".enc");
        return this.fileManager.getFilePath(filePath.toString(), false);
    }

    /**
     * Builds "tmp/<bookId>_" plus ".epub" or ".pdf" for those modes, e.g. "tmp/B1_.pdf" for a PDF
     * and "tmp/B1_" for AOZORA text, and lets fileManager resolve it.
     */
    private String buildTempFilePath()
    {
        StringBuilder path = new StringBuilder("tmp");
        path.append(File.separatorChar).append(this.bookId + "_");

        if (this.fileMode == FileMode.FILEMODE_EPUB)
        {
            path.append(".epub");
        }
        else if (this.fileMode == FileMode.FILEMODE_PDF)
        {
            path.append(".pdf");
        }
        return fileManager.resolveFilePath(path.toString());
    }

    /**
     * PERCENT for every mode that classifyMode maps to EPUB (EPUB, EACH_ENC, TEXT_FIXEDLAYOUT,
     * HTML), POINT for the rest; e.g. FILEMODE_EPUB_FIXEDLAYOUT gives POINT.
     */
    public static FontUnit fontUnitOf(FileMode mode)
    {
        FontUnit unit;

        unit = FontUnit.POINT;
        if (classifyMode(mode) == FileMode.FILEMODE_EPUB)
        {
            unit = FontUnit.PERCENT;
        }

        return unit;
    }

    /**
     * Convert a legacy FileMode-value into a new value.
     * @param legacy a legacy FileMode-value
     * @return FILEMODE_AOZORA/FILEMODE_EPUB
     */
    public static FileMode classifyMode(FileMode legacy)
    {
        FileMode moderate;

        // FIXEDLAYOUT and OMF fall into the AOZORA group while EACH_ENC, TEXT_FIXEDLAYOUT and HTML
        // count as EPUB; a null mode throws NullPointerException at this switch.
        switch (legacy)
        {
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            case FILEMODE_EPUB:
            case FILEMODE_HTML:
                moderate = FileMode.FILEMODE_EPUB;
                break;

            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_AOZORA:
            case FILEMODE_MOJIMONO:
            case FILEMODE_WALLPAPER:
            case FILEMODE_MUSIC:
            case FILEMODE_VIDEO:
            case FILEMODE_XMDF:
            case FILEMODE_MG:
            case FILEMODE_IMG:
            case FILEMODE_PDF:
            case FILEMODE_TEXT:
            case FILEMODE_UNKNOWN:
            default:
                moderate = FileMode.FILEMODE_AOZORA;
                break;
        }

        return moderate;
    }

    /**
     * Builds a file-system container from the managers, key and bookId rather than from filePath;
     * a RuntimeException from its constructor gives null, and on success the container is kept for
     * getContainer.
     */
    private Book openEpubFixed(Context ctx)
    {
        Book book = null;

        OCFPublisFileSystemContainer fscon = null;

        try
        {
            fscon = new OCFPublisFileSystemContainer(purchaseManager, fileManager, contentKey, bookId);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            return null;
        }

        this.container = fscon;
        book = new BookEPUBIBunko(ctx, this, fscon);
        return book;
    }

    /**
     * Any RuntimeException, including one from a null or empty path, is printed and turned into a
     * null result; the zip container is not stored in the container field.
     */
    private Book openEpubZip(Context ctx)
    {
        try {
            // A local file (the book's own source) is a plain EPUB: it is read without a key.
            String path = getFilePath();
            OCFZipContainer zipContainer =
                new OCFZipContainer(new File(path), purchaseManager, fileManager, path.equals(sourcePath) ? null : contentKey, bookId);
            return new BookEPUBIBunko(ctx, this, zipContainer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the values in exactly the order writeObject writes them; any change to one method must
     * be mirrored in the other or every later field is misread.
     */
    private void readObject(ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        stream.defaultReadObject();
        title = (String) stream.readObject();
        series = (String) stream.readObject();
        sourcePath = (String) stream.readObject();
        filePath = (String) stream.readObject();
        // The int and boolean values were boxed when written, so these casts unbox non-null
        // values.
        version = (Integer) stream.readObject();
        sortOrder = (Integer) stream.readObject();
        progress = (Integer) stream.readObject();
        locked = (Boolean) stream.readObject();
        favorite = (Boolean) stream.readObject();
        pageLayout = (PageLayout) stream.readObject();
        fileMode = (FileMode)stream.readObject();
        pageDirection = (PageDirection)stream.readObject();
        defaultConfig = (Boolean)stream.readObject();
        bookId = (String) stream.readObject();
        cacheVersion = (Integer) stream.readObject();
        label = (String) stream.readObject();
        subject = (String) stream.readObject();
        genre = (String) stream.readObject();
        revision = (Integer) stream.readObject();
        archived = (Boolean) stream.readObject();
        // Bookmarks are not in the stream; this line consumes nothing and only resets the list.
        bookmarks = new ArrayList();
        coverPath = (String) stream.readObject();
        // customConfig is only in the stream when defaultConfig is not true, and writeObject follows
        // the same rule; the reads that come after depend on this flag matching.
        if (!Boolean.TRUE.equals(defaultConfig)) {
            customConfig = (CustomConfig) stream.readObject();
        } else {
            customConfig = null;
        }
        Object info = null;
        // Any failure reading extra is swallowed; a null or non-Serializable value leaves extra as
        // defaultReadObject restored it.
        try {
            info = stream.readObject();
        } catch(Exception e) {
        }
        if (info instanceof Serializable) {
            extra = (Serializable) info;
        }

        author = (String)stream.readObject();
        createdDate = (Date)stream.readObject();
        lastReadDate = (Date)stream.readObject();
        category = (Category)stream.readObject();
        publisher = (String)stream.readObject();
        note = (String)stream.readObject();
        importedDate = (Date)stream.readObject();
        sortKey = (String)stream.readObject();
        pageCount = (Integer)stream.readObject();
        rating = (Integer)stream.readObject();
        totalPages = (Integer)stream.readObject();
    }

    /**
     * Writes the explicit values in the order readObject expects, with customConfig only when
     * defaultConfig is not TRUE; as a side effect saveContent writes any loaded or set content to
     * its own file.
     */
    private void writeObject(ObjectOutputStream stream)
            throws IOException {
        stream.defaultWriteObject();
        stream.writeObject(title);
        stream.writeObject(series);
        stream.writeObject(sourcePath);
        stream.writeObject(filePath);
        stream.writeObject(version);
        stream.writeObject(sortOrder);
        stream.writeObject(progress);
        stream.writeObject(locked);
        stream.writeObject(favorite);
        stream.writeObject(pageLayout);
        stream.writeObject(fileMode);
        stream.writeObject(pageDirection);
        stream.writeObject(defaultConfig);
        stream.writeObject(bookId);
        stream.writeObject(cacheVersion);
        stream.writeObject(label);
        stream.writeObject(subject);
        stream.writeObject(genre);
        stream.writeObject(revision);
        stream.writeObject(archived);
        stream.writeObject(coverPath);
        if (!Boolean.TRUE.equals(defaultConfig)) {
            stream.writeObject(customConfig);
        }
        stream.writeObject(extra);
        stream.writeObject(author);
        stream.writeObject(createdDate);
        stream.writeObject(lastReadDate);
        stream.writeObject(category);
        stream.writeObject(publisher);
        stream.writeObject(note);
        stream.writeObject(importedDate);
        stream.writeObject(sortKey);
        stream.writeObject(pageCount);
        stream.writeObject(rating);
        stream.writeObject(totalPages);
        saveContent();
    }

    /**
     * Setting false makes the next serialization include customConfig.
     */
    public final void resetDefaultConfig()
    {
        this.defaultConfig = false;
    }

    public final void resetRevision()
    {
        this.revision = 0;
    }

    public final void clearCoverPath()
    {
        coverPath = null;
    }


    /**
     * Covers the five EPUB modes only; HTML is not included, though classifyMode groups it with
     * EPUB.
     */
    public final boolean isEpub()
    {
        boolean ret = false;

        switch (this.fileMode)
        {
            case FILEMODE_EPUB:
            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
                ret = true;
                break;
            default:
                break;
        }

        return ret;
    }

    /** The EPUB modes opened as fixed layouts (see openBook). */
    public final boolean isFixedLayout()
    {
        return this.fileMode == FileMode.FILEMODE_EPUB_FIXEDLAYOUT || this.fileMode == FileMode.FILEMODE_EPUB_OMF
                || this.fileMode == FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT || this.fileMode == FileMode.FILEMODE_EPUB_EACH_ENC;
    }

    public final String getPublisher()
    {
        return this.publisher;
    }

    public final boolean isPdf()
    {
        boolean ret = false;

        if (fileMode == BookInfo.FileMode.FILEMODE_PDF)
        {
            ret = true;
        }

        return ret;
    }

    /**
     * Null unless openEpubFixed has succeeded.
     */
    public final OCFContainer getContainer()
    {
        return this.container;
    }

    /**
     * Returns 0 when usable, or -2 without a file manager, -4 when storage cannot hold the
     * encrypted file's size, -5 when the encrypted file or license file is missing, -3 when the
     * content check fails or throws, and -1 or -3 when filePath is null or empty. The content
     * checks run only for AOZORA, MOJIMONO, EPUB and HTML; other modes return 0 after the space
     * check.
     */
    public final synchronized int checkStatus() {
        final int ERROR_NOT_SUPPORT = -1;
        final int ERROR_CONFIG = -2;
        final int ERROR_NOT_FOUND = -3;
        final int ERROR_STORAGE_SPACE = -4;
        final int ERROR_CONTENT = -5;

        if (this.fileManager == null) {
            return ERROR_CONFIG;
        }

        StringBuilder filePath = new StringBuilder(this.bookId);
        filePath.append(File.separatorChar).append(this.bookId);
        if (this.fileMode == FileMode.FILEMODE_EPUB)
        {
            filePath.append(".epub");
        }
        else if (this.fileMode == FileMode.FILEMODE_PDF)
        {
            filePath.append(".pdf");
        }
        filePath.append(".enc");

        // Built like getEncPath's path, but resolved with true instead of false.
        String checkFilePath = this.fileManager.getFilePath(filePath.toString(), true);

        if (!this.fileManager.hasEnoughSpaceOnStorage(this.fileManager.getFileSize(checkFilePath))) {
            return ERROR_STORAGE_SPACE;
        }

        switch (this.fileMode)
        {
            case FILEMODE_AOZORA:
            case FILEMODE_MOJIMONO:
            case FILEMODE_EPUB:
            case FILEMODE_HTML:
                /* 解析用ファイルが配置されているかをチェックする */
                boolean isExist = false;
                if (this.fileManager != null)
                {
                    final String path = getEncPath();
                    final String tempKeyPath = this.fileManager
                            .getFilePath(this.bookId + File.separatorChar+"license", false);
                    isExist = MGFileManager.fileExists(path)
                            && MGFileManager.fileExists(tempKeyPath);
                }
                if (!isExist) {
                    return ERROR_CONTENT;
                }

                try {
                    boolean isUsable;
                    if (this.fileManager == null) {
                        isUsable = false;
                    } else {
                        final String encPath= getEncPath();
                        final ContentCheckUtil checker
                                = new ContentCheckUtil(this.fileManager);
                        isUsable = checker.hasContent(encPath);
                    }
                    if (!isUsable) {
                        return ERROR_NOT_FOUND;
                    }
                } catch (java.io.IOException e) {
                    return ERROR_NOT_FOUND;
                }

                // During resolveFilePath filePath is still null, so this returns -1 at that point;
                // decHTMLFile and extractMainText accept -1 for that reason.
                if (this.filePath == null)
                    return ERROR_NOT_SUPPORT;
                if (this.filePath.length() == 0)
                    return ERROR_NOT_FOUND;
                break;
            default:;
        }
        return 0;
    }

    /**
     * True for AOZORA, TEXT, MOJIMONO, EPUB, TEXT_FIXEDLAYOUT, EACH_ENC, HTML and XMDF; false for
     * the rest, including FIXEDLAYOUT, OMF, PDF and IMG.
     */
    public final boolean isTextMode()
    {
        boolean ret = false;

        switch (this.fileMode)
        {
            case FILEMODE_AOZORA:
            case FILEMODE_TEXT:
                ret = true;
                break;

            case FILEMODE_MOJIMONO:
            case FILEMODE_EPUB:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_HTML:
            case FILEMODE_XMDF:
                ret = true;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Resolves the path first and returns null when it is null or empty, even for the fixed-layout
     * modes whose containers do not use it. Then builds the reader for the mode; unsupported modes
     * are logged and give null.
     */
    public final Book openBook(Context context)
    {
        Book book = null;

        String filePath = this.getFilePath();
        if (filePath == null || filePath.length() == 0)
        {
            return null;
        }

        switch (this.fileMode)
        {
            case FILEMODE_AOZORA:
            case FILEMODE_MOJIMONO:
            case FILEMODE_TEXT:
                book = new BookAozora(context, filePath);
                break;
            case FILEMODE_IMG:
                book = new BookImage(filePath);
                break;
            case FILEMODE_PDF:
                book = new BookPdf(context, filePath);
                break;
            case FILEMODE_EPUB:
                book = openEpubZip(context);
                break;
            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
                book = openEpubFixed(context);
                break;
            // EACH_ENC is opened as a fixed layout too, matching isFixedLayout.
            case FILEMODE_EPUB_EACH_ENC:
                book = openEpubFixed(context);
                break;
            case FILEMODE_HTML:
                book = new BookWebView(filePath);
                break;
            default:
                Log.error("Unsupported file type.");
        }

        return book;
    }

    /**
     * The temp file is deleted before filePath is cleared because deleteTempFile only acts while
     * filePath is non-empty; the next getFilePath then resolves again.
     */
    public final synchronized void resetFilePath()
    {
        this.deleteTempFile();
        this.filePath = null;
    }

    public final void setVersion(int addBook) {
        version = addBook;
    }

    public final void setCategory(Category category) {
        this.category = category;
    }

    public final void setPageDirection(PageDirection pageDirection)
    {
        this.pageDirection = pageDirection;
    }

    public final void setPageLayout(PageLayout pageLayout)
    {
        this.pageLayout = pageLayout;
    }

    /**
     * Needed after creation or deserialization; without a file manager getFilePath and
     * prepareFilePath never resolve and checkStatus returns -2.
     */
    public final void setManagers( MGPurchaseContentsManager purchaseManager,
            MGFileManager fileManager) {
        this.purchaseManager = purchaseManager;
        this.fileManager = fileManager;
    }

    public final void setExtra(Serializable extra)
    {
        this.extra = extra;
    }

    public final void setTitle(String bookName)
    {
        this.title = bookName;
    }

    public final void setBookmarks(ArrayList bookmarks)
    {
        this.bookmarks = bookmarks;
    }

    public final void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }

    public final void setArchived(boolean isUTF8)
    {
        this.archived = isUTF8;
    }

    /**
     * Same lazy resolution as getFilePath, for callers that only need the path prepared.
     */
    public final synchronized void prepareFilePath()
    {
        if (this.filePath == null && this.fileManager != null)
        {
            if (MGFileManager.fileExists(this.bookId))
            {
                this.resolveFilePath();
            }
        }
    }

    public final void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public final void setFileMode(FileMode fileMode)
    {
        this.fileMode = fileMode;
    }

    public final void setSeries(String series)
    {
        this.series = series;
    }

    public final void setLastReadDate(Date lastReadDate)
    {
        this.lastReadDate = lastReadDate;
    }

    public final void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * The delete runs after the assignment, so it targets the temp path of the new bookId, and
     * only if filePath is non-empty.
     */
    public final void setBookId(String bookId)
    {
        this.bookId = bookId;
        this.deleteTempFile();
    }

    public final void setImportedDate(Date importedDate)
    {
        this.importedDate = importedDate;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getSeries()
    {
        return this.series;
    }

    public final void setSourcePath(String sourcePath)
    {
        this.sourcePath = sourcePath;
    }

    public final void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public final String getBookId()
    {
        return this.bookId;
    }

    public final void setLabel(String data)
    {
        label = data;
    }

    public final void setRating(int rating)
    {
        this.rating = rating;
    }

    public final Serializable getExtra()
    {
        return this.extra;
    }

    public final void setSubject(String newVal) {
        subject = newVal;
    }

    public final void setTotalPages(int totalPage)
    {
        this.totalPages = totalPage;
    }

    public final Boolean getFavorite() {
        return this.favorite;
    }

    public final void setGenre(String newVal)
    {
        this.genre = newVal;
    }

    public final PageLayout getPageLayout()
    {
        return this.pageLayout;
    }

    public final void setAuthor(String author)
    {
        this.author = author;
    }

    public final FileMode getFileMode()
    {
        return this.fileMode;
    }

    public final void setPublisher(String ownerName)
    {
        this.publisher = ownerName;
    }

    public final FontUnit getFontUnit()
    {
        return fontUnitOf(this.fileMode);
    }

    /**
     * Any non-null value here bypasses lazy resolution until resetFilePath.
     */
    public final synchronized void setFilePath(String fPath) {
        filePath = fPath;
    }

    public final PageDirection getPageDirection() {
        return this.pageDirection;
    }

    /**
     * The new text reaches disk only when the object is next serialized, through saveContent.
     */
    public final synchronized void setContent(String content)
    {
        this.content = content;
    }

    public final Boolean getDefaultConfig()
    {
        return this.defaultConfig;
    }

    public final void setSortKey(String newValue)
    {
        this.sortKey = newValue;
    }

    public final ArrayList getBookmarks() {
        return bookmarks;
    }

    /**
     * contentKeyを設定する.
     */
    public final void setDecodeKey(String contentKey) {
        this.contentKey = contentKey;
    }

    public final Date getCreatedDate()
    {
        return this.createdDate;
    }

    public final Category getCategory()
    {
        return this.category;
    }

    public final String getAuthor()
    {
        return this.author;
    }

    public final CustomConfig getCustomConfig()
    {
        return this.customConfig;
    }

    public final Date getImportedDate()
    {
        return this.importedDate;
    }

    public final String getSortKey()
    {
        return this.sortKey;
    }

    public final int getTotalPages()
    {
        return this.totalPages;
    }

    /**
     * Loads from the book's content file on first use; returns null when that file does not exist
     * and nothing was set.
     */
    public final synchronized String getContent()
    {
        this.loadContent();
        return this.content;
    }

    public final void resetCacheVersion()
    {
        // -1 is used as the reset value.
        cacheVersion = -1;
    }

    public final void resetProgress() {
        progress = 0;
    }

    public final void clearCover() {
        cover = null;
    }

    public final void unlock() {
        locked = false;
    }

    public final void clearFavorite() {
        // Sets false rather than null.
        favorite = false;
    }
}
