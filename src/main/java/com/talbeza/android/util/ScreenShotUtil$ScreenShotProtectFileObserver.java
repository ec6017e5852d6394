/*
 * Watches one directory through the platform FileObserver and lets subclasses delete a named entry
 * inside it. Subclasses implement onEvent, choose the event kinds they react to, and pass the
 * event's relative name to delete. delete resolves that name against the stored directory, removes
 * plain files and then notifies the optional listener. Events only arrive after startWatching has
 * been called on an instance.
 */
package com.talbeza.android.util;

import android.os.FileObserver;

import java.io.File;

abstract class ScreenShotUtil$ScreenShotProtectFileObserver extends FileObserver {
    /**
     * Directory given to the constructor; delete uses it as the base for every relative name.
     */
    private String path;
    /**
     * Stays null unless assigned, in which case deletions happen without notification.
     */
    private ScreenShotUtil$ScreenShotProtectListener listener;

    /*
     * sub-classes method.
     */
    protected final void delete(String path) {
        // FileObserver reports names relative to the watched directory, so the name is joined to
        // it with the platform separator; for example, directory "d" and name "a.png" give
        // "d/a.png" on a '/' platform.
        File deleteTarget =
                new File(this.path + File.separatorChar + path);

        // Missing entries and subdirectories are left alone and the listener is not called.
        if (deleteTarget.exists() == false ||
                deleteTarget.isDirectory() == true) {
            return;
        }

        deleteTarget.delete();

        // The listener runs after any delete attempt on a plain file, because the boolean returned
        // by File.delete is not checked.
        if (listener != null) {
            deleteTarget.getAbsolutePath();
            listener.onFileDeleted();
        }
    }

    protected ScreenShotUtil$ScreenShotProtectFileObserver(String path) {
        super(new File(path));
        this.path = path;
    }
}
