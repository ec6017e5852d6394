/*
 * Menu listener that, after the reader menu is prepared, hides the item with resource id
 * 2131428002 when both the menu and that item exist.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.view.Menu;
import android.view.MenuItem;

class ReaderActivity$29
	implements ReaderMenuGenerator$ReaderMenuListener {
	final ReaderActivity activity;
	
	ReaderActivity$29(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}
	
	@Override
	public final void onMenuPrepared(Menu menu){
		if(menu != null) {
			MenuItem menuitem = menu.findItem(2131428002);
			if(menuitem != null){
				menuitem.setVisible(false);
			};
		};
	}
}
