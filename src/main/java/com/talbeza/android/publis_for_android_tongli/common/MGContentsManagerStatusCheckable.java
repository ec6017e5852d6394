/*
 * Tests whether a list item is outside the download-in-progress and waiting states, for code that
 * filters items by status.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * ダウンロード中・ダウンロード待ち等のステータスでないかをチェックするContentsStatusCheckableの実装クラス
 */
class MGContentsManagerStatusCheckable implements MGOnlineContentsListItem$ContentsStatusCheckable {

    final MGContentsManager manager;

    MGContentsManagerStatusCheckable(MGContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean matches(final MGOnlineContentsListItem item) {
        // Read once into a local, so every comparison below tests the same value.
        final ContentsListStatus$ContentsStatus status = item.getContentsStatus();
        // True unless the status is one of the ten listed values. LOOKINSIDE_DOWNLOADED is among
        // them, so a downloaded look-inside item does not match either. A null status matches.
        return status != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADED
                && status != ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                && status != ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING
                && status != ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING
                && status != ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                && status != ContentsListStatus$ContentsStatus.DOWNLOAD_WAITING
                && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING
                && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING
                && status != ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
    }
}
