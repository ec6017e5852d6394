/*
 * Pairs a text color and a background color with a name and two flags for the viewer; each
 * instance owns its own two BookColor objects.
 */
package com.talbeza.android.ibunko;

import java.io.Serializable;

//
// ビューワーの色設定
//
public class BookColorInfo implements Serializable {
	private static final long serialVersionUID = -7364185168331317387L;

	public BookColor textColor;
	public BookColor backgroundColor;
	public String name = "";
	public boolean custom = true;
	public boolean changed = false;

	/**
	 * Channel arguments come text-first, then background, each as red, green, blue; changed always
	 * starts false here.
	 */
	BookColorInfo(int fc_r, int fc_g, int fc_b, int bc_r, int bc_g, int bc_b, String name, boolean custom) {
		this.custom = custom;
		changed = false;

		textColor = new BookColor();
		backgroundColor = new BookColor();

		textColor.red = fc_r;
		textColor.blue = fc_b;
		textColor.green = fc_g;

		backgroundColor.red = bc_r;
		backgroundColor.green = bc_g;
		backgroundColor.blue = bc_b;

		this.name = name;
	}

	// コピーコンストラクタ
	BookColorInfo(BookColorInfo src) {
		textColor = new BookColor();
		backgroundColor = new BookColor();

		textColor.red = src.textColor.red;
		textColor.green = src.textColor.green;
		textColor.blue = src.textColor.blue;

		backgroundColor.red = src.backgroundColor.red;
		backgroundColor.green = src.backgroundColor.green;
		backgroundColor.blue = src.backgroundColor.blue;

		name = src.name;
		custom = src.custom;
		changed = src.changed;
	}

	/**
	 * True only when the names are exactly equal and custom is false; a null argument makes
	 * compareTo throw NullPointerException.
	 */
	public final boolean isCustomNamed(String name) {
		if (this.name.compareTo(name) == 0 && !this.custom) {
			return true;
		} else {
			return false;
		}
	}

}
