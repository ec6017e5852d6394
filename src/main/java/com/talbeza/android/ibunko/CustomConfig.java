package com.talbeza.android.ibunko;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import com.talbeza.android.publis_for_android_tongli.R;

public class CustomConfig implements Serializable {
	private static final long serialVersionUID = 7879539288527497760L;

	private FontUnit fontUnit;
	private float fontSize;
	private String fontName;
	private int textColor;
	private int backgroundColor;
	private int lineSpacing;			// 行間
	private int paragraphSpacing;		// 段落の上下
	private String caption;

	/**
	 * 指定した単位表での文字サイズを取得します。
	 * 
	 * @param resources リソース
	 * @param unit FontUnit
	 * @return 指定した単位によるサイズ
	 */
	public final float getPixelSize(Resources resources, FontUnit unit) {
		// The stored size is converted from its own unit to the requested unit. Before initialize
		// or setFontSize, fontUnit is null.
		return FontUnit.convert(resources, fontUnit, unit, fontSize);
	}

	/**
	 * 取得します。
	 * @return the fontSize
	 */
	public final float getFontSize() {
		return fontSize;
	}

	/**
	 * 設定します。
	 * @param fontSize the fontSize to set
	 * @param fontUnit the fontUnit to set
	 */
	public final void setFontSize(float fontSize, FontUnit fontUnit) {
		this.fontSize = fontSize;
		this.fontUnit = fontUnit;
	}

	/**
	 * 取得します。
	 * @return the fontUnit
	 */
	public final FontUnit getFontUnit() {
		return fontUnit;
	}

	/**
	 * 取得します。
	 * @return the fontName
	 */
	public final String getFontName() {
		return fontName;
	}

	/**
	 * 設定します。
	 * @param fontName the fontName to set
	 */
	public final void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * 取得します。
	 * @return the backgroundColor
	 */
	public final int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * 設定します。
	 * @param backgroundColor the backgroundColor to set
	 */
	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 取得します。
	 * @return the textColor
	 */
	public final int getTextColor() {
		return textColor;
	}

	/**
	 * 設定します。
	 * @param textColor the textColor to set
	 */
	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * 取得します。
	 * @return the lineSpacing
	 */
	public final int getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * 設定します。
	 * @param lineSpacing the lineSpacing to set
	 */
	public final void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	/**
	 * 取得します。
	 * @return the paragraphSpacing
	 */
	public final int getParagraphSpacing() {
		return paragraphSpacing;
	}

	/**
	 * 設定します。
	 * @param paragraphSpacing the paragraphSpacing to set
	 */
	public final void setParagraphSpacing(int paragraphSpacing) {
		this.paragraphSpacing = paragraphSpacing;
	}

	/**
	 * 取得します。
	 * @return the caption
	 */
	public final String getCaption() {
		return caption;
	}

	/**
	 * 設定します。
	 * @param caption the caption to set
	 */
	public final void setCaption(String caption) {
		this.caption = caption;
	}
	
	/**
	 * コンフィグの初期化を行います。
	 * @param c コンテキスト
	 * @param mode ブックタイプ
	 */
	public final void initialize(Context c, BookInfo.FileMode mode) {
		// 初期状態では、現在のブックで設定可能な値をデフォルトとする。
		fontUnit = BookInfo.fontUnitOf(mode);
		fontSize = fontUnit.readValue(c.getResources());
		
		String[] names = FontSetting.getFontFileNames(c.getResources(), mode);
		// The first font file becomes the default. When there are none, fontName is null.
		if (names != null && names.length > 0) {
			fontName = names[0];
		} else {
			fontName = null;
		}
		int[] defaultColor = c.getResources().getIntArray(R.array.default_color_rgb);
		BookColor textRgb = new BookColor();
		BookColor backRgb = new BookColor();
		
		textRgb.red = defaultColor[0];
		textRgb.green = defaultColor[1];
		textRgb.blue = defaultColor[2];
		backRgb.red = defaultColor[3];
		backRgb.green = defaultColor[4];
		backRgb.blue = defaultColor[5];
		
		textColor = ConvertColorTbl.toRgb(textRgb);
		backgroundColor = ConvertColorTbl.toRgb(backRgb);
		
		lineSpacing = 0;
		paragraphSpacing = 0;
		caption = "";
	}
}
