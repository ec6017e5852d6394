/*
 * Horizontal page move for a tap; NONE covers the top band and the center.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

/**
 * タップした方向からのページ移動方向
 */
public enum ViewerUtil$TapPageMoveDirection {
        NONE, LEFT, RIGHT;
}
