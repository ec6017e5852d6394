/*
 * Serves EPUB entries from a directory of per-entry ".enc" files and decrypts each one in memory.
 * When an entry is missing or cannot be served, it asks a listener to download it. getEntrySize
 * and openEntry put "<entry>.enc" at the front of a LinkedList, and the name at the tail is handed
 * to the listener through onDownloadTargetChanged. currentDownloadTarget stops the same tail from
 * being announced twice in a row. onDownloadNotify drives the queue from outside: it re-announces
 * the tail, clears the current target, or removes a finished name and moves on. All public work
 * runs under one ReentrantLock, and nothing is served or announced until a listener is set.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil;
import com.talbeza.util.epub.AbstractOCFContainer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

public class OCFPublisFileSystemContainer extends AbstractOCFContainer {
    private final transient MGFileManager fileManager;
    private final transient String directoryPath;
    private final transient MGPurchaseContentsManager purchaseContentsManager;
    private final transient String contentKey;
    /**
     * Looked up once in the constructor by directoryPath, then passed to the native decryptor
     * together with contentKey's bytes on every openEntry.
     */
    private final transient byte[] encryptionKey;

    /**
     * Guards the queue, currentDownloadTarget and the two collaborator fields; close takes it too,
     * through the two locked setters.
     */
    private final transient ReentrantLock lock = new ReentrantLock();
    /**
     * While null, isDownloaded returns false, nothing is announced and openEntry returns null.
     */
    private transient volatile OCFPublisFileSystemContainer$NotifyDownloadTargetInterface downloadTargetListener = null;
    private transient volatile ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil;

    /**
     * Holds ".enc" names: new requests go to the front with addFirst, the tail is the one
     * announced, and contains skips duplicates. Example: a request for a, then one for b, gives
     * [b.enc, a.enc], so a.enc is announced first.
     */
    private final transient LinkedList pendingDownloads;
    /**
     * Last name passed to onDownloadTargetChanged; it is cleared to null on disconnect or a failed
     * change so that the same tail is announced again.
     */
    private transient volatile String currentDownloadTarget;

    public OCFPublisFileSystemContainer(final MGPurchaseContentsManager contentsManager, final MGFileManager fileManager, final String contentKey, final String directoryPath) {
        super();
        this.pendingDownloads = new LinkedList();
        this.currentDownloadTarget = null;
        this.purchaseContentsManager = contentsManager;
        this.fileManager = fileManager;
        this.contentKey = contentKey;
        this.directoryPath = directoryPath;
        // contentsManager must be non-null; the key is fetched by directoryPath, while contentKey
        // is kept for its bytes in openEntry.
        this.encryptionKey = purchaseContentsManager.getContentKey(directoryPath);
    }

    /**
     * Example: directory /d and entry OEBPS/p1.xhtml give /d/OEBPS/p1.xhtml.enc when the separator
     * is '/'.
     */
    private String buildEncFilePath(String entryName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.directoryPath);
        stringBuilder.append(File.separatorChar);
        stringBuilder.append(entryName);
        stringBuilder.append(".enc");
        return stringBuilder.toString();
    }

    /**
     * Queues entryName plus ".enc" unless the name is null or empty, or the listener already
     * reports it as a download target.
     */
    private void requestDownload(final String entryName) {
        if (entryName == null || entryName.length() == 0) {
            return;
        }

        if (!isDownloaded(entryName + ".enc")) {
            if (this.processDownloadQueue(entryName + ".enc")) {
                return;
            }
        }
    }

    /**
     * Adds a given name to the front unless it is already queued, then announces the tail if it
     * differs from currentDownloadTarget. Returns true once a listener has seen a non-empty queue,
     * whether or not it announced anything. Passing null only re-runs the announcement.
     */
    private boolean processDownloadQueue(final String entryName) {
        boolean result = false;
        if (this.pendingDownloads == null) {
            return false;
        }

        if (entryName != null) {
            if (!this.pendingDownloads.contains(entryName)) {
                this.pendingDownloads.addFirst(entryName);
            }
        }

        // The name stays queued without a listener, so a later CONNECTED notification can announce
        // it.
        if (this.downloadTargetListener == null) {
            Log.w("PUBLIS", "OCFPublisFileSystemContainerNotifyDownloadTargetListener is null");
            return result;
        }

        if (this.pendingDownloads.isEmpty()) {
            return result;
        }

        try {
            String download = (String) this.pendingDownloads.getLast();
            // Skipping an unchanged tail keeps repeated calls from announcing the same download
            // twice.
            if (!download.equals(this.currentDownloadTarget)) {
                this.currentDownloadTarget = download;
                this.downloadTargetListener.onDownloadTargetChanged(download);
            }
            result = true;
        } catch (NoSuchElementException e) {
            return false;
        }

        return result;
    }

    /**
     * False when no checker is set, or when the check throws IOException, which is only printed.
     */
    private boolean checkContent(final String entryName) {
        boolean result = false;

        if (this.contentCheckUtil == null) {
            Log.w("PUBLIS", "OCFPublisFileSystemContainermContentCheckUtil is null");
            return result;
        }

        try {
            result = this.contentCheckUtil.checkContentOrShowError(entryName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when the name is non-empty and the listener reports it as a download target.
     */
    private boolean isDownloaded(final String entryName) {
        boolean result = false;
        if (entryName != null && entryName.length() != 0) {
            if (this.downloadTargetListener == null) {
                Log.w("PUBLIS", "OCFPublisFileSystemContainermNotifyDownloadTargetListener is null");
                return result;
            }

            if (this.downloadTargetListener.isDownloadTarget(entryName)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final long getEntrySize(String entryName) {
        this.lock.lock();

        try {
            String encFilePath = this.buildEncFilePath(entryName);
            long fileSize = this.fileManager.getFileSize(encFilePath);
            if (fileSize == -1L) {
                this.requestDownload(entryName);
            }

            return fileSize;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Returns the tail of the download queue, which is the name processDownloadQueue announces, or
     * null when the queue is empty.
     */
    public final String loadRootFiles() {
        this.lock.lock();
        try {
            if (this.pendingDownloads.isEmpty()) {
                return null;
            }
            return (String) this.pendingDownloads.getLast();
        } finally {
            this.lock.unlock();
        }
    }

    public final void setContentCheckUtil(ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil) {
        this.lock.lock();
        try {
            this.contentCheckUtil = contentCheckUtil;
        } finally {
            this.lock.unlock();
        }
    }

    public final void setDownloadTargetListener(OCFPublisFileSystemContainer$NotifyDownloadTargetInterface listener) {
        this.lock.lock();
        try {
            this.downloadTargetListener = listener;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Returns true only for FINISH_DOWNLOAD when the name is reported as a download target and was
     * removed from the queue; all other types return false.
     */
    public final boolean onDownloadNotify(final OCFPublisFileSystemContainer$DownloadNotifyType downloadNotifyType, final String entryName) {
        boolean result = false;
        this.lock.lock();
        try {
            switch (downloadNotifyType) {
                case CONNECTED:
                    // Re-announces the current tail; this matters after DISCONNECT has cleared
                    // currentDownloadTarget.
                    this.processDownloadQueue(null);
                    break;
                case DISCONNECT:
                    // Clearing the target lets the next queue pass announce the same tail again.
                    this.currentDownloadTarget = null;
                    break;
                case FAIL_CHANGE_REQUEST:
                    this.currentDownloadTarget = null;
                    break;
                case FINISH_DOWNLOAD:
                    // The queue stores names with the ".enc" suffix, so only a name in that form
                    // is removed.
                    if (this.isDownloaded(entryName) && this.pendingDownloads != null) {
                        result = this.pendingDownloads.remove(entryName);
                        this.processDownloadQueue(null);
                    }
                    break;
            }
        } finally {
            this.lock.unlock();
        }

        return result;
    }

    @Override
    public final InputStream openEntry(String entryName) throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        this.lock.lock();
        try {
            final String encFilePath = this.buildEncFilePath(entryName);
            byte[] contentsBytes;
            if (this.downloadTargetListener == null || !this.downloadTargetListener.isDownloadTarget(entryName + ".enc")) {
                contentsBytes = null;
            } else if (!this.checkContent(encFilePath)) {
                contentsBytes = null;
            } else {
                byte[] encFileInBytes = this.fileManager.readFileBytes(encFilePath);
                if (encFileInBytes == null) {
                    throw new IOException(String.format("OCFPublisFileSystemContainer# cannot load encfile", encFileInBytes));
                }

                // contentKey.getBytes() encodes the key with the platform default charset.
                contentsBytes = MGNativeManager.decryptContentData(encFileInBytes, this.encryptionKey, this.contentKey.getBytes());

                if (contentsBytes == null) {
                    throw new IOException(String.format("OCFPublisFileSystemContainer# cannot decrypt encfile", contentsBytes));
                }
            }

            if (contentsBytes == null) {
                this.requestDownload(entryName);
            } else {
                byteArrayInputStream = new ByteArrayInputStream(contentsBytes);
            }
        } finally {
            this.lock.unlock();
        }
        return byteArrayInputStream;
    }

    @Override
    public void close() {
        this.setDownloadTargetListener(null);
        this.setContentCheckUtil(null);
    }
}
