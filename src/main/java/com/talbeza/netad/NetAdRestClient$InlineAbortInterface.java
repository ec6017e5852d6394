package com.talbeza.netad;

/**
 * HttpClientとHttpGetの中断・並行処理に利用するインターフェースです.
 */
interface NetAdRestClient$InlineAbortInterface {

  /**
   * 中断・並行処理を行います.
   */
  void abort();
}
