/*
 * Empty abstract base whose only reachable constructor takes a byte that it ignores, so subclasses
 * in this package can chain through it.
 */
package com.talbeza.android.util;

abstract class ScreenShotUtil$AbsScreenShotProtectorCreater {
    private ScreenShotUtil$AbsScreenShotProtectorCreater() {}

    // 同一パッケージのサブクラスから生成するためのコンストラクタ
    ScreenShotUtil$AbsScreenShotProtectorCreater(byte marker) {
        this();
    }
}
