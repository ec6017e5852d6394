package jp.co.dalvozo.keitype;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 独自のデバイスフォントをラスタライズするクラス.
 */
public class Emoji{
	/**
	 * 準備前の状態.
	 */
	private static final int NON_PREPARE = 0;
	/**
	 * 準備中の状態.
	 */
	private static final int PREPARING = 1;
	/**
	 * 準備完了の状態.
	 */
	private static final int PREPARED = 2;
	/**
	 * 書体ハンドル.
	 */
	private int mNativeEmoji = 0;
	/**
	 * 状態.
	 */
	private int mState = NON_PREPARE;
	/**
	 * コールバックのインターフェース.
	 */
	OnPreparedListener mListener = null;
	
	/**
	 * 状態をセットする.
	 * @param state 状態
	 */
	final synchronized void setState(int state) {
		// Synchronized because the worker thread in prepareAsync() writes the state as well as the
		// caller.
		mState = state;
	}
	
	/**
	 * 書体データの準備をネイティブ処理から行う.
	 * <p>
	 * {@link #prepare()}は、このメソッドを呼び出す.<br>
	 * </p>
	 * @see #prepare()
	 */
	final native void nativePrepare();

	/**
	 * Emojiのコンストラクタ
	 * <p>インスタンスを生成する
	 * @param file フォントファイル(ストレージ固有のファイル)
	 */
	public Emoji(File file) {
		// An offset and count of 0 select the whole file, as nativeInit expects for a full font
		// path.
		this(file, 0, 0);
	}

	/**
	 * Emojiのコンストラクタ.
	 * <p>
	 * インスタンスを生成する
	 * </p>
	 * @param file フォントファイル(ストレージ固有のファイル)
	 * @param offset 開始グリフインデックス
	 * @param maxNumber 最大グリフ数
	 */
	public Emoji(File file, int offset, int maxNumber) {
		mNativeEmoji = nativeInit(file.getPath(), offset, maxNumber);
	}

	/**
	 * ネイティブ用の初期化
	 * <p>
	 * デバイスフォントの情報を読み込む.<br>
	 * フォントファイルのフルパスを渡す場合はofsとcountは0の指定にする.<br>
	 * </p>
	 * @param path フォントデータパス
	 * @param ofs フォントデータからの開始グリフインデックス
	 * @param count フォントデータから取得するグリフ個数
	 * @return 書体ハンドル
	 */
	private native int nativeInit(String path, int ofs, int count);

	/**
	 * インスタンス破棄前のネイティブ処理.
	 * @param nativeHandle 書体ハンドル
	 * @see #nativeInit(String, int, int)
	 */
	private native void nativeFinalize(int nativeHandle);

	/**
	 * Emojiインスタンス開放.
	 *
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() {
		// The handle from nativeInit is released here, when the object is finalized.
		nativeFinalize(mNativeEmoji);
	}

	/**
	 * グリフ数を取得(ネイティブ関数).
	 * @return グリフ個数
	 */
	public native int getGlyphNum();

	/**
	 * 指定されたコードに対応するグリフ数を取得する.
	 * <p>
	 * 漢字を一文字渡して合致するグリフ数を取得する.<br>
	 * グリフ数は1以上となる.<br>
	 * </p>
	 * @param code ターゲットコード
	 * @param glyphs グリフのインデックスの入る配列.変更.
	 * @return グリフ個数.(失敗時は-1).
	 */
	public native int getKomaNum(char code, int[] glyphs);

	/**
	 * 指定されたグリフに対するレイヤー数を取得する(ネイティブ関数).
	 * <p>
	 * Automatic: 漢字を一文字渡して<br>
	 * Shaping: 漢字一文字に対してcodeインデックスを指定して<br> 
	 * 対応するレイヤー数を取得する.<br>
	 * </p>
	 * @param code ターゲットコード
	 * @param index コードのインデックス
	 * @param glyphs グリフのインデックスの入る配列.変更.
	 * @return レイヤー数.(失敗時は-1).
	 */
	public native int getLayerNum(char code, int index, int[] glyphs);

	/**
	 * 指定されたコードに対応するmainNoを取得する(ネイティブ関数).
	 * <p>
	 * 漢字を一文字渡してmainNoを取得する.<br>
	 * Non-ShapingでもAutomatic Shapingでも同じ関数<br>
	 * </p>
	 * @param code ターゲットコード.
	 * @param glyphs グリフのインデックスの入る配列.変更.
	 * @return mainNo(>0の場合OK)
	 */
	public native int getMainNo(char code, int[] glyphs);

	/**
	 * 書体データの準備完了しているか否か.
	 * @return 準備完了ならtrue
	 */
	public boolean isPrepared() {
		return mState == PREPARED;
	}

	/**
	 * 書体データの準備を行う.
	 * <p>
	 * ロードを行うため、呼び出し時間は長くなる場合があります.<br>
	 * バックグランド実行が可能な場合は、{@link Emoji#prepareAsync()}を推奨.
	 * </p>
	 * @see #prepareAsync()
	 * @exception IllegalStateException if it was called in an invalid state.
	 */
	public void prepare() {
		// Preparation runs at most once per instance. Any call after prepare() or prepareAsync()
		// has started throws, including a second prepareAsync() while the first is still loading.
		if (mState != NON_PREPARE) {
			throw new IllegalStateException();
		}
		// This blocks the calling thread for the whole load and never invokes the
		// OnPreparedListener.
		nativePrepare();
		setState(PREPARED);
	}

	/**
	 * 書体データの準備を別スレッドで行う.
	 * <p>
	 * {@link Emoji#prepare()}と処理動作は似ているが、
	 * このメソッドでは別スレッドで処理を行う.
	 * </p>
	 * @see #prepare()
	 */
	public void prepareAsync() {
		if (mState != NON_PREPARE) {
			throw new IllegalStateException();
		}
		// PREPARING is set before the thread starts, so a later prepare call is rejected while
		// loading.
		setState(PREPARING);
		// The Handler binds to the caller's Looper, so the listener runs on the calling thread. If
		// the caller has no Looper, the listener runs on the worker thread instead.
		final Handler handler = (Looper.myLooper() != null) ? new Handler()
				: null;
		Thread thread = new Thread(new Runnable() {
			/**
		     * 書体データの準備を行う.
		     * @see #prepare()
		     */
			@Override
			public void run() {
				nativePrepare();
				// The state becomes PREPARED before the listener runs, so isPrepared() is already
				// true inside onPrepared.
				setState(PREPARED);

				if (handler != null) {
					handler.post(new Runnable() {
						@Override
                        /**
                         * コールバックOnPreparedのロジックを記述する.
                         * @see OnPreparedListener#onPrepared
                         */
						public void run() {
							// mListener is read when the callback runs. A listener set after
							// prepareAsync() but before loading completes is still notified.
							if (mListener != null) {
								mListener.onPrepared(Emoji.this);
							}
						}
					});
				} else {
					if (mListener != null) {
						mListener.onPrepared(Emoji.this);
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * 指定されたコードに対応するグリフをRasterImageで取得(ネイティブ関数).
	 * <p>
	 * 指定したコードパラメータに対応するグリフのRasterImageを描画する.
	 * </p>
	 * <p>
	 * codeに対してアウトライン生成した結果をラスタライズしてRasterImageを構築する.
	 * </p>
	 * @param code コード
	 * @param glyph コードに対応するグリフのインデックス
	 * @param buffer RasterImage描画用のバッファ
	 * @param params ラスタライズ用のパラメータ.
	 * @return 0:正常終了
	 */
	public int rasterize(char code, int glyph, int[] buffer,
			Parameters params) {

		// Both em dimensions must lie in 4..256 inclusive, and out-of-range values throw before
		// any native call. For example, 3 or 257 fail while 4 and 256 pass.
		if (params.emWidth < 4 || params.emWidth > 256)
			throw new IllegalArgumentException(String.format(
					"The Parameters.emWidth range is %d to %d", 4, 256));

		if (params.emHeight < 4 || params.emHeight > 256)
			throw new IllegalArgumentException(String.format(
					"The Parameters.emHeight range is %d to %d", 4, 256));

		return nativeRasterize(code, glyph, buffer, params);
	}

	/**
	 * 指定されたグリフを包含するレイヤーを取得するネイティブ関数.
	 * @param code 文字コード
	 * @param glyphIndex グリフインデックス
	 * @param layer レイヤーインデックス
	 * @param buffer データ
	 * @param pattern RasterImage描画用のバッファ
	 * @param params ラスタライズ用のパラメータ.
	 * @return 0:正常終了 -1:異常終了
	 */
	public int rasterizeLayer(char code, int glyphIndex, int layer,
			byte[] buffer, int[] pattern, Parameters params) {

		// Same 4..256 bounds as rasterize(), checked before the native call.
		if (params.emWidth < 4 || params.emWidth > 256)
			throw new IllegalArgumentException(String.format(
					"The Parameters.emWidth range is %d to %d", 4, 256));

		if (params.emHeight < 4 || params.emHeight > 256)
			throw new IllegalArgumentException(String.format(
					"The Parameters.emHeight range is %d to %d", 4, 256));

		return nativeRasterizeLayer(code, glyphIndex, layer, buffer, pattern,
				params);
	}

	/**
	 * 指定されたコードに対応するグリフをRasterImageで取得(ネイティブ関数).
	 * <p>
	 * 指定したコードパラメータに対応するグリフのRasterImageを描画する.
	 * </p>
	 * <p>
	 * codeに対してアウトライン生成した結果をラスタライズしてRasterImageを構築する.
	 * </p>
	 * @param code コード
	 * @param glyph コードに対応するグリフのインデックス
	 * @param buffer RasterImage描画用のバッファ
	 * @param params ラスタライズ用のパラメータ.
	 * @return 0:正常終了 -1:対応なし それ以外:異常終了
	 */
	private native int nativeRasterize(char code, int glyph, int[] buffer,
			Parameters params);

	/**
	 * 指定されたグリフを包含するレイヤーを取得するネイティブ関数.
	 * @param code 文字コード
	 * @param glyphIndex グリフインデックス
	 * @param layer レイヤーインデックス
	 * @param data データ
	 * @param buffer RasterImage描画用のバッファ
	 * @param params ラスタライズ用のパラメータ.
	 * @return 0:正常終了 -1:異常終了
	 */
	private native int nativeRasterizeLayer(char code, int glyphIndex,
			int layer, byte[] data, int[] buffer, Parameters params);

	/**
	 * 書体の準備完了通知用のコールバック.
	 */
	public interface OnPreparedListener {
		/**
		 * 書体の準備が完了すると呼ばれるコールバック用のメソッド.
		 *
		 * @param emoji 書体データ
		 */
		void onPrepared(Emoji emoji);
	}

	/**
	 * コールバックの追加.
	 * <p>
	 * コールバックインターフェースに実装したメソッドが、<br>
	 * イベント駆動時に呼び出されるように登録する.<br>
	 * このコールバックは{@link #prepareAsync()}で呼ばれる.<br>
	 * </p>
	 * @param listener コールバック
	 * @see OnPreparedListener
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		mListener = listener;
	}
}
