/*
 * Drops the last two extensions and appends .html, so a.b.c gives a.html. A name with fewer than
 * two dots makes substring throw StringIndexOutOfBoundsException.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

class MGWebView$5
        implements MGWebView$LoadFileNameGenerater
{
    final MGWebView owner;

    MGWebView$5(MGWebView webView)
    {
        owner = webView;
    }

    @Override
    public final String generateFileName(String fileName)
    {
        String withoutExtension = fileName.substring(0, fileName.lastIndexOf("."));
        StringBuilder builder = new StringBuilder(fileName.substring(0, withoutExtension.lastIndexOf(".")));
        builder.append(".html");

        return builder.toString();
    }
}
