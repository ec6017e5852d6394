/*
 * Implements every UriAction$UriActionExtendInterface handler by starting an activity from the
 * intent that ToMainActivityAndOtherTranslatorActivity.createIntentWithUri builds for the
 * handler's first string argument. The incoming string is passed through unchanged: no URI is
 * assembled here and no intent flags are added. Each handler returns true once startActivity
 * returns, and any extra string arguments are ignored.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.Context;
import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;

public class ImpleUriActionExtendInterfaceMoveToMainActivity implements UriAction$UriActionExtendInterface
{
    /**
     * Context that both builds and starts every intent; set only in the constructor.
     */
    private Context context;

    public ImpleUriActionExtendInterfaceMoveToMainActivity(final Context context) {
        this.context = context;
    }

    /**
     * Shared by all handlers: data goes unchanged to createIntentWithUri, and the result is
     * started with no extra flags.
     */
    private void launchMainActivity(final String data) {
        final Intent intentWithUri = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this.context, data);
        this.context.startActivity(intentWithUri);
    }

    @Override
    public boolean openAccountAuthScreen(final String s) {
        this.launchMainActivity(s);
        // Returns true as soon as startActivity returns; no handler in this class ever returns
        // false.
        return true;
    }

    @Override
    public boolean openBookShelf(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openBrowser(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openContentsList(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openDial(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    /**
     * s2 is not used, and only s decides where the intent goes; openNetAd, openStoreContent and
     * the other multi-argument handlers below behave the same way.
     */
    @Override
    public boolean openGame(final String s, final String s2) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openItunes(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openLastBook(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openMailer(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openNetAd(final String s, final String s2) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openNews(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openPvList(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openStoreContent(final String s, final String s2) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openStoreSearch(final String s, final String s2, final String s3) {
        this.launchMainActivity(s);
        return true;
    }

    /**
     * Only s is forwarded; s2, s3 and s4 are dropped.
     */
    @Override
    public boolean openStoreTag(final String s, final String s2, final String s3, final String s4) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openVideo(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openViewer(final String s, final String s2, final String s3) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openWallpaper(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openWebView(final String s) {
        this.launchMainActivity(s);
        return true;
    }

    @Override
    public boolean openYoutube(final String s) {
        this.launchMainActivity(s);
        return true;
    }
}
