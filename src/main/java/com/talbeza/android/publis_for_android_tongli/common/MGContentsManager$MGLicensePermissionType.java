package com.talbeza.android.publis_for_android_tongli.common;

/**
 * ライセンス権限種別列挙型。
 */
public enum MGContentsManager$MGLicensePermissionType {epub_index, index, epub_last_page, page, unknown, none}
