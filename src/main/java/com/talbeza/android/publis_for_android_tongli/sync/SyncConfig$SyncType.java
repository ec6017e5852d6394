package com.talbeza.android.publis_for_android_tongli.sync;

/**
 * Values are passed to SyncConfig.findTarget to select the sync target that handles them.
 */
public enum SyncConfig$SyncType {
	/** ダミー */
	DUMMY,
	/** コンテンツ同期 */
	CONTENT,
	/** ユーザーごとのコンテンツリスト同期 */
	CONTENTSLIST_USER_DEPEND,
	/** 本棚同期 */
	MAIN_SHELF,
	/** ダウンロードコンテンツ全件の同期 */
	DOWNLOAD_CONTENT_ALL
}
