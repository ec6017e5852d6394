/*
 * Builds the reader's selectable choices from app resources and the shared Config: font name and
 * file pairs picked by file mode, built-in and additional text/background color presets, direction
 * entries and a list of font sizes, each with a current index. The constructor fills every list
 * once, and setters let callers replace lists or indices later. Custom colors go back to Config
 * through saveAdditionalColors, whose count key and numbered keys are the ones the constructor
 * reads on the next construction, so the two must stay in step.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import com.talbeza.android.publis_for_android_tongli.R;

public class FontSetting {

	// フォント名 / フォントファイル名
	private ArrayList fontInfos;
	/**
	 * Position in fontInfos of the selected font; it starts at 0 and is not range-checked here.
	 */
	private int fontIndex;
	// フォントサイズ
	private ArrayList fontSizes;

	// 行間調整モード
	private int spacingMode;

	// 色設定情報
	private ArrayList colorInfos;
	/**
	 * Position in colorInfos, where built-in presets come first and additional ones follow.
	 */
	private int colorIndex;

	// ディレクション(ref.R.array.titles_font_directions)
	private ArrayList directionInfos;
	/**
	 * Position in directionInfos.
	 */
	private int directionIndex;

	// 文字列配列リソースの先頭要素の値
	private float baseValue;


	/**
	 * film picks which font name and file arrays and which size array are loaded; resources are
	 * read in a fixed order: fonts, colors, directions, sizes.
	 */
	public FontSetting(Context cont, BookInfo.FileMode film)
	{
		Resources   my_res;
		my_res = cont.getResources();

		// フォント名初期値
		fontInfos = new ArrayList();
		colorInfos = new ArrayList();
		directionInfos = new ArrayList();
		fontSizes = new ArrayList();

		// (1)フォント
		// フォント名
		String fontNames[]  = getFontNames(my_res, film);

		// フォントファイル名
		String fontFileNames[] = getFontFileNames(my_res, film);

		// Pairs are built by position, walking fontNames' length; a file mode not listed in either
		// switch leaves both null and fontInfos empty.
		if (fontNames != null && fontFileNames != null) {
			for (int index = 0; index < fontNames.length; index++) {
				BookFontInfo tmpInfo = new BookFontInfo(fontNames[index], fontFileNames[index]);
				fontInfos.add(tmpInfo);
			}
		}

		// (2)色設定情報
		// 色設定情報(組み込み：ref.R.array.titles_convert_table_names)
		String colorNames[] = my_res.getStringArray(R.array.titles_convert_table_names);
		// 色設定RGB配列(文字を表示色,背景色の順に配列に格納)
		int  colorArray[] = my_res.getIntArray(R.array.value_convert_table_rgb);
		int rgbIndex = 0;
		// colorArray holds six ints per name, text R,G,B then background R,G,B, so rgbIndex
		// advances by 6; the third name (index 2) reads elements 12 to 17.
		for (int index = 0; index < colorNames.length; rgbIndex += 6, index++) {
			int textR        = colorArray[rgbIndex+0];
			int textG        = colorArray[rgbIndex+1];
			int textB        = colorArray[rgbIndex+2];
			int backgroundR  = colorArray[rgbIndex+3];
			int backgroundG  = colorArray[rgbIndex+4];
			int backgroundB  = colorArray[rgbIndex+5];
			// Built-in presets carry false as the last argument, so saveAdditionalColors skips
			// them.
			colorInfos.add(new BookColorInfo(textR, textG, textB, backgroundR, backgroundG, backgroundB, colorNames[index], false));
		}

		// 色設定情報(追加リスト：ref.R.array.titles_additional_convert_table_names)
		// 追加カラー有無(コンフィグファイルから追加カラー数を取り出す)
		Config config = Config.getInstance();
		// The default -1 marks a count Config does not supply, which selects the resource
		// defaults; a stored 0 adds no extra colors.
		int colorNum = config.getInteger("additional_color_num", -1);

		if (colorNum < 0) {
			// 追加カラー無しの場合はリソースから初期値を取り出す
			String addColorNames[] = my_res.getStringArray(R.array.titles_additional_convert_table_names);
			// 色設定RGB配列(文字を表示色,背景色の順に配列に格納)
			int  addColorArray[] = my_res.getIntArray(R.array.value_additional_convert_table_rgb);
			rgbIndex = 0;
			for (int index = 0; index < addColorNames.length; rgbIndex += 6, index++) {
				int textR        = addColorArray[rgbIndex+0];
				int textG        = addColorArray[rgbIndex+1];
				int textB        = addColorArray[rgbIndex+2];
				int backgroundR  = addColorArray[rgbIndex+3];
				int backgroundG  = addColorArray[rgbIndex+4];
				int backgroundB  = addColorArray[rgbIndex+5];
				// These carry true, so they are written back to Config by saveAdditionalColors.
				colorInfos.add(new BookColorInfo(textR, textG, textB, backgroundR, backgroundG, backgroundB, addColorNames[index], true));
			}
		} else {
			// 追加カラー有りの場合はコンフィグファイルから取り出す
			for (int i = 0; i < colorNum; i++) {
				// Keys are zero-padded to three digits, e.g. i = 7 gives additional_color_007, the
				// same format saveAdditionalColors writes.
				String key = String.format("additional_color_%03d", i);
				BookColorInfo colorinfo = (BookColorInfo)config.getValue(key, null);
				colorInfos.add(new BookColorInfo(colorinfo));
			}
		}

		// (3)ディレクション(ref.R.array.titles_font_directions)
		String directionName[] = my_res.getStringArray(R.array.titles_font_directions);
		for (int index = 0; index < directionName.length; index++) {
			directionInfos.add(new BookDirectionInfo(directionName[index]));
		}

		// (4)フォントサイズ
		String fontSize[];
		// FILEMODE_AOZORA takes its sizes from the PDF size array; every other mode uses the array
		// given by numeric ID.
		if (film == BookInfo.FileMode.FILEMODE_AOZORA) {
			fontSize = my_res.getStringArray(R.array.value_pdf_font_sizes);
		} else {
			fontSize = my_res.getStringArray(2131099662);
		}
		for (String arrayElem : fontSize) {
			// Each entry must parse as a float, otherwise NumberFormatException ends construction.
			Float floatvalue = new Float(arrayElem);
			fontSizes.add(floatvalue);
		}

		// Spacing mode starts at 2 on each construction and is not read from Config here.
		spacingMode = 2;
		// Only the first element of this array is parsed.
		baseValue = Float.parseFloat(my_res.getStringArray(2131099670)[0]);
	}

	/**
	 * AOZORA, TEXT and MOJIMONO share the mojimono name list, the EPUB and HTML modes share the
	 * general list, and any other mode gives null.
	 */
	public static String[] getFontNames(Resources my_res, BookInfo.FileMode filemode) {
		// フォント名
		String fontNames[] = null;
		switch (filemode) {
		case FILEMODE_AOZORA:
		case FILEMODE_TEXT:
		case FILEMODE_MOJIMONO:
			fontNames = my_res.getStringArray(R.array.titles_mojimono_font_names);
			break;
		case FILEMODE_EPUB:
		case FILEMODE_HTML:
		case FILEMODE_EPUB_EACH_ENC:
		case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
			fontNames = my_res.getStringArray(R.array.titles_font_names);
			break;
		}
		return fontNames;
	}

	/**
	 * Uses the same mode grouping as getFontNames, so element i here is the file for name i there.
	 */
	public static String[] getFontFileNames(Resources my_res, BookInfo.FileMode filemode) {
		// フォントファイル名
		String fontFileNames[] = null;
		switch (filemode) {
		case FILEMODE_AOZORA:
		case FILEMODE_TEXT:
		case FILEMODE_MOJIMONO:
			fontFileNames = my_res.getStringArray(R.array.value_mojimono_font_file_names);
			break;
		case FILEMODE_EPUB:
		case FILEMODE_HTML:
		case FILEMODE_EPUB_EACH_ENC:
		case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
			fontFileNames = my_res.getStringArray(R.array.value_font_file_names);
			break;
		}
		return fontFileNames;
	}

	/**
	 * Writes only entries whose custom flag is set, renumbered from 0 in list order; with customs
	 * at positions 4 and 6 they are saved as keys 000 and 001 and the count becomes 2. Keys beyond
	 * the new count stay in Config but the constructor reads only up to the count.
	 */
	public final void saveAdditionalColors() {
		// 追加色をコンフィグファイルに保存する
		Config config = Config.getInstance();

		int num = 0;
		for(int i = 0; i < colorInfos.size(); i++) {
			BookColorInfo colorinfo = (BookColorInfo)colorInfos.get(i);
			if(colorinfo.custom) {
				String key = String.format("additional_color_%03d", num);
				config.setValue(key, colorinfo);
				num++;
			}
		}
		config.setInteger("additional_color_num", num);
	}

	public final void setFontIndex(int fontindex) {
		this.fontIndex = fontindex;
	}
	public final int getFontIndex() {
		return this.fontIndex;
	}

	/**
	 * Replaces the list reference; fontIndex is left as it was.
	 */
	public final void setFontInfos(ArrayList list) {
		this.fontInfos = list;
	}

	public final ArrayList getFontInfos() {
		return this.fontInfos;
	}

	public final void setColorIndex(int colorindex) {
		this.colorIndex = colorindex;
	}
	public final int getColorIndex() {
		return this.colorIndex;
	}

	public final void setDirectionIndex(int directionindex) {
		this.directionIndex = directionindex;
	}

	/**
	 * Returns the live list, so entries callers add or edit here are what saveAdditionalColors
	 * later writes.
	 */
	public final ArrayList getColorInfos() {
		return this.colorInfos;
	}

	public final void setSpacingMode(int spacing) {
		this.spacingMode = spacing;
	}

	public final int getSpacingMode() {
		return this.spacingMode;
	}

	/**
	 * Replaces the list reference used by getFontSizes.
	 */
	public final void setFontSizes(ArrayList sizes) {
		this.fontSizes = sizes;
	}

	public final ArrayList getFontSizes() {
		return this.fontSizes;
	}
}
