/*
 * Appends .enc to the whole name and keeps any extension, so page.xml gives page.xml.enc. It works
 * for names without a dot.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

class MGWebView$8
        implements MGWebView$LoadFileNameGenerater
{
    final MGWebView owner;

    MGWebView$8(MGWebView webView)
    {
        owner = webView;
    }

    @Override
    public final String generateFileName(String fileName)
    {
        StringBuilder builder = new StringBuilder(fileName);
        builder.append(".enc");

        return builder.toString();
    }
}
