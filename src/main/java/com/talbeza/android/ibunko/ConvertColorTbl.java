/*
 * Converts BookColor channel values into packed opaque ARGB ints by using each channel as an index
 * into the levels table, then either returns the result or applies it to a TextView.
 */
package com.talbeza.android.ibunko;

import android.widget.TextView;

//
// 色変換テーブル
//
// 背景色と文字色
public class ConvertColorTbl {
	// 0 to 255 基準色
	static final int[] levels = {	0,	2,	5,	7,	10,		12,	15,	17,	20,	22,
									25,	27,	30,	32,	35,		37,	40,	42,	45,	47,
									50,	52,	55,	57,	60,		62,	65,	67,	70,	72,
									75,	77,	80,	82,	85,		87,	90,	92,	95,	97,
									100,102,105,107,110,	112,115,117,120,122,
									125,127,130,132,135,	137,140,142,145,147,
									150,152,155,157,160,	162,165,167,170,172,
									175,177,180,182,185,	187,190,192,195,197,
									200,202,205,207,210,	212,215,217,220,222,
									225,227,230,232,235,	237,240,242,245,247,
									250,252,254,255
	};

	/**
	 * Any channel outside 0 to 100 makes the result 0, which is fully transparent black rather
	 * than an error.
	 */
	public static int toRgb(BookColor color) {
		int retVal = 0;

		// カラーの色範囲
		if (color.red >= 0 && color.red <= 100) {
			if (color.green >= 0 && color.green <= 100) {
				if (color.blue >= 0 && color.blue <= 100) {
					// Each looked-up level is masked to 8 bits and shifted to bits 16, 8 and 0,
					// under an alpha of 0xff.
					retVal = 0xff000000 | ((0x000000ff & levels[color.red]) << 16) | (0x000000ff & levels[color.green]) << 8 | (0x000000ff & levels[color.blue]);
				}
			}
		}
		return retVal;
	}

	public static void applyColors(TextView textView, BookColor text, BookColor bg ) {

		// Unless all six channels of both colors are within 0 to 100, neither color is applied and
		// the TextView keeps the colors it already had.
		int intBackground = 0xFFFFFFFF;
		int intText = 0xFF000000;

		// カラーの色範囲
		if (text.red >= 0 && text.red <= 100) {
			if (text.green >= 0 && text.green <= 100) {
				if (text.blue >= 0 && text.blue <= 100) {
					if (bg.red >= 0 && bg.red <= 100) {
						if (bg.green >= 0 && bg.green <= 100) {
							if (bg.blue >= 0 && bg.blue <= 100) {
								intText = 0xff000000 | ((0x000000ff & levels[text.red]) << 16) | (0x000000ff & levels[text.green]) << 8 | (0x000000ff & levels[text.blue]);
								intBackground = 0xff000000 | ((0x000000ff & levels[bg.red]) << 16) | (0x000000ff & levels[bg.green]) << 8 | (0x000000ff & levels[bg.blue]);

								textView.setTextColor(intText);
								textView.setBackgroundColor(intBackground);
							}
						}
					}
				}
			}
		}
	}
}
