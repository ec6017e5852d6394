/*
 * A single callback with no arguments; each implementer decides how to react to running out of
 * memory.
 */
package com.talbeza.netad;

/**
 * 広告の取得・表示中にメモリが不足した際に通知を受けるインターフェースです.
 * Config に "OutOfMemoryErrorListener" のキーで保存されます.
 */
public interface OutOfMemoryErrorListener {
	void onOutOfMemoryError();
}
