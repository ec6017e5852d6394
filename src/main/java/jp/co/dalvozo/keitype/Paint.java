/*
 * Wraps android.graphics.Paint so that the setters overridden here send their values to a native
 * paint, created from optional Japanese and emoji font files, as well as to the superclass, while
 * the style getters overridden here read their values back from the native side. A Japanese font
 * file sets mScalable, which sends measuring, text bounds and font metrics to native code. With
 * only an emoji file, each character is first asked for native glyph metrics, and when that call
 * returns 0 its width replaces the one a temporary platform Paint copied from this one measured.
 * With neither file, the work goes to such a copy. prepare() or prepareAsync() runs nativePrepare
 * once per instance, moving mState forward, and the async path notifies mListener through
 * Paint$PrepareTask.
 */
package jp.co.dalvozo.keitype;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 文字列の描画に必要なパラメータを持つクラス
 */
public class Paint extends android.graphics.Paint {

	/** TextSize の最大値 */
	public static final float TEXT_SIZE_MAX = 256.0f;
	/** TextSize の最小値 */
	public static final float TEXT_SIZE_MIN = 4.0f;

	/**
	 * UNIT_PER_EM and DECENDER are cast to int (190 and 23) in getTextBounds, so the horizontal
	 * correction computed there uses integer arithmetic.
	 */
	static final float UNIT_PER_EM = 190.0f;
	static final float DECENDER = 23.0f;
	static final float UNDERLINE_POS_Y = 33.4f;
	static final float UNDERLINE_WIDTH = 5.75f;
	static final float STRIKE_THRU_POS_Y = -91.6f;
	static final float STRIKE_THRU_WIDTH = 5.75f;

	/**
	 * Preparation states: prepare() goes from 0 straight to 2, while prepareAsync() sets 1 and its
	 * worker later sets 2; nothing in this class sets 0 again, so each instance can be prepared
	 * once.
	 */
	private static final int NON_PREPARE = 0;
	private static final int PREPARING = 1;
	private static final int PREPARED = 2;

	/**
	 * The position of a value in each of these four arrays is the int code sent to the native
	 * setters and expected back from the native getters, e.g. Style.STROKE is 1.
	 */
	private static final Style[] sStyleArray = { Style.FILL, Style.STROKE,
			Style.FILL_AND_STROKE };

	private static final Cap[] sCapArray = { Cap.BUTT, Cap.ROUND, Cap.SQUARE };

	private static final Join[] sJoinArray = { Join.MITER, Join.ROUND,
			Join.BEVEL };

	private static final Align[] sAlignArray = { Align.LEFT, Align.CENTER,
			Align.RIGHT };

	/**
	 * Native handle returned by nativeInit, and 0 until the constructor stores it, which setFlags
	 * checks; package-private so set() can read another instance's handle.
	 */
	int mNativePaint = 0;
	/**
	 * Holds NON_PREPARE, PREPARING or PREPARED and is written through setState, including from the
	 * prepareAsync worker thread.
	 */
	private int mState = 0;
	/**
	 * True when a Japanese font file was given; it routes measuring, bounds and font metrics to
	 * native code.
	 */
	private boolean mScalable = false;
	/**
	 * True when an emoji file was given; it only matters while mScalable is false, where it mixes
	 * native emoji widths into platform measurements.
	 */
	private boolean mEmoji = false;
	/**
	 * Read when preparation finishes, by PrepareTask or NotifyTask, not when prepareAsync is
	 * called.
	 */
	Paint$OnPreparedListener mListener = null;

	/**
	 * コンストラクタ
	 * @param jpnFile JPNフォントファイルのFile
	 * @param jpnFontIndex JPNフォントインデックス
	 * @param jpnRasterImageOption JPNフォントのラスター画像作成オプション
	 * @param emojiFile 絵文字フォントファイルのFile
	 * @param emojiFontIndex 絵文字フォントインデックス
	 * @param emojiRasterImageOption 絵文字フォントのラスター画像作成オプション
	 */
	public Paint(File jpnFile, int jpnFontIndex, int jpnRasterImageOption,
			File emojiFile, int emojiFontIndex, int emojiRasterImageOption) {

		super();

		String jpnPath = null;
		String emojiPath = null;

		// A null file leaves its path null and its flag false; the index and option arguments
		// still reach nativeInit unchanged.
		if (jpnFile != null) {
			jpnPath = jpnFile.getAbsolutePath();
			mScalable = true;
		}

		if (emojiFile != null) {
			emojiPath = emojiFile.getAbsolutePath();
			mEmoji = true;
		}

		mNativePaint = nativeInit(jpnPath, jpnFontIndex, jpnRasterImageOption,
				emojiPath, emojiFontIndex, emojiRasterImageOption);
		// Follows nativeInit, so every new instance starts with anti-aliasing on in both the
		// native and the platform paint.
		setAntiAlias(true);
	}

	/**
	 * コンストラクタ
	 * @param file JPNフォントファイルのFile
	 * @param jpnFontIndex JPNフォントインデックス
	 * @param rasterImageOption ラスター画像作成オプション
	 */
	public Paint(File file, int jpnFontIndex, int rasterImageOption) {
		// Japanese font only, so mEmoji stays false and the emoji index and option are 0.
		this(file, jpnFontIndex, rasterImageOption, null, 0, 0);
	}

	/**
	 * コンストラクタ
	 * @param file JPNフォントファイルのFile
	 * @param emojiFile 絵文字フォントファイルのFile
	 */
	public Paint(File file, File emojiFile) {
		// Both fonts with index 0 and option 0; either file may be null, which leaves its flag
		// false.
		this(file, 0, 0, emojiFile, 0, 0);
	}

	private native int nativeInit(String jpnPath, int jpnFontIndex,
			int jpnRasterImageOption, String emojiPath, int emojiFontIndex,
			int emojiRasterImageOption);

	/**
	 * Releases the handle it is given; called from finalize.
	 */
	private native void nativeFinalize(int native_paint);

	/**
	 * Copies the native state of one handle into the other; used by set().
	 */
	private native void nativeSet(int native_this, int native_paint);

	private native void nativeSetFlags(int flags);

	native int getRasterImageSize();

	native int getRasterImage(char pianoCode, int[] dst,
			Parameters charMetrics);

	/**
	 * Callers treat a return of 0 as success with charMetrics filled; any other value makes them
	 * keep the platform width for that character.
	 */
	private native int getGlyphMetrics(char pianoCode,
			Parameters charMetrics);

	/**
	 * Same contract as getGlyphMetrics, but for a high and low surrogate pair measured as one
	 * glyph.
	 */
	private native int getSurrogateGlyphMetrics(char pianoCodeHigh,
			char pianoCodeLow, Parameters charMetrics);

	native int getSurrogateRasterImage(char pianoCodeHigh, char pianoCodeLow,
			int[] dst, Parameters charMetrics);

	private native void nativeReset();

	private native void nativeSetTypefaceStyle(int style);

	/**
	 * A negative count measures from the end, which is how breakText(String) encodes
	 * measureForwards false.
	 */
	private native int nativeBreakText(char[] textArray, int index, int count,
			float maxWidth, float[] measuredWidth);

	private native float nativeMeasureText(char[] textArray, int index,
			int count);

	private native void nativeSetAlpha(int a);

	private native void nativeSetColor(int color);

	private native void nativeSetTextAlign(int align);

	private native int nativeGetTextAlign();

	private native void nativeSetStrokeCap(int cap);

	private native int nativeGetStrokeCap();

	private native void nativeSetStrokeJoin(int join);

	private native int nativeGetStrokeJoin();

	private native void nativeSetStrokeMiter(float miter);

	private native float nativeGetFontMetrics(FontMetrics fm);

	private native int nativeGetFontMetricsInt(FontMetricsInt fm);

	private native int nativeGetTextWidths(char[] text, int index, int count,
			float[] widths);

	private native void nativeSetStrokeWidth(float width);

	private native void nativeGetTextBounds(char[] textArray, int index,
			int count, Rect bounds);

	private native void nativeModifyFlags(int mask, boolean enabled);

	private native void nativeSetStyle(int style);

	private native void nativeSetTextScaleX(float scaleX);

	private native void nativeSetTextSize(float size);

	private native void nativeSetTextSkewX(float skewX);

	/**
	 * Synchronized because Paint$PrepareTask calls it from its worker thread while other threads
	 * may call isPrepared.
	 */
	final synchronized void setState(int _state) {

		mState = _state;
	}

	/**
	 * Package-private so Paint$PrepareTask can run it on the worker thread.
	 */
	final native void nativePrepare();

	/**
	 * データをnativeに用意するメソッド。<br/>
	 * UIスレッドを止めたくなければprepareAsyncで準備すること。
	 */
	public void prepare() {

		// Any state other than NON_PREPARE, including PREPARING from a pending prepareAsync,
		// throws IllegalStateException, so native data is prepared at most once.
		if (mState != NON_PREPARE) {
			throw new IllegalStateException();
		}

		// Runs on the calling thread and never calls mListener; only prepareAsync notifies.
		nativePrepare();
		setState(PREPARED);
	}

	/**
	 * データをnativeに用意する非同期メソッド。
	 */
	public void prepareAsync() {

		if (mState != NON_PREPARE) {
			throw new IllegalStateException();
		}

		// Set before the thread starts, so a second prepare or prepareAsync call throws at once,
		// and isPrepared() stays false until the worker sets PREPARED.
		setState(PREPARING);

		Handler handler = null;

		// new Handler() binds to the calling thread's Looper, so it is only created when one
		// exists; without it the handler stays null and the worker thread calls the listener
		// itself.
		if (Looper.myLooper() != null) {
			handler = new Handler();
		}

		new Thread(new Paint$PrepareTask(this, handler)).start();
	}

	/**
	 * prepareが完了しているかを返すメソッド。
	 * 
	 * @return 用意し終わっていたらtrue
	 */
	public boolean isPrepared() {

		// PREPARING counts as not prepared.
		return mState == PREPARED;
	}

	/**
	 * データ用意完了通知リスナーを設定する。<br/>
	 * リスナーの呼ばれ方: <br/>
	 * prepareAsyncがLooperを持つスレッドで呼ばれた：そのスレッドで呼ばれる <br/>
	 * それ以外：準備を行ったスレッドで呼ばれる
	 * 
	 * @param listener リスナー
	 */
	public void setOnPreparedListener(Paint$OnPreparedListener listener) {

		// The listener is read only when async preparation finishes, so replacing or clearing it
		// before then decides which listener, if any, is called.
		mListener = listener;
	}

	/**
	 * 回転を設定する
	 */
	public native void setRotate(int slantAngle);

	/**
	 * 回転を返す
	 *
	 * @return 回転
	 */
	public native int getRotate();

	public native void setVertical(boolean vertical);

	public native boolean isVertical();

	/**
	 * アニメーションのフレームカウンタを設定する
	 */
	public native void setAnimFrameCounter(int counter);
	
	public native int getAnimFrameCountMax();

	@Override
	public float ascent() {

		// ascent and descent both go through getFontMetrics, so they follow the native metrics
		// when mScalable is true and the platform metrics otherwise.
		FontMetrics metrics = new FontMetrics();

		getFontMetrics(metrics);

		return metrics.ascent;
	}

	@Override
	public float descent() {

		FontMetrics metrics = new FontMetrics();

		getFontMetrics(metrics);

		return metrics.descent;
	}

	@Override
	protected void finalize() {

		// Frees the native paint when the garbage collector finalizes this object.
		nativeFinalize(mNativePaint);
	}

	@Override
	public void reset() {

		// Resets both sides; mState, mScalable and mEmoji are untouched, so a prepared paint stays
		// prepared and keeps its font routing.
		super.reset();
		nativeReset();
	}

	/**
	 * 文字列の<code>start</code>から<code>end</code>までの範囲のうち、
	 * <code>maxWidth</code>px以内に収まる文字数を返す。
	 *
	 * @param text 測定する文字列
	 * @param start 測定対象範囲の先頭位置
	 * @param end 測定対象範囲の最後の位置
	 * @param measureForwards true: 先頭から計測する / false: 最後から計測する
	 * @param maxWidth 測定範囲の最大幅
	 * @param measuredWidth この範囲の長さが入る配列
	 * @return <code>maxWidth</code>px以内に収まる文字数
	 */
	@Override
	public int breakText(CharSequence text, int start, int end,
			boolean measureForwards, float maxWidth, float[] measuredWidth) {

		// Copies the start..end range into a String and delegates; the direction then becomes the
		// sign of count.
		return breakText(text.subSequence(start, end).toString(),
				measureForwards, maxWidth, measuredWidth);
	}

	/**
	 * 文字列のうち<code>maxWidth</code>px以内に収まる文字数を返す。
	 *
	 * @param text 測定する文字列
	 * @param measureForwards true: 先頭から計測する / false: 最後から計測する
	 * @param maxWidth 測定範囲の最大幅
	 * @param measuredWidth この範囲の長さが入る配列
	 * @return <code>maxWidth</code>px以内に収まる文字数
	 */
	@Override
	public int breakText(String text, boolean measureForwards, float maxWidth,
			float[] measuredWidth) {

		// The direction is encoded as the sign of count, e.g. "abc" measured backwards becomes
		// index 0, count -3.
		int count = text.length();

		if(measureForwards == false) {
			count = -count;
		}

		return breakText(text.toCharArray(), 0, count, maxWidth, measuredWidth);
	}

	/**
	 * 文字列の<code>index</code>番目から<code>count</code>文字数分の文字列の内、
	 * <code>count</code>の符号に応じて先頭or最後から<code>maxWidth</code>px以内の範囲に
	 * ある文字数をカウントし、この値を返す。また、<code>measuredWidth</code>には実際の長さが入る。
	 *
	 * @param text 測定する文字列配列
	 * @param index <code>text</code>で長さを測定する先頭位置
	 * @param count <code>text</code>で測定する文字列の数 (負の値は最後から計測する)
	 * @param maxWidth 測定範囲の最大幅
	 * @param measuredWidth この範囲の長さが入る配列
	 * @return <code>maxWidth</code>px以内に収まる文字数
	 */
	@Override
	public int breakText(char[] text, int index, int count, float maxWidth,
			float[] measuredWidth) {

		int breakTextCount = 0;

		// Three paths: native breaking with a Japanese font, the Java loop below with only an
		// emoji font, or a platform Paint copy with neither.
		if (mScalable || mEmoji) {

			if (mScalable) {
				breakTextCount = nativeBreakText(text, index, count, maxWidth,
						measuredWidth);
			} else {

				// A platform copy of this paint supplies a fallback width for every character;
				// entries with successful native glyph metrics are overwritten below.
				android.graphics.Paint tempPaint = new android.graphics.Paint(this);

				// The sign of count picks the direction and absCount sizes the width buffer.
				int absCount = (count > 0) ? count : -count;

				float[] glyphWidth = new float[absCount];

				tempPaint.getTextWidths(text, index, absCount, glyphWidth);

				Parameters charMetrics = new Parameters();

				float restWidth;

				int i;

				if (count >= 0) {

					restWidth = maxWidth;

					int textLength = text.length;

					for (i = 0; i < count; i++) {

						boolean isSurrogate = false;

						int errorCode = 0;

						// A high surrogate followed by another char in the array is measured
						// together with it as one glyph; in the array's last slot it is measured
						// alone.
						if (Character
								.isHighSurrogate(text[index + i])
								&& (index + i + 1 < textLength)) {
							isSurrogate = true;
							errorCode = getSurrogateGlyphMetrics(
									text[index + i], text[index + i + 1],
									charMetrics);
						} else {
							errorCode = getGlyphMetrics(
									text[index + i], charMetrics);
						}

						// On success the width is the advance xNext - xTopLeft; otherwise the
						// platform width stays.
						if (errorCode == 0) {
							glyphWidth[i] = charMetrics.xNext
									- charMetrics.xTopLeft;
						}

						// Stops at the first glyph that no longer fits, e.g. maxWidth 30 with
						// widths 10, 15, 10 gives 2 characters with 5 left over.
						if (restWidth < glyphWidth[i]) {
							break;
						}

						restWidth -= glyphWidth[i];
						breakTextCount++;

						// A pair fits or fails as a whole: both chars are counted and the low
						// surrogate is skipped.
						if (isSurrogate) {
							breakTextCount++;
							i++;
						}
					}

				} else {

					restWidth = maxWidth;

					// The backwards pass walks from the last character of the range towards index,
					// pairing a low surrogate with the char before it.
					for (i = absCount - 1; i >= 0; i--) {

						boolean isSurrogate = false;

						int errorCode = 0;

						if (Character.isLowSurrogate(text[index + i])
								&& (index + i > 0)) {
							isSurrogate = true;
							errorCode = getSurrogateGlyphMetrics(
									text[index + i - 1], text[index + i],
									charMetrics);
						} else {
							errorCode = getGlyphMetrics(
									text[index + i], charMetrics);
						}

						if (!isSurrogate)
							errorCode = getGlyphMetrics(text[index + i],
									charMetrics);

						if (errorCode == 0) {
							glyphWidth[i] = charMetrics.xNext
									- charMetrics.xTopLeft;
						}

						// Same rule as the forward pass: the first glyph from the end that
						// overflows ends the count.
						if (restWidth < glyphWidth[i]) {
							break;
						}

						restWidth -= glyphWidth[i];
						breakTextCount++;

						if (isSurrogate) {
							breakTextCount++;
							i--;
						}
					}
				}

				// Reports the width used, e.g. 30 - 5 = 25 in the example above.
				if (measuredWidth != null)
					measuredWidth[0] = maxWidth - restWidth;
			}
		} else {
			// Without either font, breaking is delegated to a platform copy that carries this
			// paint's settings.
			breakTextCount = new android.graphics.Paint(this).breakText(text,
					index, count, maxWidth, measuredWidth);
		}

		return breakTextCount;
	}

	@Override
	public float measureText(CharSequence text, int start, int end) {

		return measureText(text.toString(), start, end);
	}

	@Override
	public float measureText(String text, int start, int end) {

		// end becomes a count, so measureText(s, 2, 5) measures 3 chars starting at index 2.
		return measureText(text.toCharArray(), start, end - start);
	}

	@Override
	public float measureText(String text) {

		return measureText(text.toCharArray(), 0, text.length());
	}

	@Override
	public float measureText(char[] text, int index, int count) {

		float measureWidth = 0;

		if (mScalable || mEmoji) {

			if (mScalable) {
				measureWidth = nativeMeasureText(text, index, count);
			} else {

				// Platform widths are computed first, only as a fallback for characters without
				// native emoji metrics.
				android.graphics.Paint tempPaint = new android.graphics.Paint(this);

				float[] glyphWidth = new float[count];

				tempPaint.getTextWidths(text, index, count, glyphWidth);

				Parameters charMetrics = new Parameters();

				measureWidth = 0;
				int textLength = text.length;

				for (int i = 0; i < count; i++) {

					boolean isSurrogate = false;

					int errorCode = 0;

					// A surrogate pair adds one width, either from the pair's native metrics or
					// the high surrogate's platform width, and the low surrogate is skipped.
					if (Character.isHighSurrogate(text[index + i])
							&& (index + i + 1 < textLength)) {
						isSurrogate = true;
						errorCode = getSurrogateGlyphMetrics(
								text[index + i], text[index + i + 1],
								charMetrics);
					} else {
						errorCode = getGlyphMetrics(
								text[index + i], charMetrics);
					}

					// Each character adds either its native advance or, if the call failed, its
					// platform width, e.g. platform 8 and 8 plus an emoji advance of 20 sum to 36.
					if (errorCode == 0) {
						measureWidth += charMetrics.xNext
								- charMetrics.xTopLeft;
					} else {
						measureWidth += glyphWidth[i];
					}

					if (isSurrogate) {
						i++;
					}
				}

			}
		} else {
			measureWidth = new android.graphics.Paint(this).measureText(text,
					index, count);
		}

		return measureWidth;
	}

	/**
	 * It would slow down when the emoji are set.
	 */
	@Override
	public int getTextWidths(CharSequence text, int start, int end,
			float[] widths) {

		return getTextWidths(text.toString(), start, end, widths);
	}

	/**
	 * It would slow down when the emoji are set.
	 */
	@Override
	public int getTextWidths(String text, int start, int end, float[] widths) {

		return getTextWidths(text.toCharArray(), start, end - start, widths);
	}

	/**
	 * It would slow down when the emoji are set.
	 */
	@Override
	public int getTextWidths(String text, float[] widths) {

		return getTextWidths(text.toCharArray(), 0, text.length(), widths);
	}

	/**
	 * It would slow down when the emoji are set.
	 */
	@Override
	public int getTextWidths(char[] text, int index, int count, float[] widths) {

		int retCount = 0;

		if (mScalable || mEmoji) {
			if (mScalable) {
				retCount = nativeGetTextWidths(text, index, count, widths);
			} else {

				android.graphics.Paint tempPaint = new android.graphics.Paint(this);

				// The return value is the platform count; the loop below only overwrites widths[i]
				// where native emoji metrics succeed, indexed from 0 like the platform output.
				retCount = tempPaint.getTextWidths(text, index, count, widths);

				Parameters charMetrics = new Parameters();

				int textLength = text.length;

				for (int i = 0; i < count; i++) {

					boolean isSurrogate = false;

					int errorCode = 0;

					if (Character
							.isHighSurrogate(text[index + i])
							&& (index + i + 1 < textLength)) {
						isSurrogate = true;
						errorCode = getSurrogateGlyphMetrics(
								text[index + i], text[index + i + 1],
								charMetrics);
					} else {
						errorCode = getGlyphMetrics(
								text[index + i], charMetrics);
					}

					if (errorCode == 0) {
						widths[i] = charMetrics.xNext - charMetrics.xTopLeft;
					}

					// For a pair only the high surrogate's slot is replaced; the low surrogate's
					// slot keeps what the platform wrote.
					if (isSurrogate) {
						i++;
					}
				}
			}
		} else {
			retCount = new android.graphics.Paint(this).getTextWidths(text,
					index, count, widths);
		}

		return retCount;
	}

	@Override
	public void getTextBounds(String text, int start, int end, Rect bounds) {

		getTextBounds(text.toCharArray(), start, end - start, bounds);
	}

	@Override
	public void getTextBounds(char[] text, int index, int count, Rect bounds) {

		if (mScalable || mEmoji) {

			if (mScalable) {
				nativeGetTextBounds(text, index, count, bounds);
			} else {

				// Characters without native metrics are gathered into runs measured by the
				// platform copy, and each emoji gets a box from its native metrics; width is the
				// running integer x position that places each run and glyph after the previous
				// ones.
				Parameters parameters = new Parameters();

				android.graphics.Paint tempPaint = new android.graphics.Paint(this);

				// Starts empty so the first union takes on the first box.
				bounds.setEmpty();

				int width = 0;

				Rect tempBounds = new Rect();

				int subStrStart = 0;
				int subStrCount = 0;

				int textLength = text.length;

				for (int i = 0; i < count; i++) {

					boolean isSurrogate = false;

					int errorCode = 0;

					if (Character.isHighSurrogate(text[index + i])
							&& (index + i + 1 < textLength)) {
						isSurrogate = true;
						errorCode = getSurrogateGlyphMetrics(text[index
								+ i], text[index + i + 1], parameters);
					} else {
						errorCode = getGlyphMetrics(text[index + i],
								parameters);
					}

					// 絵文字の前、または末尾で、溜めておいた通常文字列の範囲を反映する
					if (errorCode == 0 || i + 1 >= count) {

						// On the final character, a char without native metrics is added to the
						// run first, so the flush below includes it.
						if (errorCode != 0 && i + 1 >= count) {
							if (subStrCount == 0) {
								subStrStart = index + i;
							}
							subStrCount++;
						}

						// The run's platform bounds are shifted right by width and merged, then
						// width grows by the run's measured width truncated to int.
						if (subStrCount > 0) {

							tempPaint.getTextBounds(text, subStrStart,
									subStrCount, tempBounds);
							tempBounds.offset(width, 0);

							bounds.union(tempBounds);

							width += (int) tempPaint.measureText(text,
									subStrStart, subStrCount);

							subStrCount = 0;
						}
					}

					if (errorCode == 0) {

						// The box has the bbox size and sits at width + (xBBox - xBottomLeft) +
						// (xBottomLeft - xTopLeft) * 23 / 190 in integer math, raised by baseline
						// - yBBox; e.g. width 10, xBBox 21, xBottomLeft 19, xTopLeft 0, baseline
						// 18, yBBox 2 and a 20x22 bbox give x 10 + 2 + 437/190 = 14 and y -16, so
						// the box is (14, -16, 34, 6).
						tempBounds.set(0, 0,
								parameters.bboxWidth, parameters.bboxHeight);

						tempBounds
								.offset(
										width
												+ (parameters.xBBox - parameters.xBottomLeft)
												+ ((parameters.xBottomLeft - parameters.xTopLeft)
														* ((int) DECENDER) / ((int) UNIT_PER_EM)),
										-(parameters.baseline - parameters.yBBox));

						bounds.union(tempBounds);
						// Advances by the glyph's xNext - xTopLeft, the same width measureText
						// uses.
						width += parameters.xNext - parameters.xTopLeft;
					} else {
						// A character without native metrics starts or extends the pending run.
						if (subStrCount == 0) {
							subStrStart = index + i;
						}
						subStrCount++;
					}

					if (isSurrogate) {
						i++;
					}
				}
			}
		} else {
			new android.graphics.Paint(this).getTextBounds(text, index, count,
					bounds);
		}
	}

	@Override
	public void setTextSkewX(float skewX) {

		// Native side first, then the platform; getTextSkewX reads the native value.
		nativeSetTextSkewX(skewX);
		super.setTextSkewX(skewX);
	}

	/**
	 * 他のPaintオブジェクトのパラメータをコピーする。
	 *
	 * @param src
	 *            コピー元のPaintオブジェクト
	 */
	public void set(Paint src) {

		// Copying onto itself is skipped; otherwise both platform and native state are copied.
		if (this != src) {
			super.set(src);
			nativeSet(mNativePaint, src.mNativePaint);
		}
	}

	/**
	 * 各Paintオプションの値をbitmask値として渡して一括設定する。<br>
	 * <br>
	 * 1 = アンチエイリアスをかける<br>
	 * 2 = bitmap拡大時にbilinear補完をする<br>
	 * 4 = 色深度を落として描画する<br>
	 * 8 = 下線用の指定<br>
	 * 16 = 取り消し線用の指定<br>
	 * 32 = 文字を太字にする<br>
	 * 64 = 文字を線形的に補完して描く<br>
	 * 128 = テキストをサブピクセルアンチエイリアスでレンダリングする
	 *
	 * @param flags
	 *            フラグの値
	 */
	@Override
	public void setFlags(int flags) {

		// mNativePaint is 0 until the constructor stores the handle, so flags set before then
		// reach only the platform side.
		if (mNativePaint != 0) {
			nativeSetFlags(flags);
		}
		super.setFlags(flags);
	}

	/**
	 * Paintオプションのアンチエイリアスをかけるかの値をセットする。
	 *
	 * @param flag
	 *            true: アンチエイリアスをかける / false: アンチエイリアスをかけない
	 */
	@Override
	public void setAntiAlias(boolean flag) {

		// The flag setters below follow this pattern: one bit changes natively through
		// nativeModifyFlags, then on the platform side.
		nativeModifyFlags(ANTI_ALIAS_FLAG, flag);
		super.setAntiAlias(flag);
	}

	/**
	 * Paintオプションの色深度を落として描画するかの値をセットする。
	 *
	 * @param dither
	 *            true: 色深度を落とす / false: 落とさない
	 */
	@Override
	public void setDither(boolean dither) {

		nativeModifyFlags(DITHER_FLAG, dither);
		super.setDither(dither);
	}

	/**
	 * Paintオプションのbitmap拡大時にbilinear補完するかの値をセットする。
	 *
	 * @param dither
	 *            true: bilinear補完する / false: しない
	 */
	@Override
	public void setFilterBitmap(boolean dither) {

		nativeModifyFlags(FILTER_BITMAP_FLAG, dither);
		super.setFilterBitmap(dither);
	}

	/**
	 * Paintオプションの下線用の指定値をセットする。
	 */
	@Override
	public void setUnderlineText(boolean dither) {

		nativeModifyFlags(UNDERLINE_TEXT_FLAG, dither);
		super.setUnderlineText(dither);
	}

	/**
	 * Paintオプションの取り消し線用の指定値をセットする。
	 */
	@Override
	public void setStrikeThruText(boolean dither) {

		nativeModifyFlags(STRIKE_THRU_TEXT_FLAG, dither);
		super.setStrikeThruText(dither);
	}

	/**
	 * Paintオプションの文字を太字にする指定値をセットする。
	 */
	@Override
	public void setFakeBoldText(boolean dither) {

		nativeModifyFlags(FAKE_BOLD_TEXT_FLAG, dither);
		super.setFakeBoldText(dither);
	}

	/**
	 * Paintオプションの文字を線形的に補完して描くかの指定値をセットする。
	 */
	@Override
	public void setLinearText(boolean dither) {

		nativeModifyFlags(LINEAR_TEXT_FLAG, dither);
		super.setLinearText(dither);
	}

	/**
	 * Paintオプションのサブピクセルアンチエイリアスをかけるかの値をセットする。
	 *
	 * @param dither
	 *            true: サブピクセルアンチエイリアスをかける / false:
	 *            サブピクセルアンチエイリアスをかけない
	 */
	@Override
	public void setSubpixelText(boolean dither) {

		nativeModifyFlags(SUBPIXEL_TEXT_FLAG, dither);
		super.setSubpixelText(dither);
	}

	/**
	 * 文字描画時に、色決定のためのAlpha値を設定する。
	 *
	 * @param a
	 *            透過度(0-255)
	 */
	@Override
	public void setAlpha(int a) {

		nativeSetAlpha(a);
		super.setAlpha(a);
	}

	/**
	 * 文字描画時に、色決定を行う色を透過度込みで設定する
	 *
	 * @param a
	 *            透過度(0-255)
	 * @param r
	 *            赤色(0-255)
	 * @param g
	 *            緑色(0-255)
	 * @param b
	 *            青色(0-255)
	 */
	@Override
	public void setARGB(int a, int r, int g, int b) {

		// Packs the parts as AARRGGBB, e.g. (255, 0x12, 0x34, 0x56) gives 0xFF123456; each part is
		// expected in 0-255 because the shifts do not mask it.
		setColor((a << 24) | (r << 16) | (g << 8) | b);
	}

	/**
	 * 文字描画時に、色決定を行う色を設定する
	 *
	 * @param color
	 *            色のint値（AARRGGBB）
	 */
	@Override
	public void setColor(int color) {

		nativeSetColor(color);
		super.setColor(color);
	}

	/**
	 * 描画スタイルを設定する。
	 *
	 * @param style
	 *            描画スタイル
	 */
	@Override
	public void setStyle(Style style) {

		// Turns the enum into its position in sStyleArray, e.g. FILL_AND_STROKE becomes 2; a null
		// style throws NullPointerException at equals.
		int tmp = 0;
		for (int i = 0; i < sStyleArray.length; i++) {
			if (style.equals(sStyleArray[i])) {
				tmp = i;
			}
		}
		nativeSetStyle(tmp);
		super.setStyle(style);
	}

	/**
	 * 描画スタイル決定の際に太さを指定する値を設定する。
	 *
	 * @param width
	 *            線の太さ
	 */
	@Override
	public void setStrokeWidth(float width) {

		nativeSetStrokeWidth(width);
		super.setStrokeWidth(width);
	}

	/**
	 * 描画スタイルの角の設定指定用の値を設定する
	 *
	 * @param miter
	 *            角の設定値
	 */
	@Override
	public void setStrokeMiter(float miter) {

		nativeSetStrokeMiter(miter);
		super.setStrokeMiter(miter);
	}

	/**
	 * 描画スタイルの線を書く際の端点設定指定用の値を設定する
	 *
	 * @param cap
	 *            端点の形
	 */
	@Override
	public void setStrokeCap(Cap cap) {

		// Same position mapping as setStyle, here through sCapArray, so BUTT is 0.
		int tmp = 0;
		for (int i = 0; i < sCapArray.length; i++) {
			if (cap.equals(sCapArray[i])) {
				tmp = i;
			}
		}
		nativeSetStrokeCap(tmp);

		super.setStrokeCap(cap);
	}

	/**
	 * 描画スタイルの線の接合部の形を設定する
	 */
	@Override
	public void setStrokeJoin(Join join) {

		int tmp = 0;
		for (int i = 0; i < sJoinArray.length; i++) {
			if (join.equals(sJoinArray[i])) {
				tmp = i;
			}
		}
		nativeSetStrokeJoin(tmp);

		super.setStrokeJoin(join);
	}

	/**
	 * 文字の揃え位置を設定する。
	 * 
	 * @param align
	 *            揃え位置
	 */
	@Override
	public void setTextAlign(Align align) {

		int tmp = 0;
		for (int i = 0; i < sAlignArray.length; i++) {
			if (align.equals(sAlignArray[i])) {
				tmp = i;
			}
		}
		nativeSetTextAlign(tmp);
		super.setTextAlign(align);
	}

	/**
	 * 文字の揃え位置を返す。
	 *
	 * @return 揃え位置
	 */
	@Override
	public Align getTextAlign() {

		// The native code is used as an index into sAlignArray, so it has to be 0, 1 or 2.
		return sAlignArray[nativeGetTextAlign()];
	}

	/**
	 * 文字をを水平に拡大縮小描画する際に用いる拡大指定の値を設定する。
	 * 
	 * @param scaleX
	 *            水平方向の拡大率
	 */
	@Override
	public void setTextScaleX(float scaleX) {

		nativeSetTextScaleX(scaleX);
		super.setTextScaleX(scaleX);
	}

	/**
	 * Read from the native side, which setTextScaleX keeps in step.
	 */
	@Override
	public native float getTextScaleX();

	/**
	 * 文字サイズを設定する。
	 *
	 * @param size
	 *            文字サイズ (TEXT_SIZE_MIN から TEXT_SIZE_MAX まで)
	 * @throws IllegalArgumentException
	 *             範囲外の値が指定された場合
	 */
	@Override
	public void setTextSize(float size) {

		// The bounds are inclusive: 4.0 and 256.0 are accepted, while 3.9 throws before either
		// side changes.
		if ((size < TEXT_SIZE_MIN)
				|| (TEXT_SIZE_MAX < size)) {
			throw new IllegalArgumentException(String.format(
					"The textSize range is %.1f to %.1f",
					TEXT_SIZE_MIN, TEXT_SIZE_MAX));
		}

		nativeSetTextSize(size);
		super.setTextSize(size);
	}

	@Override
	public native float getTextSize();

	@Override
	public native float getTextSkewX();

	/**
	 * 文字の描画に用いるTypefaceを設定する
	 * 
	 * @param typeface
	 *            Typeface。スタイルのみnativeに反映される
	 */
	@Override
	public Typeface setTypeface(Typeface typeface) {

		super.setTypeface(typeface);
		// Only the typeface's style int reaches native code, and a null typeface sends 0; the
		// argument is returned as given.
		nativeSetTypefaceStyle((typeface != null) ? typeface.getStyle() : 0);

		return typeface;
	}

	/**
	 * 推奨される行間を返す。
	 *
	 * @return 行間
	 */
	@Override
	public float getFontSpacing() {

		// Calls getFontMetrics with null and returns its float result, so the value comes from
		// native code when mScalable is true.
		return getFontMetrics(null);
	}

	/**
	 * ベースライン位置や基準位置などの設定値を返す。
	 *
	 * @param metrics
	 *            格納対象のFontMetrics
	 */
	@Override
	public float getFontMetrics(FontMetrics metrics) {

		float ret = 0;

		// Only a Japanese font switches to native metrics; an emoji-only paint uses platform
		// metrics.
		if (!mScalable) {
			ret = super.getFontMetrics(metrics);
		} else {
			ret = nativeGetFontMetrics(metrics);
		}

		return ret;
	}

	/**
	 * ベースライン位置や基準位置などの設定値を返す。
	 *
	 * @return metrics FontMetrics
	 */
	@Override
	public FontMetrics getFontMetrics() {

		// Fills a fresh object through the routing above.
		FontMetrics metrics = new FontMetrics();

		getFontMetrics(metrics);

		return metrics;
	}

	/**
	 * ベースライン位置や基準位置などの設定値を返す。
	 * 
	 * @param metrics
	 *            格納対象のFontMetricsInt
	 */
	@Override
	public int getFontMetricsInt(FontMetricsInt metrics) {

		int ret = 0;

		// Same routing as getFontMetrics: native only with a Japanese font.
		if (!mScalable) {
			ret = super.getFontMetricsInt(metrics);
		} else {
			ret = nativeGetFontMetricsInt(metrics);
		}

		return ret;
	}

	/**
	 * ベースライン位置や基準位置などの設定値を返す。
	 * 
	 * @return metrics FontMetricsInt
	 */
	@Override
	public FontMetricsInt getFontMetricsInt() {

		FontMetricsInt metrics = new FontMetricsInt();

		getFontMetricsInt(metrics);

		return metrics;
	}

	/**
	 * 描画スタイルを返す。
	 *
	 * @return style 描画スタイル
	 */
	@Override
	public Style getStyle() {

		// The native code indexes sStyleArray, reversing the mapping in setStyle.
		return sStyleArray[nativeGetStyle()];
	}

	/**
	 * Backs getStyle; the stroke, flag, alpha and color getters below read the native paint
	 * directly.
	 */
	private native int nativeGetStyle();

	/**
	 * 描画スタイル決定の際に太さを指定する値を返す。
	 *
	 * @return width 線の太さ
	 */
	@Override
	public native float getStrokeWidth();

	/**
	 * 描画スタイルの角の設定指定用の値を返す。
	 *
	 * @return miter 角の設定値
	 */
	@Override
	public native float getStrokeMiter();

	/**
	 * 描画スタイルの線を書く際の端点設定指定用の値を返す。
	 *
	 * @return 端点の形
	 */
	@Override
	public Cap getStrokeCap() {

		// Reverses setStrokeCap's mapping through sCapArray.
		return sCapArray[nativeGetStrokeCap()];
	}

	/**
	 * 描画スタイルの線の接合部の形を返す。
	 */
	@Override
	public Join getStrokeJoin() {

		// Reverses setStrokeJoin's mapping through sJoinArray.
		return sJoinArray[nativeGetStrokeJoin()];
	}

	/**
	 * Paintオプションのフラグを一括取得する。<br>
	 * 詳しくは<code>setFlags(int flags)</code>を参照。
	 *
	 * @return フラグの値
	 */
	@Override
	public native int getFlags();

	/**
	 * Paintに対してAlpha値を返す。<br>
	 *
	 * @return Alpha値
	 */
	@Override
	public native int getAlpha();

	/**
	 * 文字描画に対して使用される色を返す。<br>
	 *
	 * @return 色のint値
	 */
	@Override
	public native int getColor();

}
