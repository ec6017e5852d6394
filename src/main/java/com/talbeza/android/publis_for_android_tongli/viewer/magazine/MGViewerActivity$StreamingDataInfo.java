/*
 * Holds one list of streaming items, created empty with each instance, so it is never null after
 * construction.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import java.util.ArrayList;

// ストリーミングデータをまとめるクラス
public class MGViewerActivity$StreamingDataInfo {
    ArrayList items = null;
    public MGViewerActivity$StreamingDataInfo() {
        this.items = new ArrayList();
    }
}
