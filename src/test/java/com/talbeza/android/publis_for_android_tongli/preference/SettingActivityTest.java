/*
 * Tests the Settings tab: its toggles, reset, version row, storage choice, help page, inquiry
 * form, purchase history and account screens. The screens are driven through ShelfPartSteps
 * helpers: tapRow taps a list row by its text, follow builds the activity that the tap started,
 * and dialogText and press read and answer the latest dialog. Accounts on other devices are set up
 * by plain HTTP calls to the server, which keep a session cookie between calls. StoreServer.mailTo
 * returns the last mail sent to an address, which is where passwords and confirmation links are
 * read from.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import static com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps.dialogText;
import static com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps.find;
import static com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps.follow;
import static com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps.press;
import static com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.util.DidUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

/** The Settings tab: its items, the purchase history and the account screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Base URL returned by AppTestHost.server, set once before the tests and used both to build
     * request URLs and to check loaded pages.
     */
    private static String store;

    @BeforeClass
    public static void server() {
        store = AppTestHost.server();
    }

    private static SettingActivity openSettings() throws Exception {
        return (SettingActivity) ShelfPartSteps.openTab(R.id.tab_strategy_setting);
    }

    /**
     * Builds every row with getView and a null convertView, so rows that are off screen are
     * checked too; the first TextView of a row is compared with the title. Returns the adapter's
     * isEnabled for the row that matches, and throws an AssertionError if no row matches.
     */
    private static boolean rowEnabled(Activity settings, String title) {
        ListView list = find(settings.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            TextView text = find(list.getAdapter().getView(i, null, list), TextView.class);
            if (text.getText().toString().equals(title)) {
                return list.getAdapter().isEnabled(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppTestHost.settle();
    }

    /**
     * Takes the text after the mail's last space, so a mail ending in "is abc123" gives abc123; a
     * mail with no space gives the whole text, because lastIndexOf returns -1.
     */
    private static String mailedPassword(String email) {
        String mail = StoreServer.mailTo(email);
        return mail.substring(mail.lastIndexOf(' ') + 1);
    }

    /**
     * Session cookie carried from one call to the next; accountElsewhere clears it before it
     * starts.
     */
    private static String cookie;

    /** One call to the store stand-in as another device would make it (test set-up). */
    private static void call(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(store + path).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // Reading a response header sends the request.
        String set = connection.getHeaderField("Set-Cookie");
        // Keeps only the name=value part before the first ";" and drops the cookie's attributes;
        // with no Set-Cookie header the earlier cookie stays.
        cookie = set != null ? set.split(";")[0] : cookie;
        // getInputStream throws an IOException on an error status, so a refused call fails the
        // test.
        connection.getInputStream().close();
    }

    /** An account made from another device, signed in on devices more; returns its password. */
    private static String accountElsewhere(String email, int devices) throws Exception {
        cookie = null;
        // Registers a device named after the address, opens its session and creates the account,
        // which mails the password that is read next.
        call("users/create?DID=" + email);
        call("user_sessions/create?DID=" + email);
        call("accounts/create?EMAIL=" + email);
        String password = mailedPassword(email);
        // With devices = 5 the devices tab1 to tab5, named with the address and with models Tab1
        // to Tab5, each sign in with the mailed password; with 0 the loop is skipped.
        for (int i = 1; i <= devices; i++) {
            call("users/create?DID=tab" + i + email + "&MODEL=Tab" + i);
            call("user_sessions/create?DID=tab" + i + email + "&EMAIL=" + email + "&PIN=" + password);
        }
        return password;
    }

    private static AccountAuthActivity signInScreen(Activity settings) throws Exception {
        tapRow(settings, settings.getString(R.string.setting_signin));
        return (AccountAuthActivity) follow(settings);
    }

    private static void signIn(AccountAuthActivity auth, String email, String password) throws Exception {
        type(auth, R.id.m_006_18_login, email);
        type(auth, R.id.m_006_20_password, password);
        tap(auth, R.id.m_006_21_login_btn);
    }

    @Test
    public void settingsItemsToggleResetAndShowTheVersion() throws Exception {
        SettingActivity settings = openSettings();
        PublisPreferenceManager preferences = PublisPreferenceManager.getInstance();
        // The sound setting is 0 or 1, so 1 - sound flips it: 0 becomes 1 and 1 becomes 0.
        int sound = (Integer) preferences.getPreferenceValue(R.string.preference_sound_key);
        tapRow(settings, settings.getString(R.string.setting_sound));
        assertEquals(1 - sound, preferences.getPreferenceValue(R.string.preference_sound_key));
        // If it started on 1 the first tap set 0, and this second tap sets 1 again; either way the
        // setting is 1 before the reset, so reading 0 afterwards proves the reset changed it.
        if (sound == 1) {
            tapRow(settings, settings.getString(R.string.setting_sound));
        }

        tapRow(settings, settings.getString(R.string.setting_reset));
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.setting_reset_done), ShadowToast.getTextOfLatestToast());
        assertEquals(0, preferences.getPreferenceValue(R.string.preference_sound_key));

        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        // The version row's text is the label, a space and the versionName; tapRow matches the
        // exact text, so this proves the version is shown.
        tapRow(settings, settings.getString(R.string.setting_version) + " " + version);
    }

    @Test
    public void downloadStorageHelpPageAndInquiryFormOpenFromSettings() throws Exception {
        SettingActivity settings = openSettings();
        tapRow(settings, settings.getString(R.string.setting_download_target));
        Activity storage = follow(settings);
        ListView targets = storage.findViewById(R.id.setting_list_content);
        // There is exactly one storage target, and its icon marks it as the current one.
        assertEquals(1, targets.getCount());
        View current = targets.getAdapter().getView(0, null, targets);
        assertEquals(View.VISIBLE, current.findViewById(R.id.setting_list_item_icon).getVisibility());
        targets.performItemClick(current, 0, 0);
        assertTrue(storage.isFinishing());

        tapRow(settings, settings.getString(R.string.setting_help));
        SettingWebViewActivity help = (SettingWebViewActivity) follow(settings);
        assertEquals(store + "app/help.html", help.webView.getUrl());

        tapRow(settings, settings.getString(R.string.setting_inquiry));
        InquiryForm form = (InquiryForm) follow(settings);
        type(form, R.id.inquiry_name_normalmail_edit, "Reader");
        // An address without an @ is rejected with the MAIL_NG dialog before anything is sent.
        type(form, R.id.inquiry_mail_edit, "reader.example.com");
        type(form, R.id.inquiry_form_edit, "The shelf is empty.");
        tap(form, R.id.inquiry_send_button);
        // The send goes through three dialogs in turn: the bad-address warning, then, after the
        // address is fixed, the confirmation and the sent notice.
        assertEquals(form.getString(R.string.DPTV7003_MAIL_NG), dialogText());
        press(Dialog.BUTTON_POSITIVE);
        type(form, R.id.inquiry_mail_edit, "reader@example.com");
        tap(form, R.id.inquiry_send_button);
        assertEquals(form.getString(R.string.inquiry_confirm_message), dialogText());
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(form.getString(R.string.inquiry_sent_message), dialogText());
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void purchaseHistoryListsOwnedTitlesDownloadsAndOpensTheDetail() throws Exception {
        String deviceId = DidUtils.getDeviceId(RuntimeEnvironment.getApplication());
        // Grants both titles to this device on the server before the history is opened, so the
        // list has exactly two rows.
        StoreServer.grant(deviceId, "c002");
        StoreServer.grant(deviceId, "c003");
        SettingActivity settings = openSettings();
        tapRow(settings, settings.getString(R.string.setting_purchase_history));
        PurchaseHistoryView history = find(settings.getWindow().getDecorView(), PurchaseHistoryView.class);
        ListView list = history.findViewById(R.id.purchase_list_view);
        assertEquals(2, list.getCount());
        View row = null;
        // Only the rows that have been laid out are scanned; the one titled Quiet River is kept,
        // and if none matches row stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.purchase_history_title);
            row = "Quiet River".contentEquals(title.getText()) ? list.getChildAt(i) : row;
        }
        // Taken before the tap so it records the status changes that the download button causes.
        List<String> changes = ShelfPartSteps.statusChanges();
        row.findViewById(R.id.purchase_history_button).performClick();
        AppTestHost.settle();
        // Quiet River's content, c003, moves into the waiting-for-download state.
        assertTrue(changes.toString(), changes.contains("c003=DOWNLOAD_NOTIFY_WAITING"));

        list.performItemClick(row, list.getPositionForView(row), 0);
        AppTestHost.settle();
        // The detail view is pushed as the history's last child.
        assertTrue(history.getChildAt(history.getChildCount() - 1) instanceof ContentsDetailView);
    }

    @Test
    public void newAccountSignsInThenSignsOutAndIsDeleted() throws Exception {
        SettingActivity settings = openSettings();
        MGAccountManager accounts = ((PBApplication) settings.getApplication()).getAccountManager();
        // While signed out only the sign-in row is enabled, and after signing in this flips.
        assertTrue(rowEnabled(settings, settings.getString(R.string.setting_signin)));
        assertFalse(rowEnabled(settings, settings.getString(R.string.setting_signout)));

        AccountAuthActivity auth = signInScreen(settings);
        tap(auth, R.id.m_006_24_signup_btn);
        type(auth, R.id.m_002_31_mailaddress_et, "reader@example.com");
        tap(auth, R.id.m_002_32_submit_btn);
        assertEquals(auth.getString(R.string.m_020_20), dialogText());
        press(Dialog.BUTTON_POSITIVE);
        // The password mailed at sign-up is the one used to sign in.
        signIn(auth, "reader@example.com", mailedPassword("reader@example.com"));
        assertEquals(auth.getString(R.string.m_050_9), dialogText());
        assertEquals("reader@example.com", accounts.getAccount());
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(auth.isFinishing());
        assertFalse(rowEnabled(settings, settings.getString(R.string.setting_signin)));
        assertTrue(rowEnabled(settings, settings.getString(R.string.setting_signout)));

        tapRow(settings, settings.getString(R.string.setting_signout));
        AccountAuthActivity signOut = (AccountAuthActivity) follow(settings);
        assertEquals(signOut.getString(R.string.m_050_0), dialogText());
        // Answering the sign-out dialog negatively signs out at once, clearing the account.
        press(Dialog.BUTTON_NEGATIVE);
        assertNull(accounts.getAccount());
        // The confirm dialog that follows stays on screen and offers to delete the account.
        assertEquals(signOut.getString(R.string.m_050_13), dialogText());
        press(Dialog.BUTTON_NEGATIVE);
        // The logout button on the sign-out screen leads to two dialogs confirmed in turn, after
        // which the screen finishes.
        tap(signOut, R.id.m_003_32_logout_btn);
        assertEquals(signOut.getString(R.string.m_050_6), dialogText());
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(signOut.getString(R.string.m_050_11), dialogText());
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(signOut.isFinishing());
    }

    @Test
    public void deviceLimitLeadsToTheDeviceListThenSignInMailChangeAndSignOut() throws Exception {
        // Five other devices are signed in to the account, so signing in from this one meets the
        // device limit.
        String password = accountElsewhere("busy@example.com", 5);
        SettingActivity settings = openSettings();
        AccountAuthActivity auth = signInScreen(settings);
        signIn(auth, "busy@example.com", password);
        assertEquals(auth.getString(R.string.m_051_8), dialogText());
        // The negative answer leads to the device list, where the five other devices are listed.
        press(Dialog.BUTTON_NEGATIVE);
        ListView devices = find(auth.findViewById(R.id.m_005_31_device_dll), ListView.class);
        assertEquals(5, devices.getCount());
        // Tapping the first row names Tab1 in the dialog; confirming removes it, leaving 4, and
        // signing in again then succeeds.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        AppTestHost.settle();
        assertEquals(String.format(auth.getString(R.string.m_052_9), "Tab1"), dialogText());
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(4, devices.getCount());

        auth = signInScreen(settings);
        signIn(auth, "busy@example.com", password);
        assertEquals(auth.getString(R.string.m_050_9), dialogText());
        press(Dialog.BUTTON_POSITIVE);

        // Signed in, the sign-in screen (as a store link opens it) offers the mail address change.
        Intent link = new Intent(settings, AccountAuthActivity.class).putExtra("data", "com-access-signin");
        AccountAuthActivity change = Robolectric.buildActivity(AccountAuthActivity.class, link).setup().get();
        AppTestHost.settle();
        tap(change, R.id.m_006_26_mailaddress_tv);
        type(change, R.id.m_002_31_mailaddress_et, "moved@example.com");
        tap(change, R.id.m_013_33_change_btn);
        assertEquals(change.getString(R.string.m_054_6), dialogText());
        // The mail is read before the dialog is dismissed; its confirmation link is used further
        // down.
        String mail = StoreServer.mailTo("moved@example.com");
        press(Dialog.BUTTON_POSITIVE);

        // Unconfirmed, the change leaves the account's address as it was: signing out with it works.
        tapRow(settings, settings.getString(R.string.setting_signout));
        AccountAuthActivity signOut = (AccountAuthActivity) follow(settings);
        assertEquals(signOut.getString(R.string.m_050_0), dialogText());
        press(Dialog.BUTTON_NEGATIVE);
        assertEquals(signOut.getString(R.string.m_050_13), dialogText());
        assertNull(((PBApplication) settings.getApplication()).getAccountManager().getAccount());
        // The mail's link confirms it: from then the account signs in with the new address.
        call(mail.substring(mail.indexOf(store) + store.length()));
        signIn(signInScreen(settings), "moved@example.com", password);
        assertEquals(auth.getString(R.string.m_050_9), dialogText());
    }

    @Test
    public void wrongPasswordIsRefusedAndAForgottenOneIsMailedAnew() throws Exception {
        // No other devices, so the device limit plays no part.
        String password = accountElsewhere("forgetful@example.com", 0);
        SettingActivity settings = openSettings();
        AccountAuthActivity auth = signInScreen(settings);
        // Appending x makes the password wrong.
        signIn(auth, "forgetful@example.com", password + "x");
        assertEquals(auth.getString(R.string.account_error_password), dialogText());
        press(Dialog.BUTTON_POSITIVE);
        assertNull(((PBApplication) auth.getApplication()).getAccountManager().getAccount());
        // The screen stays open so the user can try again.
        assertFalse(auth.isFinishing());

        tap(auth, R.id.m_006_25_password_tv);
        type(auth, R.id.m_002_31_mailaddress_et, "forgetful@example.com");
        tap(auth, R.id.m_002_32_submit_btn);
        assertEquals(auth.getString(R.string.m_020_20), dialogText());
        // The password-reset request mails a new password that differs from the old one.
        assertNotEquals(password, mailedPassword("forgetful@example.com"));
    }
}
