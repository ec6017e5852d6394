/*
 * Serializable type with only a fixed serialization version; no fields are declared.
 */
package com.talbeza.android.ibunko;

import java.io.Serializable;

//
// 本棚
//
public class BookShelfDB$BookShelf implements Serializable {
	private static final long serialVersionUID = -8263447571536999581L;
}
