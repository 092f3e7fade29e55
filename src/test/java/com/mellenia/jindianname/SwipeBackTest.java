/*
 * Opens each swipe-back screen and checks that its back_layout click finishes it. DetailActivity
 * needs a name extra taken from the bundled names; the others get an empty intent. The stub server
 * is started because SearchResultActivity requests results as it opens. VIPActivity is closed
 * through onBackPressed instead.
 */
package com.mellenia.jindianname;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.jindianname.table.NameObject;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    @Test
    public void everySwipeBackScreenOpensAndClosesThroughItsBackControl() throws Exception {
        TestSupport.server();
        String names = new String(RuntimeEnvironment.getApplication().getAssets().open("names.json").readAllBytes(), "UTF-8");
        // Only DetailActivity gets the name extra; every other screen must open from an empty
        // intent.
        Intent detail = new Intent().putExtra("name", NameObject.fromJSON(new JSONArray(names).getJSONObject(0).toString()));
        List<Class<? extends Activity>> screens = Arrays.asList(DetailActivity.class, SearchResultActivity.class,
                ShareActivity.class, FeedbackActivity.class, PrivacyActivity.class, ContractActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen, screen == DetailActivity.class ? detail : new Intent()).setup().get();
            activity.findViewById(R.id.back_layout).performClick();
            // The message names the screen that failed to finish.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        // The VIP screen has no back control of its own: the phone's back key closes it.
        Activity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
    }
}
