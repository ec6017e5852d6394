/*
 * Input stream wrapper whose skip keeps calling the wrapped stream's skip until the requested
 * count is reached or a call skips nothing.
 */
package com.talbeza.netad;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * URLへアクセスしたレスポンスがデータ保持に耐えない場合に、無理やりストリームをスキップするためのクラスです.
 */
class NetAdRestClient$PatchInputStream extends FilterInputStream {

  /**
   * コンストラクタです.
   * @param in ラップするストリーム.
   */
  protected NetAdRestClient$PatchInputStream(final InputStream in) {
    super(in);
  }

  /**
   * スキップ命令を適切に動作させるための修正です.
   * @param byteToFSkip スキップするバイト.
   * @return スキップした量を取得します.
   * @exception IOException 入出力例外.
   */
  @Override
  public long skip(final long byteToFSkip) throws IOException {
    long s = 0;
    // Example: skip(1000) with the inner stream skipping 400, 400, then 200 returns 1000. A zero
    // or negative request returns 0 without calling the inner stream.
    while (s < byteToFSkip) {
      long skipped = this.in.skip(byteToFSkip - s);
      if (skipped == 0) {
        break;
      }
      s += skipped;
    }
    return s;
  }
}
