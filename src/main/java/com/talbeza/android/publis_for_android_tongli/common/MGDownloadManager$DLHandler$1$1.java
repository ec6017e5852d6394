/*
 * Status check that is true only for the three lookinside download states: notify waiting,
 * downloading and queuing.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class CheckStatusLookinside implements MGOnlineContentsListItem$ContentsStatusCheckable {
    CheckStatusLookinside() {}

    @Override
    public boolean matches(MGOnlineContentsListItem item) {
        boolean ret = false;
        ContentsListStatus$ContentsStatus s = item.getContentsStatus();
        // Progressive lookinside downloading is not among these, so an item already in it returns
        // false.
        if (s == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING ||
                s == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING ||
                s == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING) {
            ret = true;
        }
        return ret;
    }
}
