package com.talbeza.android.publis_for_android_tongli.util;

/** load で行ったカバー取得処理の結果の種別 */
public enum LocalCoverBitmapLoader$CoverLoadResult {
    /** カバーが取得できなかった事を示す */
    COVER_UNLOADED,
    /** カバーが取得できた事を示す */
    COVER_LOADED,
    /** ロードスレッドが終了した事を示す */
    END_TASK
}
