/*
 * Static helpers shared by reader settings dialogs: they map the stored page animation setting to
 * a radio button ID and a chosen radio button back to an animation value. Default dialog sizes sit
 * in public mutable fields.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.nfbookreader.PageView$AnimationType;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.nfbookreader.StaticConfig;

/**
 * 各種リーダー用設定ダイアログ共通定義
 */
public final class ReaderSettingsDlg {
    public static int defaultWidth  = 160;
    public static int defaultHeight = 256;

    /** ページめくりアニメーションの設定リソースIDを返す */
    public static int getAnimationResId() {
        // Config stores the animation as an AnimationType ordinal; a value matching none of the
        // three selects the no-animation button.
        int value = Config.getInstance().getInteger(
                "pageanim", StaticConfig.defaultPageAnimation);
        if (value == PageView$AnimationType.NONE.ordinal()) {           // なし
            return R.id.radioNoPageAnim;
        } else if (value == PageView$AnimationType.CURL.ordinal()) {    // カール
            return R.id.radioCurlPageAnim;
        } else if (value == PageView$AnimationType.SLIDE.ordinal()) {   // スライド
            return R.id.radioSlidePageAnim;
        } else {            // それ以外はなしとする
            return R.id.radioNoPageAnim;
        }
    }

    /** ページめくりアニメーションのタイプを返す */
    public static int getAnimationType(int resid) {
        if (resid == R.id.radioNoPageAnim) {            // なし
            return PageView$AnimationType.NONE.ordinal();
        } else if (resid == R.id.radioCurlPageAnim) {   // カール
            return PageView$AnimationType.CURL.ordinal();
        } else if (resid == R.id.radioSlidePageAnim) {  // スライド
            return PageView$AnimationType.SLIDE.ordinal();
        } else {
            // Unknown IDs fall back to the StaticConfig default rather than NONE, unlike the
            // fallback in getAnimationResId.
            return StaticConfig.defaultPageAnimation;   // 未設定時の共通デフォルト値
        }
    }

}
