/*
 * Holds one static listener; setting a new one replaces the old, and setting null unregisters it.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

/**
 * 広告からの作品表示要求を、登録された画面 (MainActivity) に渡す
 */
public class PublisEnhancedCreateJsonAd$NetAdActionViewController {
    private static PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface actionInterface;

    public static void setActionInterface(PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface listener) {
        actionInterface = listener;
    }

    /**
     * 受け取る画面がなければ false
     */
    public static boolean doAction(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        // Reading the field once into a local keeps the null check and the call on the same
        // listener even if another thread swaps it meanwhile.
        PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface listener = actionInterface;
        if (listener == null) {
            return false;
        }
        listener.onAction(action);
        return true;
    }
}
