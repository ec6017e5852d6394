/*
 * Result of getVerticalTapPageMoveDirection; NONE means the tap fell between the upper and lower
 * bands.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

/**
 * タップした方向からの縦方向のページ移動方向
 */
public enum ViewerUtil$VerticalTapPageMoveDirection {

        NONE,

        /**
         * 画面上段をタップ
         */
        UP,

        /**
         * 画面下段をタップ
         */
        DOWN;
}
