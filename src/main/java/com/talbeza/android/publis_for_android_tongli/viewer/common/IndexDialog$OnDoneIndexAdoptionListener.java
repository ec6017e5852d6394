package com.talbeza.android.publis_for_android_tongli.viewer.common;
