package jp.co.dalvozo.keitype;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * 独自のグリフデータを自動的にレンダリングを行うラッパークラス.
 */
public class Canvas {
	/** ラッパークラスを生成する際のCanvasクラスのインスタンス. */
	private android.graphics.Canvas mCanvas;
	/** ラスタライズパラメータ. */
	private Parameters mParams = new Parameters();
	/** ラスタライズ用のバッファ. */
	private int[] mPixels = null;

	/**
	 * Canvasラッパークラスを生成 .
	 * <p>
	 * コンストラクタ.<br>
	 * 既に存在する android.graphics.Canvas を元に生成する.
	 * </p>
	 * @param canvas Canvasクラスのインスタンス.
	 */
	public Canvas(android.graphics.Canvas canvas) {
		mCanvas = canvas;
	}

	/**
	 * テキストを描画.
	 * <p>
	 * 複数のグリフから構成された文字列を一括で描画する(横書き用).
	 * </p>
	 * @param text レンダリングする文字列.
	 * @param pos 各グリフの描画位置.
	 * @param paint ペイント.
	 */
	public void drawPosText(String text, float[] pos, Paint paint) {
		drawPosText(text.toCharArray(), 0, text.length(), pos, paint);
	}

	/**
	 * テキストを描画(参照渡し).
	 * <p>
	 * 複数のグリフから構成された文字列を一括で描画する(横書き用).
	 * </p>
	 * @param text レンダリングするコードポイントの配列.
	 * @param index 描画する対象のテキストデータの最初の文字のインデックス.
	 * @param count 描画するテキストデータのインデックス.
	 * @param pos 各グリフの描画位置.
	 * @param paint ペイント.
	 * @see String
	 */
	public void drawPosText(char[] text, int index, int count, float[] pos,
			Paint paint) {
		int i, j;
		int [] pixels;
		float x, y;
		int offset;
		Rect destRect;
		Rect clipRect;
		android.graphics.Paint workPaint = null;
		android.graphics.Paint.Align align;
		int result = 0;
		int textLength = text.length;
		boolean skipTwoChars = false;

		int displaySize = paint.getRasterImageSize();
		// The pixel buffer is shared by every call on this wrapper and only grows. A smaller
		// raster size reuses the larger array, and mParams is overwritten by each glyph lookup.
		if (mPixels == null || mPixels.length < displaySize) {
			mPixels = new int[displaySize];
		}
		pixels = mPixels;
		align = paint.getTextAlign();
		destRect = new Rect();
		clipRect = mCanvas.getClipBounds();
		// i walks chars and j walks glyphs. A surrogate pair consumes two chars but only one (x,
		// y) pair from pos, so pos needs two floats per glyph, not per char.
		for (i = 0, j = 0; i < count; i++, j++) {
			skipTwoChars = false;
			// The pair test checks against the whole array length, not index + count. A high
			// surrogate at the last counted position still pairs with the char after it.
			if (Character.isHighSurrogate(text[i + index]) && (i + index + 1 < textLength)) {
				result = paint.getSurrogateRasterImage(text[i + index], text[i + index + 1], pixels, mParams);
				skipTwoChars = true;
			}
			else {
				result = paint.getRasterImage(text[i + index], pixels, mParams);
			}
			if (result == 0) {
				// This is the start of the glyph's bounding box inside the raster: row yBBox times
				// stride imageWidth, plus column xBBox. For example, width 64, yBBox 5 and xBBox 3
				// give 323.
				offset = mParams.imageWidth * mParams.yBBox + mParams.xBBox;
				x = pos[j * 2];
				if (align.equals(android.graphics.Paint.Align.RIGHT)) {
					x = x - (mParams.xNext - mParams.xTopLeft);
				}
				else if (align.equals(android.graphics.Paint.Align.CENTER)) {
					x = x - (mParams.xNext - mParams.xTopLeft) / 2;
				}
				// This is integer arithmetic. For example, xBottomLeft - xTopLeft of 10 adds 10 *
				// 23 / 190 = 1 pixel, truncated.
				x = x + ((mParams.xBBox - mParams.xBottomLeft) + (mParams.xBottomLeft - mParams.xTopLeft) * 23 / 190);
				// pos holds the baseline. The bitmap is raised by the distance from the baseline
				// to the box top.
				y = pos[j * 2 + 1] - (mParams.baseline - mParams.yBBox);
				destRect.set((int)x, (int)y, (int)x + mParams.bboxWidth, (int)y + mParams.bboxHeight);
				// intersect() overwrites destRect, so it is set afresh for each glyph. Glyphs
				// wholly outside the clip are skipped.
				if (destRect.intersect(clipRect)) {
					mCanvas.drawBitmap(pixels, offset, mParams.imageWidth,
							x, y,
							mParams.bboxWidth, mParams.bboxHeight, true,
							paint);
				}
			}
			else if (result == 1) {
				// no-op
			}
			else if (result == -1) {
				// The fallback paint is copied from paint once, and only when some char has no
				// glyph.
				if (workPaint == null) {
					workPaint = new android.graphics.Paint();
					workPaint.set(paint);
				}
				// 該当するグリフがない場合、標準の方法で描画する.
				mCanvas.drawText(text, i + index, 1, pos[j * 2], pos[j * 2
						+ 1], workPaint);
			}
			if (skipTwoChars == true) {
				++i;
			}
		}
	}

	/**
	 * テキストを描画.
	 * <p>
	 * 一文字づつ描画する(横書き用).
	 * </p>
	 * @param text レンダリングするコードポイントの配列.
	 * @param index 描画する対象のテキストデータの最初の文字のインデックス.
	 * @param count 描画するテキストデータのインデックス.
	 * @param x x座標.
	 * @param y y座標.
	 * @param paint ペイント.
	 * @see java.lang.CharSequence
	 */
	public void drawText(CharSequence text, int index, int count, float x,
			float y, Paint paint) {
		drawText(text.toString(), index, count, x, y, paint);
	}

	/**
	 * テキストを描画.
	 * <p>
	 * 一文字づつ描画する(横書き用).
	 * </p>
	 * @param text レンダリングする文字列.
	 * @param x x座標.
	 * @param y y座標.
	 * @param paint ペイント.
	 */
	public void drawText(String text, float x, float y, Paint paint) {
		drawText(text, 0, text.length(), x, y, paint);
	}

	/**
	 * テキストを描画.
	 * <p>
	 * 一文字づつ描画する(横書き用).
	 * </p>
	 * @param text レンダリングするコードポイントの配列.
	 * @param index 描画する対象のテキストデータの最初の文字のインデックス.
	 * @param count 描画するテキストデータのインデックス.
	 * @param x x座標.
	 * @param y y座標.
	 * @param paint ペイント.
	 */
	public void drawText(String text, int index, int count, float x, float y,
			Paint paint) {
		drawText(text.toCharArray(), index, count - index, x, y, paint);
	}

	/**
	 * テキストを描画(参照渡し).
	 * <p>
	 * 文字列/コードポイントに対して一文字づつ描画する.<br>
	 * グリフが存在しない文字に対しては標準の方法で描画する.<br>
	 * オリジナルCanvasクラスの機能を利用する.
	 * </p>
	 * @param text レンダリングするコードポイントの配列.
	 * @param index 描画する対象のテキストデータの最初の文字のインデックス.
	 * @param count 描画するテキストデータのインデックス.
	 * @param x x座標.
	 * @param y y座標.
	 * @param paint ペイント.
	 * @see String
	 * @see CharSequence
	 */
	public void drawText(char[] text, int index, int count, float x, float y,
			Paint paint) {

		float x0;
		float y0;
		Rect destRect;
		Rect clipRect;
		android.graphics.Paint workPaint;
		int i;
		int textLength;
		int [] pixels;
		android.graphics.Paint.Align align;
		float alignOffset;
		boolean isDrawn;
		int result = 0;
		int offset;
		int xOffset;
		boolean skipTwoChars = false;
		float xOrigin = x;
		float yOrigin = y;

		int displaySize = paint.getRasterImageSize();
		if (mPixels == null || mPixels.length < displaySize) {
			mPixels = new int[displaySize];
		}
		pixels = mPixels;

		align = paint.getTextAlign();
		alignOffset = 0;
		// Vertical text shifts by one text size and horizontal text by the measured run width.
		// LEFT leaves alignOffset at 0.
		if (align.equals(android.graphics.Paint.Align.RIGHT)) {
			if (paint.isVertical() == true) {
				alignOffset = paint.getTextSize();
				x = xOrigin - alignOffset;
			}
			else {
				alignOffset = paint.measureText(text, index, count);
				x = xOrigin - alignOffset;
			}
		}
		else if (align.equals(android.graphics.Paint.Align.CENTER)) {
			if (paint.isVertical() == true) {
				alignOffset = paint.getTextSize() / 2.0f;
				x = xOrigin - alignOffset;
			}
			else {
				alignOffset = paint.measureText(text, index, count);
				x = xOrigin - alignOffset / 2.0f;
			}
		}
		// 揃え位置を反映した描画開始位置.
		float xStart = x;

		isDrawn = false;
		destRect = new Rect();
		clipRect = mCanvas.getClipBounds();
		workPaint = null;
		textLength = text.length;

		for (i = 0; i < count; i++) {
			skipTwoChars = false;
			if (Character.isHighSurrogate(text[i + index]) && (i + index + 1 < textLength)) {
				result = paint.getSurrogateRasterImage(text[i + index], text[i + index + 1], pixels, mParams);
				skipTwoChars = true;
			}
			else {
				result = paint.getRasterImage(text[i + index], pixels, mParams);
			}
			if (result == 0) {
				offset = mParams.imageWidth * mParams.yBBox + mParams.xBBox;
				xOffset = ((mParams.xBBox - mParams.xBottomLeft) + (mParams.xBottomLeft - mParams.xTopLeft) * 23 / 190);
				x0 = x + xOffset;
				y0 = y + (-1) * (mParams.baseline - mParams.yBBox);
				destRect.set((int) x0, (int) y0, (int) x0 + mParams.bboxWidth,
						(int) y0 + mParams.bboxHeight);
				if (destRect.intersect(clipRect)) {
					mCanvas.drawBitmap(pixels, offset, mParams.imageWidth, x0,
							y0, mParams.bboxWidth, mParams.bboxHeight, true,
							paint);

					isDrawn = true;
				}
				else {
					// The loop stops once a visible glyph is followed by one outside the clip,
					// since later glyphs are taken to lie further out. Glyphs clipped before the
					// first visible one do not stop the loop.
					if (isDrawn == true) {
						break;
					}
				}

				// Both axes advance so the same loop serves vertical runs. Result 1 advances the
				// same way without drawing.
				x = x + (mParams.xNext - mParams.xTopLeft);
				y = y + (mParams.yNext - mParams.yTopLeft);
			}
			else if (result == 1) {
				x = x + (mParams.xNext - mParams.xTopLeft);
				y = y + (mParams.yNext - mParams.yTopLeft);
			}
			else if (result == -1) {
				if (workPaint == null) {
					workPaint = new android.graphics.Paint();
					workPaint.set(paint);
				}
				// 該当するグリフがない場合、標準の方法で描画する.
				mCanvas.drawText(text, i + index, 1, x, y, workPaint);
				// Fallback chars advance x only, by the platform measurement, even in vertical
				// mode.
				x = x + workPaint.measureText(text, i + index, 1);
			}
			if (skipTwoChars == true) {
				++i;
			}
		}
		workPaint = new android.graphics.Paint();
		workPaint.set(paint);
		// Decorations start at xStart and yOrigin, the aligned start and the original baseline,
		// not the pen position after the loop.
		if (paint.isStrikeThruText() == true && paint.isVertical() == false
				&& paint.getRotate() == 0) {
			/*
			 * 横書きの時のみ取り消し線を表示する
			 */
			y0 = yOrigin + paint.getTextSize() * (-91.6f) / 190.0f;
			// At text size 190 the strike line sits 91.6 above the baseline and is 5.75 thick.
			// Both values scale linearly with the text size.
			workPaint.setStrokeWidth(paint.getTextSize() * 5.75f / 190.0f); // 太さは文字サイズの太さに合わせる
			// A zero alignOffset means LEFT alignment, so the run is measured here to get the line
			// length. For CENTER and RIGHT the earlier measurement is reused.
			if (alignOffset == 0) {
				alignOffset = paint.measureText(text, index, count);
			}
			mCanvas.drawLine(xStart, y0, xStart + alignOffset, y0, workPaint);
		}
		if (paint.isUnderlineText() == true && paint.isVertical() == false
				&& paint.getRotate() == 0) {
			/*
			 * 横書きの時のみ下線を表示する
			 */
			y0 = yOrigin + paint.getTextSize() * 33.4f / 190.0f;
			// At text size 190 the underline sits 33.4 below the baseline, with the same stroke
			// width as the strike line.
			workPaint.setStrokeWidth(paint.getTextSize() * 5.75f / 190.0f); // 太さは文字サイズの太さに合わせる
			if (alignOffset == 0) {
				alignOffset = paint.measureText(text, index, count);
			}
			mCanvas.drawLine(xStart, y0, xStart + alignOffset, y0, workPaint);
		}
	}

	/**
	 * テキストを描画.
	 * <p>
	 * パス上に文字列を描画する.
	 * </p>
	 * @param text レンダリングするコードポイントの配列.
	 * @param path パス.
	 * @param hOffset パスの開始位置(パスに沿った方向に対するオフセット).
	 * @param vOffset 垂直方向のオフセット(baseline=0).
	 * @param paint ペイント.
	 * @see java.lang.CharSequence
	 * @hide
	 */
	public void drawTextOnPath(String text, Path path, float hOffset,
			float vOffset, Paint paint) {
		mCanvas.drawTextOnPath(text, path, hOffset, vOffset, paint);
	}
	
	/**
	 * テキストを描画(参照渡し) .
	 * <p>
	 * 文字列/コードポイントに対して一文字づつ描画する.<br>
	 * グリフが存在しない文字に対しては標準の方法で描画する.<br>
	 * オリジナルCanvasクラスの機能を利用する.
	 * </p>
	 * @param text レンダリングするコードポイントの配列.
	 * @param index 描画する対象のテキストデータの最初の文字のインデックス.
	 * @param count 描画するテキストデータのインデックス.
	 * @param path パス.
	 * @param hOffset パスの開始位置(パスに沿った方向に対するオフセット).
	 * @param vOffset 垂直方向のオフセット(baseline=0).
	 * @param paint ペイント.
	 * @see java.lang.CharSequence
	 * @see String
	 * @hide
	 */
	public void drawTextOnPath(char[] text, int index, int count, Path path,
			float hOffset, float vOffset, Paint paint) {
		mCanvas.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
	}
	
}
