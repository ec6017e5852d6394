/*
 * A final, public class that declares no fields, constructors or methods.
 */
package com.talbeza.android.publis_for_android_tongli;

public final class WebViewWithFooterConfig
{
}
