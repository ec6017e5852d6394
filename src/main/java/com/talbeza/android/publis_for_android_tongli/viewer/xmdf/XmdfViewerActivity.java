package com.talbeza.android.publis_for_android_tongli.viewer.xmdf;

import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;

/**
 * Declares no members beyond those inherited from CustomActivity.
 */
public class XmdfViewerActivity extends CustomActivity {
}
