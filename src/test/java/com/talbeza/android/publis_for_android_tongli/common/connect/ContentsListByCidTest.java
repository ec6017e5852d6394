/*
 * Asks ContentsListByCid, built on the app and its account manager, for three content ids, one of
 * which the store does not hold. The callback records its code and raw result code, then each
 * content_id in the JSON body. The expected list shows code 0 with "000", followed by only c003
 * and c005 in that order, although c005 was asked for first.
 */
package com.talbeza.android.publis_for_android_tongli.common.connect;

import static org.junit.Assert.assertEquals;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: titles fetched by content id, as the purchase manager asks for those its list does not hold. */
@RunWith(RobolectricTestRunner.class)
public class ContentsListByCidTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void listByCidAnswersJustTheAskedTitles() throws Exception {
        AppTestHost.launchAndAgree();
        PBApplication app = (PBApplication) RuntimeEnvironment.getApplication();
        final List<String> got = new ArrayList<>();
        // The unknown id c999 is passed along with the two known ones.
        new ContentsListByCid(app, app.getAccountManager(), null).fetchContentsList(Arrays.asList("c005", "c003", "c999"),
                (code, body, raw) -> {
                    got.add(code + "/" + raw);
                    try {
                        // The body is parsed as UTF-8 JSON; a parse failure is recorded as text so
                        // it shows up in the assertion's message.
                        JSONArray contents = new JSONObject(new String(body, "UTF-8")).getJSONArray("contents");
                        for (int i = 0; i < contents.length(); i++) got.add(contents.getJSONObject(i).getString("content_id"));
                    } catch (Exception e) {
                        got.add(e.toString());
                    }
                });
        AppTestHost.settle();
        // c999 is simply absent: no error entry appears, and the code is still 0.
        assertEquals(Arrays.asList("0/000", "c003", "c005"), got);
    }
}
