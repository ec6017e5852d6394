/*
 * Static-only: the private constructor blocks instances, and onActivityResumed returns at once
 * without reading or changing any state.
 */
package com.talbeza.android.publis_for_android_tongli.content;

/**
 * CustomEventReceiverのイベントをActivityの外で扱う側。
 * 受信するアクションの定義（CustomEventReceiver.actions）が空のため、Activity再開時に処理するイベントはない。
 */
public class CustomEventReceiverService {

    private CustomEventReceiverService() {
    }

    /**
     * CustomActivity#onResume()から呼ばれる。
     */
    public static void onActivityResumed() {
        // 保留されるイベントがないため処理なし
    }
}
