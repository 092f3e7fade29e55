/*
 * Checks push setup in the application. After the main looper runs, the registered
 * SMMessageReceiver must hold the push client's reg id. Each search started from the search tab
 * must set the receiver's topic from the chosen sex. The receiver's private fields are read by
 * reflection.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mellenia.jindianname.view.SearchPage;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registrationStoresTheRegIdAndTheSearchedSexPicksTheTopic() {
        Application app = RuntimeEnvironment.getApplication();
        // This runs the startup work queued on the main looper, so registration has happened
        // before the receiver is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SMMessageReceiver receiver = null;
        // This takes the receiver instance the application registered for the push action, not a
        // new one.
        for (Object r : shadowOf(app).getReceiversForIntent(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE"))) {
            if (r instanceof SMMessageReceiver) receiver = (SMMessageReceiver) r;
        }
        assertNotNull(receiver);
        assertTrue(AppUtils.isPushEnabled(app));
        assertNotNull(MiPushClient.getRegId(app));
        assertEquals(MiPushClient.getRegId(app), ReflectionHelpers.getField(receiver, "mRegId"));

        // the search form saves the birth data; its sex picks the topic the receiver is told of
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dockbar_mp_search_rl).performClick();
        View search = main.findViewById(R.id.firstname_et);
        while (!(search instanceof SearchPage)) search = (View) search.getParent();
        ((EditText) search.findViewById(R.id.firstname_et)).setText("李");
        ((SearchPage) search).setBornTime(2020, 5, 1, 8);
        int[] sexIcons = {R.id.ic_sex_male_iv, R.id.ic_sex_female_iv};
        String[] topics = {"male", "female"};
        for (int i = 0; i < 2; i++) {
            search.findViewById(sexIcons[i]).performClick();
            search.findViewById(R.id.btn_goto_search).performClick();
            // Idling lets the search click's queued effects reach the receiver before its topic is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SearchResultActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // The checks go male then female, following sexIcons, with the rest of the form
            // unchanged.
            assertEquals(topics[i], ReflectionHelpers.getField(receiver, "mTopic"));
        }
    }
}
