/*
 * Replaces the last extension with .enc, so page.xml gives page.enc. A name without a dot makes
 * substring throw StringIndexOutOfBoundsException.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

class MGWebView$4
        implements MGWebView$LoadFileNameGenerater
{
    final MGWebView owner;

    MGWebView$4(MGWebView webView)
    {
        owner = webView;
    }

    @Override
    public final String generateFileName(String fileName)
    {
        StringBuilder builder = new StringBuilder(fileName.substring(0, fileName.lastIndexOf(".")));

        return builder.append(".enc").toString();
    }
}
