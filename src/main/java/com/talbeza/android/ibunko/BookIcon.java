/*
 * Splits text into a fixed number of lines that each fit a pixel width when measured with the
 * given Paint.
 */
package com.talbeza.android.ibunko;

import android.graphics.Paint;

//
// 本のアイコンクラス
//
public class BookIcon {

	//
	// 指定幅に収まるように文字列を行に分割する（不足行は空文字列）
	//
	public static final String[] wrapText(Paint paint, String strSrc,
			int charWidth, int maxLine) {

		String strDst[] = new String[maxLine];
		int nStrRemain = strSrc.length();
		int nStr = 0;
		int nEnd;
		int nLine;

		// Each line starts as all remaining text and drops trailing characters until it fits. With
		// more than one character left, shrinking stops at one so the line advances. Text beyond
		// maxLine lines is dropped, and unused slots become empty strings.
		for (nLine = 0; nLine < maxLine && nStr < nStrRemain; nLine++, nStr = nEnd) {
			nEnd = nStrRemain;
			while (paint.measureText(strSrc.substring(nStr, nEnd)) > charWidth) {
				nEnd--;
				if (nStr + 1 == nEnd) {
					break;
				}
			}
			strDst[nLine] = strSrc.substring(nStr, nEnd);
		}

		for (; nLine < maxLine; nLine++) {
			strDst[nLine] = "";
		}

		return strDst;
	}
}
