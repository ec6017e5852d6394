/*
 * Turns protected media into playable files. prepareFile decrypts an .enc file to the name without
 * ".enc", and checkContentFiles decrypts the first entry of a .zip to the .tmp name from
 * getUnzippedPath. Both run the file through ContentCheckUtil first and finish in decryptTo, which
 * uses the current contents' key and the device id and records the output in prepared. releaseFile
 * deletes only files recorded there, and the preparing set stops two callers from writing the same
 * destination at once.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.zip.ZipInputStream;

/**
 * 暗号化(.enc)・圧縮(.zip)された動画や音声を、再生用の一時ファイルに復号する。
 * 復号には作品の鍵と端末IDを使う。
 */
public class MGViewerUtil {
    public static final int RESULT_SUCCESS = 0;
    /** The same file is being prepared by another caller. */
    public static final int RESULT_PENDING = 1;
    public static final int CHECK_RESULT_OK = 0;
    /**
     * Destinations being written right now, guarded by locking the set itself.
     */
    private static final HashSet<String> preparing = new HashSet<String>();
    /** Decrypted copies, which releaseFile may delete. */
    private static final HashSet<String> prepared = new HashSet<String>();

    private MGViewerUtil() {
    }

    public static boolean needsPreparation(String path, MGFileManager fileManager) {
        return path.endsWith(".enc");
    }

    public static boolean isCompressedFile(String path, MGFileManager fileManager) {
        // A .zip that does not exist on disk counts as not compressed.
        return path.endsWith(".zip") && MGFileManager.fileExists(path);
    }

    /** "a/b.mp3.zip" plays from "a/b.mp3.tmp"; any other name maps to a file that is never there. */
    public static String getUnzippedPath(String path) {
        return (path.endsWith(".zip") ? path.substring(0, path.length() - 4) : path) + ".tmp";
    }

    /**
     * Decrypts path + ".enc" (or path itself when it ends in ".enc") to the name without ".enc".
     * @return RESULT_SUCCESS, RESULT_PENDING or -1 when the file is damaged or cannot be decrypted
     */
    public static int prepareFile(String path, MGFileManager fileManager, MGContentsManager contentsManager,
            ContentCheckUtil.ContentCheckUtilForViewer checkUtil, String deviceId) {
        // "v/a.mp4" and "v/a.mp4.enc" both read "v/a.mp4.enc" and write "v/a.mp4".
        String src = path.endsWith(".enc") ? path : path + ".enc";
        String dst = src.substring(0, src.length() - 4);
        synchronized (preparing) {
            // add returns false while another call holds this destination; that caller gets
            // RESULT_PENDING and nothing is written.
            if (!preparing.add(dst)) {
                return RESULT_PENDING;
            }
        }
        try {
            if (!checkUtil.checkContentOrShowError(src)) {
                return -1;
            }
            return decryptTo(MGFileManager.readFileBytes(src), dst, contentsManager, deviceId);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Released in finally so a failed or thrown attempt does not leave the destination
            // marked busy.
            synchronized (preparing) {
                preparing.remove(dst);
            }
        }
    }

    private static int decryptTo(byte[] data, String dst, MGContentsManager contentsManager, String deviceId)
            throws IOException {
        // The key belongs to the contents that are open at the moment, not to the file's path, so
        // a file must be prepared while its content is the current one.
        byte[] plain = MGNativeManager.decryptContentData(data,
                contentsManager.getContentKey(contentsManager.getCurrentContents().contentsId), deviceId.getBytes());
        // A null decryption result and a failed write both give -1, and the destination is not
        // recorded, so releaseFile will not delete it.
        if (plain == null || !MGFileManager.writeBytesToFile(plain, dst)) {
            return -1;
        }
        synchronized (prepared) {
            prepared.add(dst);
        }
        return RESULT_SUCCESS;
    }

    /**
     * Unzips the first entry of the archive that unzippedPath came from and decrypts it there.
     */
    public static int checkContentFiles(String unzippedPath, MGFileManager fileManager,
            MGContentsManager contentsManager, ContentCheckUtil.ContentCheckUtilForViewer checkUtil, String deviceId) {
        // Swaps the last four characters (".tmp") for ".zip", reversing getUnzippedPath:
        // "a/b.mp3.tmp" reads "a/b.mp3.zip".
        String zipPath = unzippedPath.substring(0, unzippedPath.length() - 4) + ".zip";
        try {
            if (!checkUtil.checkContentOrShowError(zipPath)) {
                return -1;
            }
            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
            try {
                // An empty archive gives -1; entries after the first are ignored.
                if (zip.getNextEntry() == null) {
                    return -1;
                }
                return decryptTo(MGFileManager.readAllBytes(zip), unzippedPath, contentsManager, deviceId);
            } finally {
                // Closed in finally so the stream is released also when decryption fails or
                // throws.
                zip.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Deletes a copy made by prepareFile; other files are left alone. */
    public static void releaseFile(String path) {
        synchronized (prepared) {
            // remove is true only for a path recorded by decryptTo, so files that were not made
            // here are never deleted.
            if (prepared.remove(path)) {
                MGFileManager.deleteRecursively(path);
            }
        }
    }
}
