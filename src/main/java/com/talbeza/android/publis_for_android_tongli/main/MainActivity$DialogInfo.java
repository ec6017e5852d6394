/*
 * Pairs a queued dialog kind with its notification info. MainActivity adds these while paused and
 * replays them in onResume, where the version-up kind is stored with a null info.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;

class MainActivity$DialogInfo {
    public MainActivity$DialogInfo$DialogType type;
    public ObserverNotificationInfo info;

    public MainActivity$DialogInfo(MainActivity$DialogInfo$DialogType type_, ObserverNotificationInfo info_) {
        type = type_;
        info = info_;
    }
}
