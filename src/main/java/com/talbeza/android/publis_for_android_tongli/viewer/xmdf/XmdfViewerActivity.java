package com.talbeza.android.publis_for_android_tongli.viewer.xmdf;

import android.os.Bundle;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;

/**
 * Stand-in XMDF viewer: with no renderer it tells the user the book cannot be shown and closes.
 */
public class XmdfViewerActivity extends CustomActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!XmdfUtils.isRendererAvailable()) {
            Toast.makeText(this, R.string.xmdf_not_supported, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
