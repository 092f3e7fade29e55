/*
 * Tests the account page of the main screen. Before each case the server is set up, user info is
 * loaded as at startup, and the me tab is opened so that me holds the MePage. One case logs in
 * through WXEntryActivity and out again, checking the shown name, the logout row and the stored
 * uid. The other taps each row and checks which activity, intent or dialog it produces.
 */
package com.mellenia.jindianname;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.view.MePage;
import com.mellenia.jindianname.view.QrCodeDialog;
import com.mellenia.jindianname.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MePageTest {
    /**
     * Used by tap to read the activities started on the application.
     */
    private Application app;
    /**
     * Found by walking up the view tree from a view inside the page.
     */
    private MePage me;

    @Before
    public void openMePage() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        NameRepository.getInstance().initUserInfo(app); // as the splash does
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dockbar_mp_me_rl).performClick();
        View v = main.findViewById(R.id.account_rl);
        while (!(v instanceof MePage)) v = (View) v.getParent();
        me = (MePage) v;
    }

    private String tap(int id) {
        me.findViewById(id).performClick();
        // Each read takes the next started activity off the queue, so every tap must be followed
        // by exactly one read.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void weChatLoginShowsTheNicknameAndLogoutBringsBackTheLoginPrompt() throws Exception {
        TextView name = me.findViewById(R.id.account_name);
        assertEquals("登录", name.getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.account_logout_ll).getVisibility());

        me.findViewById(R.id.account_rl).performClick();
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only create is run: building the login activity from the intent the page sent is enough
        // for the nickname to appear, and waitFor then polls for it.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        assertTrue(TestSupport.waitFor(() -> !"登录".equals(name.getText().toString())));

        String nick = NameRepository.getInstance().getUserInfo().getNickName();
        // The nickname doubles as the failure message, so a mismatch shows the actual value.
        assertTrue(nick, nick.startsWith("微信用户"));
        assertEquals(nick, name.getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.account_logout_ll).getVisibility());

        me.findViewById(R.id.account_logout_title).performClick();
        // Logout is checked only after the main looper has run what was queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录", name.getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.account_logout_ll).getVisibility());
        // Reloading user info must give an empty uid, which shows logout cleared the stored
        // account and not just the view.
        NameRepository.getInstance().initUserInfo(app);
        assertEquals("", NameRepository.getInstance().getUserInfo().getUid());
    }

    @Test
    public void theRowsOpenTheirScreensDialogsAndIntents() throws Exception {
        assertEquals(FeedbackActivity.class.getName(), tap(R.id.add_comment_tv));
        assertEquals(ShareActivity.class.getName(), tap(R.id.share_to_friends));
        assertEquals(VIPActivity.class.getName(), tap(R.id.buy_vip_tv));

        me.findViewById(R.id.me_email).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The email row starts a chooser, and the send intent sits inside its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        me.findViewById(R.id.rating_support).performClick();
        // Rating opens the market details page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        me.findViewById(R.id.me_qrcode).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QrCodeDialog && ShadowDialog.getLatestDialog().isShowing());

        me.findViewById(R.id.service_privacy_tv).performClick();
        assertShowsBundledPage(Robolectric.buildActivity(PrivacyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(), R.id.privacy_content_wb);
        me.findViewById(R.id.service_detail_tv).performClick();
        assertShowsBundledPage(Robolectric.buildActivity(ContractActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(), R.id.contract_content_wb);
    }

    /** The web view loads a bundled asset that exists. */
    private static void assertShowsBundledPage(Activity screen, int webViewId) throws Exception {
        String url = shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && url.contains("/android_asset/"));
        // 15 is the length of "/android_asset/", so the substring is the asset path, and open
        // throws if that asset is missing.
        assertNotNull(screen.getAssets().open(url.substring(url.indexOf("/android_asset/") + 15)));
    }
}
