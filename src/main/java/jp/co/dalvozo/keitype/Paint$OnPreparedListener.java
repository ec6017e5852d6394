package jp.co.dalvozo.keitype;

/**
 * データ用意完了通知リスナーインターフェース
 */
public interface Paint$OnPreparedListener {
	/**
	 * 準備が完了した時に呼ばれる
	 * @param paint 準備が完了したPaint
	 */
	public void onPrepared(Paint paint);
}
