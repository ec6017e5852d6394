/*
 * Replaces the last extension with .html, so page.xml gives page.html. A name without a dot makes
 * substring throw StringIndexOutOfBoundsException.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

class MGWebView$3
        implements MGWebView$LoadFileNameGenerater
{
    final MGWebView owner;

    MGWebView$3(MGWebView webView)
    {
        owner = webView;
    }

    @Override
    public final String generateFileName(String fileName)
    {
        StringBuilder builder = new StringBuilder(fileName.substring(0, fileName.lastIndexOf(".")));

        return builder.append(".html").toString();
    }
}
