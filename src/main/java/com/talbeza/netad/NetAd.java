package com.talbeza.netad;

import android.content.Context;

/**
 * NetAdSDKの共通機能をまとめたクラスです.
 *
 */
class NetAd {

  /**
   * 前回処理時の表示向き情報です.
   */
  private static String lastOrientation = null;

  /**
   * NetAdの初期化処理が終了したかどうかを示すフラグです.
   */
  private static boolean initialized = false;

  /**
   * 広告の横幅を取得します.
   * 表示向きによって広告の横幅が変わります.
   * @param con コンテキスト.
   * @return 広告の横幅.
   */
  public static int getAdWidth(Context con) {
    // Only the exact string "portrait" gives 480. Any other orientation gives 800.
    return (AdManager.getOrientation(con).equals("portrait")) ? 480 : 800;   
  }

  /**
   * 広告の高さを取得します.
   * 表示向きに関わらず同じ高さを返します.
   * @param con コンテキスト.
   * @return 広告の高さ.
   */
  public static int getAdHeight(Context con) {
    if (AdManager.getOrientation(con).equals("portrait")) {
      // 縦向きでも高さは変わらない
    }
    // The height is 48 in every orientation.
    return 48;
  }

  /**
   * NetAdの初期化処理が終了しているかどうかを取得します.
   * @return 初期化処理が終了している場合はtrue, そうでない場合はfalse.
   */
  public static boolean isInitialized() {
    return initialized;
  }
}
