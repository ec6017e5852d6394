/*
 * Observer that turns SyncNotifyData start and end states into a main-shelf sync label: red
 * "syncing" on start, white "waiting" on end.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

/**
 * メイン本棚同期を表示する
 */
class MainShelfSyncObserver implements Observer {
    TextView textView;
    DebugWindow debugWindow;
    @Override
    public void update(Observable observable, Object data) {
        SyncNotifyData syncNotifyData = (SyncNotifyData) data;
        switch (syncNotifyData.state) {
            case SYNC_START:
                DebugWindow.setSyncStatusText(textView, "メイン本棚同期:", true);
                break;
            case SYNC_END:
                DebugWindow.setSyncStatusText(textView, "メイン本棚同期:", false);
                break;
            // Other sync states leave the label unchanged.
            default:
                break;
        }
    }
}
