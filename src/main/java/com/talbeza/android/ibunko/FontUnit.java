/*
 * Defines two font size units, point and percent, each with limits, a rounding step and a resource
 * array whose first element is the unit's reference value. convert scales a size by the ratio of
 * the two reference values, then rounds and clamps it to the target unit.
 */
package com.talbeza.android.ibunko;

import android.content.res.Resources;
import com.talbeza.android.publis_for_android_tongli.R;

/**
 * フォントサイズの単位とそれに応じた増減刻み幅、設定可能な最大最小値、表示形式などを定義する
 */

public enum FontUnit {
	// ポイント単位
	POINT(4, 256, R.string.unit_point, R.array.value_font_sizes) {
		/** 0.25pt刻みに端数処理。 */
		@Override
		public final float roundToStep(float fontSize) {
			// Rounds to the nearest 0.25, halves going up: 10.1 / 0.25 = 40.4, plus 0.5 floors to
			// 40, giving 10.0.
			return (float) (Math.floor(fontSize / 0.25f + 0.5f) * 0.25);
		}
	},
	// パーセント単位
	PERCENT(25, 1600, R.string.unit_percent, R.array.value_font_scales) {
		@Override
		public final float roundToStep(float fontSize) {
			// 25%刻みに端数処理。
			return (float) (Math.floor(fontSize / 25 + 0.5f) * 25);
		}
	}
	;

	public final float minimum;			// 最小値
	public final float maximum;			// 最大値

	private final int labelResId;		// 単位の表示形式文字列のリソースID
	private final int valuesArrayResId;	// 単位換算に利用する値を表す文字列配列のリソースID
	private final int valueIndex;		// 単位換算に利用する値を表す文字列配列から変換に使うインデックス番号

	// 単位変換
	public static float convert(Resources resources, FontUnit from, FontUnit to, float fontSize) {
		// A null unit on either side returns the size unchanged, with no rounding or clamping.
		if (from != null && to != null) {
			// 設定サイズを所望の単位（to）に割合変換して、
			// 増減刻み幅に合わせた丸め処理ののち、上下限範囲に収まるように調整して返す。
			fontSize = fontSize / from.readValue(resources) * to.readValue(resources);
			fontSize = to.roundToStep(fontSize);
			// Clamping comes after rounding, so the result stays inside the target's range even
			// when rounding overshoots.
			fontSize = Math.min(fontSize, to.maximum);
			fontSize = Math.max(fontSize, to.minimum);
			return fontSize;
		} else {
			return fontSize;
		}
	}

	// 増減刻み幅対応する丸め処理。
	public abstract float roundToStep(float fontSize);

	// 単位換算用の値を定義配列から取得する
	public final float readValue(Resources resources) {
		// Reads the resource on each call; the text must parse as a float.
		return Float.parseFloat(resources.getStringArray(valuesArrayResId)[valueIndex]);
	}

	// コンストラクタ
	private FontUnit(float min, float max, int labelResId, int arrayResId) {
		this.minimum = min;
		this.maximum = max;
		this.labelResId = labelResId;
		this.valuesArrayResId = arrayResId;
		this.valueIndex = 0;
	}
}
