/*
 * Holds a single name string, which is empty unless passed to the constructor.
 */
package com.talbeza.android.ibunko;

class BookDirectionInfo {
	private String name = "";

	BookDirectionInfo() {
	}
	
	BookDirectionInfo(String name) {
		this.name = name;
	}
}
