/*
 * Drives the Twitter screen the way the reader reaches it. A text book is written and opened
 * through the file browser, the reader's Twitter menu item starts TwitterClientActivity, and its
 * login dialog is filled in. One test signs in and checks the character counter, the disabled post
 * button at 141 characters, and the tweet the server receives. The other test cancels and checks
 * that nothing was stored or posted.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.browsefile.FolderActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.ViewerTests;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

/** Job 3: Twitter, opened from the reader's menu: sign in with name and password, post about the book. */
@RunWith(RobolectricTestRunner.class)
public class TwitterClientActivityTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** A book opened from Settings > local files; the reader's menu item Twitter opens this screen, with its login dialog. */
    private static TwitterClientActivity open() throws Exception {
        // Writes the book into the data folder under the browser's external files directory, then
        // taps it to open the reader.
        FolderActivity browser = ViewerTests.openFileBrowser();
        Activity reader = ViewerTests.tap(browser, ViewerTests.write(new File(browser.getExternalFilesDir(null), "data"),
                "tales.txt", "Old Tales\nOnce upon a time.\n".getBytes("UTF-8")));
        shadowOf(reader).clickMenuItem(R.id.viewer_twitter);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        // The menu item must start exactly this activity. The test then builds it from that same
        // intent, so its extras come along.
        assertEquals(TwitterClientActivity.class.getName(), intent.getComponent().getClassName());
        TwitterClientActivity twitter = Robolectric.buildActivity(TwitterClientActivity.class, intent).setup().get();
        AppTestHost.settle();
        return twitter;
    }

    /**
     * Fills the login dialog with name and password and returns it so the caller can use its
     * buttons. A showing dialog that is not a ProgressDialog must be among the shown dialogs.
     */
    private static AlertDialog login(String name, String password) {
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) { // the reader's own "opening" progress may come after it
            // Keeps the last match, so a later showing AlertDialog wins over an earlier one.
            dialog = shown.isShowing() && !(shown instanceof ProgressDialog) ? (AlertDialog) shown : dialog;
        }
        // The two fields are reached through the first EditText's parent: child 0 takes the name
        // and child 1 the password. Both must sit in that one ViewGroup, in that order.
        ViewGroup fields = (ViewGroup) ViewerTests.find(dialog.getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(password);
        return dialog;
    }

    @Test
    public void signsInWithNameAndPasswordAndPostsAboutTheBook() throws Exception {
        TwitterClientActivity twitter = open();
        AlertDialog dialog = login("reader1", "secret1");
        assertEquals("Sign in", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();

        assertEquals("Tweet as @reader1", ((TextView) twitter.findViewById(R.id.twitter_title)).getText().toString());
        EditText message = twitter.findViewById(R.id.twitter_message);
        // 141 copies of 'a' is one over the 140 limit, so the counter shows -1 and posting is
        // disabled.
        message.setText(new String(new char[141]).replace('\0', 'a'));
        assertEquals("-1", ((TextView) twitter.findViewById(R.id.twitter_count)).getText().toString());
        assertFalse(twitter.findViewById(R.id.twitter_post).isEnabled());
        message.setText("Reading Old Tales \uD83D\uDCD6 #Bookstore"); // the emoji counts once
        // The text is 30 code points, with the emoji counting as one although it is two UTF-16
        // chars, so 140 - 30 = 110.
        assertEquals("110", ((TextView) twitter.findViewById(R.id.twitter_count)).getText().toString());
        twitter.findViewById(R.id.twitter_post).performClick();
        AppTestHost.settle();
        assertEquals("Reading Old Tales \uD83D\uDCD6 #Bookstore", StoreServer.lastTweet("reader1"));
        // After a post the screen finishes itself.
        assertTrue(twitter.isFinishing());
    }

    @Test
    public void cancelClosesWithoutSigningInOrPosting() throws Exception {
        TwitterClientActivity twitter = open();
        AlertDialog dialog = login("reader2", "secret2");
        assertEquals("Cancel", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppTestHost.settle();
        assertTrue(twitter.isFinishing());
        assertEquals("Twitter sign-in was canceled.", ShadowToast.getTextOfLatestToast());
        // After a cancel, the preference file publis_twitter_pref holds no status key.
        assertFalse(twitter.getSharedPreferences("publis_twitter_pref", 0).contains("status"));
        assertNull(StoreServer.lastTweet("reader2"));
    }
}
