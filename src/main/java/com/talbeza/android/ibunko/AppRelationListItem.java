/*
 * Empty serializable marker type; only its fixed serialization version is defined.
 */
package com.talbeza.android.ibunko;

import java.io.Serializable;

class AppRelationListItem implements Serializable {
	private static final long serialVersionUID = 3600098791134113821L;
}
