/*
 * Holds a font name and a file path; only the path can be read back.
 */
package com.talbeza.android.ibunko;

public class BookFontInfo {
	private String name = "";
	private String path = "";

	BookFontInfo() {
	}

	public BookFontInfo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public final String getPath() {
		return this.path;
	}
}
