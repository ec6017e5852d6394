/*
 * Tests the app's start and its link routing. At start-up the managers are built, the splash gives
 * way to the terms dialog, agreeing opens the Store and the tab buttons switch screens, while
 * refusing finishes the app. Outside links pass through two translator activities whose started
 * intents are fed into one another by hand. A link that arrives before the terms are agreed is
 * held until they are. The shown helper searches only the views that are actually visible.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfActivity;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.link.LinkActivity;
import com.talbeza.android.publis_for_android_tongli.preference.SettingActivity;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;
import com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport;
import com.talbeza.android.publis_for_android_tongli.top.TopActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.magazine.MGViewerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 1 and 2 of the app core: the start (splash, EULA, tabs) and link routing into the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /**
     * Registers 1 << 20 = 1,048,576 blocks, of which 524,288 are free and as many are available,
     * so half the disk is free. It runs before every test because some tests build MainActivity
     * directly instead of through AppTestHost.launch.
     */
    @Before
    public void freeSpace() {
        // as AppTestHost.launch: the device has free space
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Uses the latest dialog as the terms dialog and proves it is one: it must be showing and its
     * positive button must read Agree; the cast fails if the latest dialog is not an AlertDialog.
     */
    private static AlertDialog eula() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Agree", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void startBuildsManagersShowsEulaThenTheTabs() throws Exception {
        MainActivity main = (MainActivity) AppTestHost.launch();
        PBApplication app = (PBApplication) main.getApplication();
        // The managers already exist while the terms are still unanswered.
        assertNotNull(app.getPurchaseContentsManager());
        assertNotNull(app.getSyncManager());
        assertNotNull(app.getDatabaseManager());
        // the splash gives way to the terms-of-use dialog
        AlertDialog eula = eula();
        assertEquals(View.GONE, main.splashView.getVisibility());

        eula.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        // Agreeing opens the Store as the first screen.
        assertTrue(main.currentStrategy.getActivity() instanceof StoreActivity);
        // tabs and screens are parallel arrays: the button at index i must bring up the screen
        // class at the same index.
        int[] tabs = {R.id.tab_strategy_top, R.id.tab_strategy_shelf, R.id.tab_strategy_setting, R.id.tab_strategy_link};
        Class<?>[] screens = {TopActivity.class, ShelfActivity.class, SettingActivity.class, LinkActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            AppTestHost.settle();
            assertEquals(screens[i], main.currentStrategy.getActivity().getClass());
            assertEquals(View.VISIBLE, main.currentStrategy.getView().getVisibility());
        }
    }

    @Test
    public void refusingTheEulaClosesTheApp() throws Exception {
        // Launches without agreeing, so the terms dialog is still up for the refusal.
        Activity main = AppTestHost.launch();
        eula().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppTestHost.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eulaIsAskedAgainAfterTheScreenIsRecreated() throws Exception {
        // Built directly rather than through AppTestHost.launch, so the controller is at hand for
        // recreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestHost.settle();
        AlertDialog first = eula();
        // e.g. the device is turned while the terms are shown
        controller.recreate();
        AppTestHost.settle();
        AlertDialog second = eula();
        // Comparing by identity shows the new activity raised a dialog of its own instead of
        // keeping the old one.
        assertTrue(second != first);
        second.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        assertFalse(controller.get().isFinishing());
        assertTrue(controller.get().currentStrategy.getActivity() instanceof StoreActivity);
    }

    /** The intent that reaches MainActivity for a link opened outside the app, through both translators. */
    private static Intent fromOutside(String link) {
        // An ACTION_VIEW intent carrying the link starts the first translator; each translator's
        // started intent is read from its shadow and used to build the next activity, as the
        // system is not there to do it.
        Activity outside = Robolectric.buildActivity(OutSideToMainActivityTranslatorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent translated = shadowOf(outside).getNextStartedActivity();
        assertEquals(ToMainActivityAndOtherTranslatorActivity.class.getName(), translated.getComponent().getClassName());
        Activity translator = Robolectric.buildActivity(ToMainActivityAndOtherTranslatorActivity.class, translated).setup().get();
        Intent toMain = shadowOf(translator).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return toMain;
    }

    @Test
    public void linksFromOutsideAndFromPagesReachTheirScreens() throws Exception {
        // The store link for content c002 is the intent MainActivity starts with.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromOutside("com-access-store://?id=c002")).setup();
        MainActivity main = controller.get();
        AppTestHost.settle();
        // the link waits behind the EULA
        View screen = main.getWindow().getDecorView();
        // Before the terms are agreed, no detail view is shown, although the link asked for one.
        assertEquals(null, shown(screen, ContentsDetailView.class));
        eula().getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        assertNotNull(shown(screen, ContentsDetailView.class));

        // a title on the device opens in its viewer at the linked page
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem("c002");
        // The shared item's status is saved, set to downloaded so the view link opens the viewer,
        // and put back in the finally block even if delivery throws.
        ContentsListStatus$ContentsStatus status = item.getContentsStatus();
        item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED);
        try {
            // pause, newIntent, resume is the order in which a running activity receives a new
            // intent.
            controller.pause().newIntent(fromOutside("com-access-view:///c002?page=3")).resume();
            AppTestHost.settle();
        } finally {
            item.setContentsStatus(status);
        }
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(MGViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // page=3 in the link becomes START_POS 3; the default of 0 would mean the extra is
        // missing.
        assertEquals(3, viewer.getIntExtra("START_POS", 0));

        // tel and mailto links of the store's page go to the dialer and the mailer
        StoreActivity store = StoreTestSupport.store(main);
        StoreTestSupport.tapLink(store, "tel:0312345678");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0312345678", dial.getDataString());
        StoreTestSupport.tapLink(store, "mailto:help@store.example");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@store.example", mail.getDataString());
    }

    /** The first view of that class shown under root, or null. */
    static View shown(View root, Class<?> type) {
        if (!root.isShown()) {
            return null;
        }
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
