/*
 * Mutable RGB triple with package-private channel fields, serializable so it can be stored inside
 * color settings.
 */
package com.talbeza.android.ibunko;

import java.io.Serializable;

/**
 * RGB各色0から100段階で色指定されます
 */
public class BookColor implements Serializable {
	private static final long serialVersionUID = -6771692514687742425L;

	int red;
	int green;
	int blue;

	BookColor() {
	}
}
