package com.talbeza.android.nflifebrowser.webkit;

/**
 * mPath stays null until path text is read, and encryption defaults to off.
 */
class FontPath {
    String mPath;
    boolean mIsEncrypted;

    FontPath() {
        mIsEncrypted = false;
    }
}
