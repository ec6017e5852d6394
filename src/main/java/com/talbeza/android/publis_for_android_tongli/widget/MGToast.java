/*
 * Holds one Toast reference, starting as null, and has no methods.
 */
package com.talbeza.android.publis_for_android_tongli.widget;

import android.widget.Toast;

/*
* Toast表示用
*/
public class MGToast {
    private Toast toast = null;
}
