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
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfActivity;
import com.talbeza.android.publis_for_android_tongli.link.LinkActivity;
import com.talbeza.android.publis_for_android_tongli.preference.SettingActivity;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;
import com.talbeza.android.publis_for_android_tongli.top.TopActivity;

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

    @Before
    public void freeSpace() {
        // as AppTestHost.launch: the device has free space
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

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
        assertNotNull(app.getPurchaseContentsManager());
        assertNotNull(app.getSyncManager());
        assertNotNull(app.getDatabaseManager());
        // the splash gives way to the terms-of-use dialog
        AlertDialog eula = eula();
        assertEquals(View.GONE, main.splashView.getVisibility());

        eula.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        assertTrue(main.currentStrategy.getActivity() instanceof StoreActivity);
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
        Activity main = AppTestHost.launch();
        eula().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppTestHost.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eulaIsAskedAgainAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestHost.settle();
        AlertDialog first = eula();
        // e.g. the device is turned while the terms are shown
        controller.recreate();
        AppTestHost.settle();
        AlertDialog second = eula();
        assertTrue(second != first);
        second.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        assertFalse(controller.get().isFinishing());
        assertTrue(controller.get().currentStrategy.getActivity() instanceof StoreActivity);
    }

    @Test
    public void storeLinkFromOutsideOpensTheContentsDetailOnceAgreed() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com-access-store://?id=c002"));
        Activity outside = Robolectric.buildActivity(OutSideToMainActivityTranslatorActivity.class, link).setup().get();
        Intent translated = shadowOf(outside).getNextStartedActivity();
        assertEquals(ToMainActivityAndOtherTranslatorActivity.class.getName(), translated.getComponent().getClassName());
        Activity translator = Robolectric.buildActivity(ToMainActivityAndOtherTranslatorActivity.class, translated).setup().get();
        Intent toMain = shadowOf(translator).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        AppTestHost.settle();
        // the link waits behind the EULA
        View storeTab = main.currentStrategy.getView();
        assertEquals(null, shown(storeTab, ContentsDetailView.class));
        eula().getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        View detail = shown(storeTab, ContentsDetailView.class);
        assertNotNull(detail);
        assertNotNull(shownText(detail, "Star Sailors 2"));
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

    /** A text view shown under root with that text, or null. */
    static View shownText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
