package com.talbeza.android.publis_for_android_tongli.common;

    /** 
     * viewModeが変更されたことを通知するためのリスナーです
     */
    interface MGNativeManager$ChangedViewModeListener
    {
    }
