/*
 * Opens the store screen with the StoreTestSupport helpers and taps two game links. Index 0 must
 * start GameActivity, which is then built from that intent and set up. Index 1 is past the list
 * and must start nothing.
 */
package com.talbeza.android.publis_for_android_tongli.game;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStarterTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** com-access-game://N starts the activity at N of the game list; a number past the list starts nothing. */
    @Test
    public void gameLinkStartsListedActivity() throws Exception {
        StoreActivity store = openStore();
        tapLink(store, "com-access-game://0");
        // getNextStartedActivity removes the intent it returns, so the null check after the second
        // tap sees only what that tap started.
        Intent game = shadowOf(store).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(GameActivity.class, game).setup().get());
        tapLink(store, "com-access-game://1");
        assertNull(shadowOf(store).getNextStartedActivity());
    }
}
