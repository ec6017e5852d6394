/*
 * Exposes the native "mgv" viewer library to Java: the static block loads it once when the class
 * initializes, and most methods forward to a private or public native entry point. A reference
 * count shared by all callers brackets native initialization. acquire() initializes for the first
 * user and release() finalizes when the last one leaves, and the decrypt helpers here and in
 * NativeMethods wrap each native call in that pair. Most wrappers are static synchronized and so
 * serialize on the class lock; the page and scaling accessors are not, and run without it.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public class MGNativeManager {
    static {
        // Runs during class initialization, so any static call on this class, including acquire()
        // from another class, loads the library before a native method is invoked.
        System.loadLibrary("mgv");
    }

    /**
     * Three overloads share this native name and differ only in their parameter lists; each is
     * reached through the matching decryptContentData wrapper below.
     */
    private static native byte[] nativeDecryptContentData(byte[] encryptedData);

    private static native byte[] nativeDecryptContentData(byte[] encryptedData,
                                                byte[] key, byte[] iv);
    private static native boolean nativeDecryptContentData(byte[] encryptedFileName,
                                                byte[] key, String contentsId, String contentsPrefix);
    private static native int nativeGetCurrentPage();

    private static native int nativeGetWidePaneMinScale();

    private static native int nativeGetWidePaneScale();

    private static native void nativeMGVFinalize();

    private static native void nativeMGVInitialize();

    private static native int nativeNotifyUpdateWidePane(int notifyType);

    private static native void nativeSetCurrentPage(int currentPage);

    private static native int nativeSetCommonPane(byte[] paneData, int pageNo);

    private static native int nativeSetCommonPaneEncrypted(
                byte[] paneData, int pageNo);

    private static native int nativeSetSlidePaneEncrypted(
            byte[] paneData, int pageNo);

    private static native int nativeSetSimplePaneEncrypted(
            byte[] paneData, int pageNo);
    private static native int nativeSetViewMode(int viewMode);

    private static native int nativeSetWidePane(byte[] paneData, int pageNo);

    private static native int nativeSetWidePaneEncrypted(byte[] paneData,
            int pageNo);

    private static native void nativeSetWidePaneScaling(int scaleRatio);

    private static native void nativeStartWidePaneScaling(int zoomRatio);

    private static native void nativeFinishWidePaneScaling(int scaleRatio);

    public static native void nativeInitGLHatch(int size);

    public static native void nativeInitGLStamp(int size);

    public static native boolean nativeIsAvailableLayerOnload(int pageNum);

    public static native boolean nativeIsDoMotionX();

    public static native boolean nativeIsLoadingCommonPane();

    public static native boolean nativeIsLoadingIndexTitlePane();

    public static native void nativeLayerViewClearLayerItems();

    public static native void nativeLayerViewFinishShowIcon();

    public static native int nativeLayerViewWakeUp();

    public static native boolean nativeLayerViewSetLayerItems(Object[] itemAreas, int offset);

    public static native void nativeNotifyLowMemory(int availableMem, int totalMem);

    public static native void nativeReceiveRequestIndexView(int index);

    public static native void nativeReceiveRequestSimpleView(int index, boolean rt, boolean lt);

    public static native void nativeReceiveRequestSlideView(int index);

    public static native void nativeReceiveRequestWideView(int index, boolean resumeEnable);

    public static native int nativeSetIndexPaneEncrypted(byte[] paneData, int pageNo);

    public static native int nativeSetIndexTitlePaneEncrypted(byte[] paneData, int pageNo);

    public static native boolean nativeSetSlideContent(int reqPage, int reqSlide,
            int castPane, boolean isLandscape, int indexItems,
            int slideItems, int windowWidth, int windowHeight);

    public static native void nativeWaitPaneEncryptedFinished();

    public static native int nativeGetEventTargetPage(int requestType);

    public static native int nativeTransformXCoordinateNative2Display(int x);

    public static native int nativeTransformYCoordinateNative2Display(int y);

    public static native int nativeTransformWHCoordinateNative2Display(int wh);

    public static native int nativeTransformXCoordinateDisplay2Native(int x);

    public static native int nativeTransformYCoordinateDisplay2Native(int y);

    public static native int nativeGetSimpleViewWidth();

    public static native int nativeGetSimpleViewHeight();

    public static native void nativeSimpleViewScrollRight();

    public static native void nativeSimpleViewScrollLeft();

    public static native int nativeGetViewMode();
    public static native int nativeGetRequestIndexView();
    public static native int nativeGetRequestSlideView();

    public static native int nativeCleanUpAllPane();

    public static native int nativeSetRawContents(boolean isRaw);

    // Number of active users of the native library; initialized on first acquire, finalized on last release
    private static int refCount = 0;

    /**
     * Takes no reference of its own; it forwards the notify type and returns the native result
     * unchanged.
     */
    public static synchronized int notifyUpdateWidePane(int notifyType) {
        return nativeNotifyUpdateWidePane(notifyType);
    }

    /**
     * Must be paired with an earlier acquire(); the finally blocks in the decrypt wrappers keep
     * that pairing even when the native call throws.
     */
    public static synchronized void release() {
        // The count is decremented before the test. From 1 it reaches 0 and nativeMGVFinalize
        // runs. From 0, an unmatched release, it would become -1, so it is reset to 0 and finalize
        // is skipped, which lets a later acquire initialize again.
        if (--refCount <= 0) {
            if (refCount < 0) {
                refCount = 0;
            } else {
                nativeMGVFinalize();
            }
        }
    }

    public static synchronized void acquire() {
        // Because release() never leaves the count below 0, this test passes only on the 0-to-1
        // step: with two nested users the count goes 1 then 2, and only the first call
        // initializes.
        if (++refCount <= 1)
        {
            nativeMGVInitialize();
            // Every fresh initialization turns raw-contents mode off, whatever was set before.
            nativeSetRawContents(false);
        }
    }

    public static synchronized byte[] decryptContentData(byte[] encryptedData) {
        // Null input returns null before touching the reference count, so no native initialization
        // happens for it.
        if (encryptedData == null) {
            return null;
        }
        try {
            // With no other holder, this call initializes the library and the release afterwards
            // finalizes it again, so a standalone decrypt costs a full init/finalize cycle.
            acquire();
            return nativeDecryptContentData(encryptedData);
        } finally {
            release();
        }
    }

    /**
     * Unlike the other two overloads there is no null check; the arguments go straight to native
     * code and the boolean result is returned as-is.
     */
    public static synchronized boolean decryptContentData(byte[] encryptedData,
                                       byte[] key, String contentsId, String contentsPrefix) {
        try {
            acquire();
            return nativeDecryptContentData(
                encryptedData, key, contentsId, contentsPrefix);
        } finally {
            release();
        }
    }

    public static synchronized byte[] decryptContentData(byte[] encryptedData, byte[] key, byte[] iv) {
        // Only the data and the key are checked; iv is passed through even when null.
        if (encryptedData == null || key == null) {
            return null;
        }
        try {
            acquire();
            return nativeDecryptContentData(encryptedData, key, iv);
        } finally {
            release();
        }
    }

    /**
     * Not synchronized, so it can run at the same time as the synchronized wrappers; it also holds
     * no reference count.
     */
    public static void setCurrentPage(int currentPage) {
        nativeSetCurrentPage(currentPage);
    }

    public static int getCurrentPage() {
        return nativeGetCurrentPage();
    }

    /**
     * Returns the native status code unchanged; like the other pane setters it takes the class
     * lock but no reference count.
     */
    public static synchronized int setCommonPane(byte[] paneData, int pageNo) {
        return nativeSetCommonPane(paneData, pageNo);
    }

    public static synchronized int setCommonPaneEncrypted(byte[] paneData, int pageNo) {
        return nativeSetCommonPaneEncrypted(paneData, pageNo);
    }

    public static synchronized int setSlidePaneEncrypted(byte[] paneData, int pageNo) {
        return nativeSetSlidePaneEncrypted(paneData, pageNo);
    }

    /**
     * The second argument, named pane here, is passed as the native pageNo parameter.
     */
    public static synchronized int setSimplePaneEncrypted(byte[] paneData, int pane) {
        return nativeSetSimplePaneEncrypted(paneData, pane);
    }

    public static synchronized boolean setViewMode(int viewMode) {
       // Maps the native status to a boolean: 0 gives true and any other code, for example -1,
       // gives false.
       int initResult = nativeSetViewMode(viewMode);
       return initResult == 0;
    }

    public static synchronized int setWidePane(byte[] paneData, int pageNo) {
        return nativeSetWidePane(paneData, pageNo);
    }

    public static synchronized int setWidePaneEncrypted(byte[] paneData, int pageNo) {
        return nativeSetWidePaneEncrypted(paneData, pageNo);
    }

    /**
     * This and the scaling calls below are unsynchronized pass-throughs; the start, set and finish
     * calls return nothing, so no native status reaches the caller.
     */
    public static void setWidePaneScaling(int scaleRatio) {
        nativeSetWidePaneScaling(scaleRatio);
    }

    public static int getWidePaneMinScale() {
        return nativeGetWidePaneMinScale();
    }

    public static int getWidePaneScale() {
        return nativeGetWidePaneScale();
    }

    public static void startWidePaneScaling(int zoomRatio) {
        nativeStartWidePaneScaling(zoomRatio);
    }

    public static void finishWidePaneScaling(int scaleRatio) {
        nativeFinishWidePaneScaling(scaleRatio);
    }

    public static native void nativeSetGLHatch(int[] texturehatch, int i, int j, int iDibLetterSize);

    public static native void nativeSetGLStamp(int[] texturehatch, int mWindowWidth, int i, int mDLPageNo);

    public static native void nativeSetKeyEvent(int eventType, int keyCode);

    public static native void nativeSetPreference(Object decodeRarPref);
}
