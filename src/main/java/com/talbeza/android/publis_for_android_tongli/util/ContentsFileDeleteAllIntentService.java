/*
 * Handles each intent by deleting every top-level directory except "tmp" under every storage path
 * that MGFileManager reports, leaving plain files in those roots. The finally block broadcasts the
 * finish action even when deletion throws, so a receiver waiting for it is always notified.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.app.IntentService;
import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;

import java.io.File;

public class ContentsFileDeleteAllIntentService extends IntentService {

    public ContentsFileDeleteAllIntentService() {
        super("ContentsFileDeleteAllIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            for (String storagePath : MGFileManager.getStoragePaths()) {
                // tmp 以外のディレクトリを削除する
                File external_files_dir = new File(storagePath);
                File[] files = external_files_dir.listFiles();
                // listFiles gives null when the path is not a readable directory, and that root is
                // skipped.
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    if (f.isDirectory() && !f.getName().equals("tmp")) {
                        MGFileManager.deleteRecursively(f.getAbsolutePath());
                    }
                }
            }
        }
        finally {
            Intent finishIntent = new Intent();
            finishIntent.setAction("ContentsFileDeleteAllIntentServiceFinish");
            sendBroadcast(finishIntent);
        }
    }

}
