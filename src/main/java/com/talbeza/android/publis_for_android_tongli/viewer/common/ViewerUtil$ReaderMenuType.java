/*
 * Kinds of reader menu; getReaderMenuType picks one from the loaded book.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

/**
 * リーダーメニューの種類
 */
public enum ViewerUtil$ReaderMenuType {
        INDEX, CONTENTS, THUMBNAIL;
}
