/*
 * Opens the account authentication screen on click, naming AccountAuthActivity through an explicit
 * ComponentName and passing "com-access-signin" under the intentextra_start_scene extra key.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthActivity;

final class ShelfActivity$36 implements View.OnClickListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$36(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(shelfActivity, AccountAuthActivity.class));
        intent.putExtra("intentextra_start_scene", "com-access-signin");
        shelfActivity.startActivity(intent);
    }
}
