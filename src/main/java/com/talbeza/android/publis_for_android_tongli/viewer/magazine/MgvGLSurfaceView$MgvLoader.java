/*
 * Runs one background load step for the magazine viewer. It holds MgvGLSurfaceView's shared read
 * lock throughout, picks an action by the operation code, and then either reads an image file into
 * a native pane slot through MGNativeManager or passes the path and page to a streaming observer.
 * Page files are first checked with checkFileSum and then loaded through the encrypted setters.
 * When no path is given, bundled placeholder images are resolved through purchaseManager3 and go
 * through the plain setters instead. After a pane is loaded, access$4700 is called on the view,
 * and the view's surfaceReady and finishing flags decide whether anything runs at all.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Holds what a single run needs: the view gives access to the viewer activity, purchaseManager3
 * and the observers, and page and operation decide the slot and the switch case.
 */
class MgvGLSurfaceView$MgvLoader implements Runnable
{
    final MgvGLSurfaceView view;
    /**
     * Pane slot index that the setters receive; in display mode 1, cases 1 and 7 also fill page +
     * 1.
     */
    private final int page;
    /**
     * Selects case 0 to 10 in run; any other value takes the default branch and only clears the
     * path and releases the lock.
     */
    private final int operation;
    /**
     * Not final because case 1 reassigns it to the next page's path, and run clears it in its
     * finally block.
     */
    private String filePath;

    MgvGLSurfaceView$MgvLoader(final MgvGLSurfaceView view, final int page, final int operation, final String s) {
        super();
        this.view = view;
        this.page = page;
        this.operation = operation;
        // A null s throws NullPointerException here, so a missing file has to be passed as an
        // empty string; in cases 1 and 2 an empty path selects a bundled placeholder image.
        this.filePath = new String(s);
    }

    @Override
    public void run() {
        // The lock is taken before the try block, so the unlock in finally runs only once the lock
        // is actually held.
        MgvGLSurfaceView.readLock.lock();
        try {
            // When the surface is not ready or the view is finishing, nothing is loaded and
            // loading is reset to false; this is the only place in run that changes loading. The
            // finally block still clears the path and unlocks.
            if (!this.view.surfaceReady.get() || this.view.finishing.get()) {
                this.view.loading.set(false);
                return;
            }
            switch (this.operation) {
                case 0:
                    // A failed checksum leaves the switch at once, so no pane is set and
                    // access$4700 is skipped.
                    if (!this.view.viewerActivity.checkFileSum(this.filePath)) {
                        break;
                    }
                    MGNativeManager.setSimplePaneEncrypted(MGFileManager.readFileBytes(this.filePath), this.page);
                    MgvGLSurfaceView.access$4700(this.view);
                    break;
                case 1:
                    // The current page is loaded only when access$2500 returns false for it; an
                    // empty path reads the dummy_large placeholder unencrypted instead.
                    if (!MgvGLSurfaceView.access$2500(this.view, this.page)) {
                        if (this.filePath.length() == 0) {
                            final String resolve = this.view.viewerActivity.purchaseManager3.getContentsFilePath("dummy_large", false);
                            FileInputStream fis = null;
                            BufferedInputStream bis = null;
                            try {
                                fis = new FileInputStream(resolve);
                                bis = new BufferedInputStream(fis);
                                MGNativeManager.setWidePane(MGFileManager.readAllBytes(bis), this.page);
                            }
                            finally {
                                // bis is closed before fis, and each close failure is only
                                // printed, so one failed close never stops the other or replaces
                                // an exception thrown in the try block.
                                if (bis != null) {
                                    try {
                                        bis.close();
                                    }
                                    catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    }
                                    catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        else {
                            if (!this.view.viewerActivity.checkFileSum(this.filePath)) {
                                break;
                            }
                            MGNativeManager.setWidePaneEncrypted(MGFileManager.readFileBytes(this.filePath), this.page);
                        }
                    }
                    // In display mode 1 a second slot at page + 1 is filled as well, under the
                    // same access$2500 test on the current page.
                    if (1 == this.view.nativeGetDisplayMode() && !MgvGLSurfaceView.access$2500(this.view, this.page)) {
                        // Example: page 4 reads the path for page 5 in either orientation, and the
                        // image goes into slot 5.
                        int nextPage;
                        if (this.view.useLandscapeScroll) {
                            nextPage = this.page + 1;
                        }
                        else {
                            nextPage = this.page + 1;
                        }
                        // Fallback order: the next page's type-1 file, then getDummyLargePath,
                        // then an empty string, which selects the bundled dummy_large below.
                        // Because filePath is reassigned, the rest of run sees the next page's
                        // path.
                        this.filePath = this.view.viewerActivity.purchaseManager3.getPageFileByType(nextPage, 1);
                        if (!MGFileManager.fileExists(this.filePath)) {
                            this.filePath = this.view.viewerActivity.purchaseManager3.getDummyLargePath();
                            if (!MGFileManager.fileExists(this.filePath)) {
                                this.filePath = new String("");
                            }
                        }
                        if (this.filePath.length() == 0) {
                            final String resolve = this.view.viewerActivity.purchaseManager3.getContentsFilePath("dummy_large", false);
                            FileInputStream fis = null;
                            BufferedInputStream bis = null;
                            try {
                                fis = new FileInputStream(resolve);
                                bis = new BufferedInputStream(fis);
                                MGNativeManager.setWidePane(MGFileManager.readAllBytes(bis), this.page + 1);
                            }
                            finally {
                                if (bis != null) {
                                    try {
                                        bis.close();
                                    }
                                    catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    }
                                    catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        else {
                            // A checksum failure here breaks before access$4700, even though slot
                            // page may already have been set above.
                            if (!this.view.viewerActivity.checkFileSum(this.filePath)) {
                                break;
                            }
                            MGNativeManager.setWidePaneEncrypted(MGFileManager.readFileBytes(this.filePath), this.page + 1);
                        }
                    }
                    // Reached after one or both wide slots are set, or directly when access$2500
                    // is true or the display mode is not 1.
                    MgvGLSurfaceView.access$4700(this.view);
                    break;
                case 2:
                    // Placeholder choice: page 0 uses a loading image and other pages a dummy
                    // image; landscape scroll picks the large size, otherwise middle. For example,
                    // page 0 in portrait reads loading_middle and page 3 in landscape reads
                    // dummy_large.
                    if (this.filePath.length() == 0) {
                        final String resolve;
                        if (this.page == 0) {
                            resolve = this.view.useLandscapeScroll
                                    ? this.view.viewerActivity.purchaseManager3.getContentsFilePath("loading_large", false)
                                    : this.view.viewerActivity.purchaseManager3.getContentsFilePath("loading_middle", false);
                        }
                        else {
                            resolve = this.view.useLandscapeScroll
                                    ? this.view.viewerActivity.purchaseManager3.getContentsFilePath("dummy_large", false)
                                    : this.view.viewerActivity.purchaseManager3.getContentsFilePath("dummy_middle", false);
                        }
                        FileInputStream fis = null;
                        BufferedInputStream bis = null;
                        try {
                            fis = new FileInputStream(resolve);
                            bis = new BufferedInputStream(fis);
                            // The byte count comes from bis.available() on the freshly opened
                            // stream.
                            MGNativeManager.setCommonPane(MGFileManager.readBytes(bis, bis.available()), this.page);
                        }
                        finally {
                            if (bis != null) {
                                try {
                                    bis.close();
                                }
                                catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (fis != null) {
                                try {
                                    fis.close();
                                }
                                catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    else {
                        if (!this.view.viewerActivity.checkFileSum(this.filePath)) {
                            break;
                        }
                        MGNativeManager.setCommonPaneEncrypted(MGFileManager.readFileBytes(this.filePath), this.page);
                    }
                    MgvGLSurfaceView.access$4700(this.view);
                    break;
                // Cases 3, 4 and 5 follow case 0's pattern: checksum first, then the encrypted
                // setter for the slide, index or index-title pane.
                case 3:
                    if (!this.view.viewerActivity.checkFileSum(this.filePath)) {
                        break;
                    }
                    MGNativeManager.setSlidePaneEncrypted(MGFileManager.readFileBytes(this.filePath), this.page);
                    MgvGLSurfaceView.access$4700(this.view);
                    break;
                case 4:
                    if (!this.view.viewerActivity.checkFileSum(this.filePath)) {
                        break;
                    }
                    MGNativeManager.nativeSetIndexPaneEncrypted(MGFileManager.readFileBytes(this.filePath), this.page);
                    MgvGLSurfaceView.access$4700(this.view);
                    break;
                case 5:
                    if (!this.view.viewerActivity.checkFileSum(this.filePath)) {
                        break;
                    }
                    MGNativeManager.nativeSetIndexTitlePaneEncrypted(MGFileManager.readFileBytes(this.filePath), this.page);
                    MgvGLSurfaceView.access$4700(this.view);
                    break;
                // Cases 6, 8, 9 and 10 set no pane and skip access$4700. They hand the path and
                // page to streamObserver with state codes 0, 3, 5 and 4, and do nothing when that
                // observer is null.
                case 6: {
                    final MgvGLSurfaceView$StreamingDataSetObserver observer = this.view.streamObserver;
                    if (observer != null) {
                        observer.updateState(this.filePath, this.page, 0);
                    }
                    break;
                }
                case 7: {
                    // The stored path stays the current one unless the next page falls back to the placeholder
                    String resumePath = this.filePath;
                    // Unlike case 1, the current slot receives the loading_large placeholder
                    // rather than the page file whenever access$2500 is false.
                    if (!MgvGLSurfaceView.access$2500(this.view, this.page)) {
                        FileInputStream fis = null;
                        BufferedInputStream bis = null;
                        try {
                            final String resolve = this.view.viewerActivity.purchaseManager3.getContentsFilePath("loading_large", false);
                            fis = new FileInputStream(resolve);
                            bis = new BufferedInputStream(fis);
                            MGNativeManager.setWidePane(MGFileManager.readBytes(bis, bis.available()), this.page);
                        }
                        finally {
                            if (bis != null) {
                                try {
                                    bis.close();
                                }
                                catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (fis != null) {
                                try {
                                    fis.close();
                                }
                                catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    if (1 == this.view.nativeGetDisplayMode() && !MgvGLSurfaceView.access$2500(this.view, this.page)) {
                        int nextPage;
                        if (this.view.useLandscapeScroll) {
                            nextPage = this.page + 1;
                        }
                        else {
                            nextPage = this.page + 1;
                        }
                        final String nextPath = this.view.viewerActivity.purchaseManager3.getPageFileByType(nextPage, 1);
                        // An existing next-page file is checksum-checked and loaded encrypted into
                        // page + 1; a failed check breaks before addToRecentFiles and the
                        // observer. A missing file puts loading_large there instead.
                        if (MGFileManager.fileExists(nextPath)) {
                            if (!this.view.viewerActivity.checkFileSum(nextPath)) {
                                break;
                            }
                            MGNativeManager.setWidePaneEncrypted(MGFileManager.readFileBytes(nextPath), this.page + 1);
                        }
                        else {
                            FileInputStream fis = null;
                            BufferedInputStream bis = null;
                            try {
                                final String resolve = this.view.viewerActivity.purchaseManager3.getContentsFilePath("loading_large", false);
                                fis = new FileInputStream(resolve);
                                bis = new BufferedInputStream(fis);
                                MGNativeManager.setWidePane(MGFileManager.readBytes(bis, bis.available()), this.page + 1);
                            }
                            finally {
                                if (bis != null) {
                                    try {
                                        bis.close();
                                    }
                                    catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    }
                                    catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            resumePath = nextPath;
                        }
                    }
                    // Example: for page 4 with no page-5 file, slot 5 gets the placeholder and the
                    // page-5 path goes to addToRecentFiles, while the preload observer below still
                    // receives the original path and page 4 with state 1.
                    this.view.viewerActivity.addToRecentFiles(resumePath);
                    final MgvGLSurfaceView$StreamingDataSetObserver observer = this.view.preloadObserver;
                    if (observer != null) {
                        observer.updateState(this.filePath, this.page, 1);
                    }
                    MgvGLSurfaceView.access$4700(this.view);
                    break;
                }
                case 8: {
                    final MgvGLSurfaceView$StreamingDataSetObserver observer = this.view.streamObserver;
                    if (observer != null) {
                        observer.updateState(this.filePath, this.page, 3);
                    }
                    break;
                }
                case 9: {
                    final MgvGLSurfaceView$StreamingDataSetObserver observer = this.view.streamObserver;
                    if (observer != null) {
                        observer.updateState(this.filePath, this.page, 5);
                    }
                    break;
                }
                case 10: {
                    final MgvGLSurfaceView$StreamingDataSetObserver observer = this.view.streamObserver;
                    if (observer != null) {
                        observer.updateState(this.filePath, this.page, 4);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        catch (IOException ex) {
            // Reached when a placeholder or page file cannot be opened or read; access$4700 is
            // skipped, but the finally block still runs.
            ex.printStackTrace();
        }
        finally {
            // The path is consumed on every exit
            this.filePath = null;
            // Released last, after the path is cleared, on every way out: the early return, any
            // break, normal completion and a caught IOException.
            MgvGLSurfaceView.readLock.unlock();
        }
    }
}
