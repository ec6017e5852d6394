/*
 * Downloads one named image file of the current book into a path made of the book id, a separator
 * and the name, telling the activity when the download starts and finishes. If the file already
 * exists, the run ends at once. The URL prefix comes from the license for the current contents and
 * is kept in contentsUrlPrefix after the first load. A retryable failure is either queued in
 * pendingBookmarks for ReaderActivity$4 or passed to showDownloadError.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$LoadLicenseSortMode;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$MGLicense;

import java.io.File;

class ReaderActivity$5 implements Runnable {
    final ReaderActivity      activity;
    final String              imageFileName;

    ReaderActivity$5(ReaderActivity readeractivity, String s) {
        super();
        activity = readeractivity;
        imageFileName = s;
    }

    @Override
    public void run()
    {
        BookInfo bookInfo = (BookInfo)Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null)
        {
            Log.e("PUBLIS", "ReaderActivity:getContentsByHttpGet() bookInfo is null");
            return;
        }
        String contentsId = bookInfo.getBookId();
        activity.notifyDownloadStartFile(contentsId, imageFileName);
        // Example: book id "B1" and name "p1.jpg" give "B1/p1.jpg" where the separator is '/'.
        String contentsPath = (new StringBuilder(contentsId)).append(File.separatorChar).append(imageFileName).toString();
        if (MGFileManager.fileExists(contentsPath))
        {
            activity.notifyDownloadFinishFile(contentsId, imageFileName);
            return;
        }
        MGContentsManager$MGLicense mglicense;
        MGConnectionManager$MGResponse mgresponse;
        int result;
        // Only the first run loads the license; later runs reuse the cached prefix, so it must
        // belong to the book now in Config.
        if (activity.contentsUrlPrefix == null)
        {
            mglicense = activity.purchaseManager5.loadLicenseForCurrent(contentsId, MGContentsManager$LoadLicenseSortMode.NONE);
            activity.contentsUrlPrefix = mglicense.dataPath;
        }
        mgresponse = MGConnectionManager.getFile((new StringBuilder(activity.contentsUrlPrefix)).append(imageFileName).toString(), contentsPath, null, true, activity.fileManager);
        // A null response is given the code -4 and goes through the same retry test as a parsed
        // result code.
        if (mgresponse == null)
        {
            result = -4;
        } else
        {
            result = MGConnectionManager.parseResultCode(mgresponse.resultCode);
        }
        // A network error gets one retry, and the retry's result replaces the first.
        if (MGConnectionManager.isRetryableResultCode(result))
        {
            mgresponse = MGConnectionManager.getFile(activity.contentsUrlPrefix + imageFileName, contentsPath, null, true, activity.fileManager);
            result = mgresponse == null ? -4 : MGConnectionManager.parseResultCode(mgresponse.resultCode);
        }
        // The finish notification is sent only when the final result is not retryable, whether or
        // not it is a success.
        if (!MGConnectionManager.isRetryableResultCode(result))
        {
            activity.notifyDownloadFinishFile(contentsId, imageFileName);
        }
        // Any result other than success is reported as downloaded. Network errors are then queued
        // or shown, and all other results go to showDownloadError.
        if (!ReaderActivity.isNoError(result))
        {
            activity.notifyDownloaded(contentsId, imageFileName);
            if (MGConnectionManager.isRetryableResultCode(result))
            {
                // Files queued here are handled again once the network is connected
                synchronized (activity.pendingBookmarks)
                {
                    // When offline, the name is queued once, without duplicates, for the observer
                    // in ReaderActivity$4. When online the error is shown at once.
                    if (MGConnectionManager.isCacheEnabled())
                    {
                        if (!activity.pendingBookmarks.contains(imageFileName))
                        {
                            activity.pendingBookmarks.add(imageFileName);
                        }
                    } else
                    {
                        activity.showDownloadError(contentsId, imageFileName);
                    }
                }
            } else
            {
                activity.showDownloadError(contentsId, imageFileName);
            }
        }
    }
}
