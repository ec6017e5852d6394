/*
 * Serves container entries from a zip file that is opened on first access. When a purchase manager
 * and a key are given, that first access deletes any existing file at the target path, reads the
 * license for the content id, and decrypts the stored encrypted file into that path before opening
 * the zip. A missing license or a failed decryption is only logged. getEntrySize and openEntry
 * both trigger this loading, and close releases the zip only if it was opened.
 */
package com.talbeza.util.epub;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class OCFZipContainer extends AbstractOCFContainer
{

    public OCFZipContainer(File file, MGPurchaseContentsManager purchaseContentsManager, MGFileManager fileManager, String decryptKey, String contentsId)
    {
        zipFile = null;
        this.file = file;
        this.purchaseContentsManager = purchaseContentsManager;
        this.fileManager = fileManager;
        this.decryptKey = decryptKey;
        this.contentsId = contentsId;
    }

    private synchronized void loadRootFiles() throws IOException
    {
        // The null check inside this synchronized method makes decryption and opening run once. If
        // opening the zip throws, the field stays null and the next access tries again.
        if(zipFile == null)
        {
            // decrypt the stored ".epub.enc" file into the container file before opening it
            if(purchaseContentsManager != null && decryptKey != null)
            {
                String outputPath = file.getAbsolutePath();
                if(MGFileManager.fileExists(outputPath))
                {
                    MGFileManager.deleteRecursively(outputPath);
                }
                byte license[] = purchaseContentsManager.readLicenseFile(contentsId);
                if(license == null)
                    Log.log("PUBLIS", "OCFZipContainer# decEPUBFile license is null");
                else
                {
                    // For a content id of 123, the encrypted source is 123/123.epub.enc, resolved
                    // through the file manager.
                    String encryptedPath = MGFileManager.getFilePath((new StringBuilder(contentsId)).append(File.separatorChar).append(contentsId).append(".epub").append(".enc").toString(), false);
                    if(!MGNativeManager.decryptContentData(license, decryptKey.getBytes(), encryptedPath, outputPath))
                        Log.log("PUBLIS", "OCFZipContainer# decode is failed");
                }
            }
            zipFile = new ZipFile(file);
        }
    }

    @Override
    public final long getEntrySize(String path)
    {
        // Each access first makes sure the zip is loaded; an unreadable zip has no entries.
        try {
            loadRootFiles();
        } catch (IOException e) {
            // A load failure and a missing entry both report -1, which is also the value a zip
            // entry gives when its size is unknown.
            return -1;
        }
        ZipEntry zipEntry = zipFile.getEntry(path);
        if(zipEntry == null)
            return -1;
        return zipEntry.getSize();
    }

    @Override
    public final InputStream openEntry(String path)
        throws IOException
    {
        loadRootFiles();
        ZipEntry zipEntry = zipFile.getEntry(path);
        // A missing entry is refused like a missing file, so a book without META-INF/container.xml
        // has no publication.
        if(zipEntry == null)
            throw new ZipException(path);
        return zipFile.getInputStream(zipEntry);
    }

    @Override
    public void close() throws IOException
    {
        if(zipFile != null)
            zipFile.close();
    }

    private volatile File file;
    private volatile ZipFile zipFile;
    private final transient MGPurchaseContentsManager purchaseContentsManager;
    private final transient MGFileManager fileManager;
    private final transient String decryptKey;
    private final transient String contentsId;
}
