package com.talbeza.android.publis_for_android_tongli.common;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Rows below languages.size() call onLanguageSelected with that row's entry of languageIndexes;
 * rows at or past it call onDefaultSelected. languageIndexes needs at least that many entries.
 */
final class SelectLanguageClickListener implements DialogInterface.OnClickListener {
    MGDialogManager.SelectLanguageDlgListener listener;
    ArrayList languageIndexes;
    ContentsInfo contentsInfo;

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (item < contentsInfo.languages.size()) {
            listener.onLanguageSelected(((Integer) languageIndexes.get(item)).intValue());
        } else {
            listener.onDefaultSelected();
        }
    }
}
