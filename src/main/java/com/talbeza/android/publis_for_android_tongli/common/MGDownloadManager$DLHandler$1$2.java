/*
 * Status check that is true only for the main contents download states: notify waiting,
 * downloading and queuing.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class CheckStatusMain implements MGOnlineContentsListItem$ContentsStatusCheckable {
    CheckStatusMain() {}

    @Override
    public boolean matches(MGOnlineContentsListItem item) {
        boolean ret = false;
        ContentsListStatus$ContentsStatus s = item.getContentsStatus();
        // CONTENTS_PROGRESSIVE_DOWNLOADING is excluded, so an item already in it returns false.
        if (s == ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING ||
                s == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING ||
                s == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING) {
            ret = true;
        }
        return ret;
    }
}
