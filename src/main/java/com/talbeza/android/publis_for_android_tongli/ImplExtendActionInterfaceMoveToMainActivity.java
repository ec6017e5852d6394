/*
 * Handles in-app navigation requests by building a custom-scheme URI string and starting an
 * activity with the intent that ToMainActivityAndOtherTranslatorActivity.createIntentWithUri
 * returns for it. News, store and bookshelf each have their own scheme, and store requests add
 * query parameters for a content id, a search or a tag. Every launch adds flag 65536 and runs on
 * the Context given at construction.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.Context;
import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;

public class ImplExtendActionInterfaceMoveToMainActivity implements ExtendUriAction.ExtendActionInterface
{
    /**
     * Used both to build each intent and to start it.
     */
    private Context context;

    public ImplExtendActionInterfaceMoveToMainActivity(final Context context) {
        this.context = context;
    }

    @Override
    public boolean canShowNews() {
        final Intent intentWithUri = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this.context, "com-access-news://");
        // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION, so the switch happens without a transition
        // animation.
        intentWithUri.addFlags(65536);
        this.context.startActivity(intentWithUri);
        // Returns true once the activity has been started; the other two canShow methods do the
        // same.
        return true;
    }

    @Override
    public boolean canShowStore() {
        final Intent intentWithUri = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this.context, "com-access-store://");
        intentWithUri.addFlags(65536);
        this.context.startActivity(intentWithUri);
        return true;
    }

    @Override
    public boolean canShowBookShelf() {
        final Intent intentWithUri = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this.context, "com-access-bookshelf://");
        intentWithUri.addFlags(65536);
        this.context.startActivity(intentWithUri);
        return true;
    }

    @Override
    public void onStoreContent(final String s) {
        // s is concatenated as is, so a null id yields ?id=null.
        final Intent intentWithUri = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this.context, "com-access-store://?id=" + s);
        intentWithUri.addFlags(65536);
        this.context.startActivity(intentWithUri);
    }

    @Override
    public void onStoreSearch(final String s, final String s2) {
        final StringBuilder sb = new StringBuilder();
        sb.append("com-access-store://").append("?search=").append(s);
        if (s2 != null) {
            sb.append("&wording=").append(s2);
        }
        final Intent intentWithUri = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this.context, sb.toString());
        intentWithUri.addFlags(65536);
        this.context.startActivity(intentWithUri);
    }

    @Override
    public void onStoreTag(final String str, final String str2, final String str3) {
        final StringBuilder sb = new StringBuilder();
        sb.append("com-access-store://");
        sb.append("?taggroup=" + str);
        sb.append("&tag=" + str2);
        if (str3 != null) {
            sb.append("&wording=" + str3);
        }
        final Intent intentWithUri = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this.context, sb.toString());
        intentWithUri.addFlags(65536);
        this.context.startActivity(intentWithUri);
    }
}
