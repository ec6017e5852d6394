/*
 * Extracts the file at the first path into the second path on a background thread through the file
 * manager. Progress goes to a copy listener, and this task is passed as the Cancellable.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;

import java.io.IOException;

public class MGTaskManager$LoadJarContentsTask
        extends AsyncTask
        implements MGTaskManager$Cancellable
{
    final MGTaskManager manager;

    private final MGTaskManager$LoadJarContentsListener listener;
    private final MGFileManager$FileCopyNotifycationListener progressListener;

    public MGTaskManager$LoadJarContentsTask(MGTaskManager manager, MGTaskManager$LoadJarContentsListener listener, MGFileManager$FileCopyNotifycationListener progressListener)
    {
        super();
        this.manager = manager;
        this.listener = listener;
        this.progressListener = progressListener;
    }

    private Integer loadJars(String[] paths) {
        // -51 survives only if extractFileToDir throws IOException. Otherwise that method's own
        // return value is passed on.
        int result = -51;
        try
        {
            // paths must hold at least two entries. MGTaskManager.loadJarContents passes the temp
            // path, then the jar path.
            result = this.manager.fileManager.extractFileToDir(paths[0], paths[1], true, this.progressListener, this);
        }
        catch (IOException localIOException) {}

        return result;
    }

    @Override
    public final boolean isTaskCancelled()
    {
        return isCancelled();
    }

    @Override
    protected Object doInBackground(Object[] anyParam)
    {
        String[] params = (String[])anyParam;
        return loadJars(params);
    }

    @Override
    protected void onCancelled() {
        // The listener must be non-null, because both callbacks call it without a check.
        this.listener.onLoadResult(-52);
    }

    @Override
    protected void onPostExecute(Object anyResult)
    {
        Integer result = (Integer)anyResult;
        this.listener.onLoadResult(result.intValue());
    }
}
