/*
 * Robolectric tests of the VIP purchase screen against the stub server from TestSupport: the goods
 * load and show, paying first asks for a WeChat login, and each payment posts an order whose
 * fields are checked. WeChat's login and pay answers come back as activities started on the
 * application, which answerFromWeChat picks up and hands to the app's entry screens, while Alipay
 * answers inside the call. Payments come back unpaid unless a test sets the WeChat pay answer,
 * which is static and must be put back afterwards. Both tests share the NameRepository singleton
 * and the server's order list, so each first sets the user it needs and counts orders from a
 * baseline.
 */
package com.mellenia.jindianname;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.repository.PayManager;
import com.mellenia.jindianname.stubserver.StubServer;
import com.mellenia.jindianname.table.UserInfo;
import com.mellenia.jindianname.view.LoginDialog;
import com.mellenia.jindianname.view.VipCongratulationDialog;
import com.mellenia.jindianname.wxapi.WXEntryActivity;
import com.mellenia.jindianname.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * Toast texts the screen shows when a payment comes back unpaid and when an order cannot be
     * made; assertToast matches them exactly.
     */
    private static final String NOT_PAID = "交易取消！";
    private static final String ORDER_FAILED = "系统错误，请检查网络后退出应用重试！";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NameRepository repo = NameRepository.getInstance();
    private VIPActivity vip;

    /** The VIP screen with the server's goods shown. */
    private void openVip() throws Exception {
        // setup() runs the activity through create, start and resume, but the goods are shown only
        // after that, so waiting for the first price, 38.0, is what makes the screen ready to tap.
        vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        TextView price0 = vip.findViewById(R.id.price0_price);
        assertTrue(TestSupport.waitFor(() -> "38.0".equals(price0.getText().toString())));
    }

    private void tap(int id) {
        vip.findViewById(id).performClick();
    }

    /** What WeChat answers (started as an activity) is handed to the app's entry screen. */
    private void answerFromWeChat(Class<? extends Activity> entry) throws Exception {
        Intent[] answer = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds; each poll takes the next
        // started activity off the application's queue until one appears.
        assertTrue(TestSupport.waitFor(() -> (answer[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(entry.getName(), answer[0].getComponent().getClassName());
        // Creating the entry activity with that intent is how the answer reaches the app's
        // handler.
        Robolectric.buildActivity(entry, answer[0]).create();
    }

    private void assertToast(String text) throws Exception {
        assertTrue(TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
        // Cleared so that a later check for the same text waits for a new toast instead of
        // matching this one, as when two payments in a row end unpaid.
        ShadowToast.reset();
    }

    private JsonObject lastOrder(StubServer server, int before) {
        List<JsonObject> orders = server.orders();
        // Exactly one order must have been posted since the count was taken, and it sits at index
        // before.
        assertEquals(before + 1, orders.size());
        return orders.get(before);
    }

    @Test
    public void goodsLoginPaymentByEitherWayAndAPaidAnswerMakesTheUserVip() throws Exception {
        StubServer server = TestSupport.server();
        repo.initUserInfo(app);
        openVip();
        assertEquals("18.0", ((TextView) vip.findViewById(R.id.price1_price)).getText().toString());
        assertEquals("8.0", ((TextView) vip.findViewById(R.id.price2_price)).getText().toString());
        assertEquals("30天会员", ((TextView) vip.findViewById(R.id.price2_validate)).getText().toString());
        // With no goods chosen yet, the total is the first goods' price.
        assertEquals("38.0", ((TextView) vip.findViewById(R.id.ic_pay_total_number)).getText().toString());

        // not logged in: paying asks for the WeChat login first
        tap(R.id.ic_pay_confirm_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
        answerFromWeChat(WXEntryActivity.class);
        // The login ends asynchronously, and a non-empty uid shows the user was set from its
        // answer.
        assertTrue(TestSupport.waitFor(() -> !repo.getUserInfo().getUid().isEmpty()));
        String uid = repo.getUserInfo().getUid();

        // Counted after login so that only the orders from the payments below are compared.
        int before = server.orders().size();
        tap(R.id.payway_weichat_rl);
        tap(R.id.ic_pay_confirm_btn);
        answerFromWeChat(WXPayEntryActivity.class);
        // The WeChat pay answer defaults to a cancel, so the order is made but the toast reports
        // it unpaid.
        assertToast(NOT_PAID);
        JsonObject order = lastOrder(server, before);
        assertEquals(uid, order.get("uid").getAsString());
        // pay_type 1 goes with the WeChat way and goods_id 1 with the first goods, still selected.
        assertEquals(1, order.get("pay_type").getAsInt());
        assertEquals(1, order.get("goods_id").getAsInt());

        tap(R.id.price1_btn);
        assertEquals("18.0", ((TextView) vip.findViewById(R.id.ic_pay_total_number)).getText().toString());
        tap(R.id.payway_alipay_rl);
        tap(R.id.ic_pay_confirm_btn);
        // Alipay answers inside the call, unpaid by default, so there is no entry screen to wait
        // for.
        assertToast(NOT_PAID);
        order = lastOrder(server, before + 1);
        assertEquals(2, order.get("pay_type").getAsInt());
        assertEquals(2, order.get("goods_id").getAsInt());
        assertFalse(repo.getUserInfo().isVip());

        // The answer is static, so the finally puts the cancel default back even if the wait
        // fails, keeping other payments unpaid.
        WXAPIFactory.setPayAnswerForTest(BaseResp.ErrCode.ERR_OK);
        try {
            tap(R.id.payway_weichat_rl);
            tap(R.id.ic_pay_confirm_btn);
            answerFromWeChat(WXPayEntryActivity.class);
            assertTrue(TestSupport.waitFor(() -> repo.getUserInfo().isVip()));
        } finally {
            WXAPIFactory.setPayAnswerForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipCongratulationDialog);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_VIP_STATUS_CHANGE".equals(i.getAction())));
        // Initialising the user info again must still give VIP and the same uid.
        repo.initUserInfo(app);
        assertTrue(repo.getUserInfo().isVip());
        assertEquals(uid, repo.getUserInfo().getUid());
    }

    @Test
    public void aRefusedOrderEndsInTheFailureToastWithoutPayment() throws Exception {
        StubServer server = TestSupport.server();
        // A uid the server does not know, saved as the current user, makes it refuse every order.
        UserInfo stranger = new UserInfo();
        stranger.setUid("u-unknown");
        repo.saveUserInfo(app, stranger);
        openVip();
        int before = server.orders().size();

        // The refused order ends in the failure toast both with the first pay way and with Alipay.
        tap(R.id.ic_pay_confirm_btn);
        assertToast(ORDER_FAILED);
        tap(R.id.payway_alipay_rl);
        tap(R.id.ic_pay_confirm_btn);
        assertToast(ORDER_FAILED);

        // a known user and unknown goods, through PayManager as VIPActivity calls it
        repo.loginWithWeChat(vip);
        // The login answer gives a user the server knows; the wait ends once the unknown uid is
        // replaced.
        answerFromWeChat(WXEntryActivity.class);
        assertTrue(TestSupport.waitFor(() -> !"u-unknown".equals(repo.getUserInfo().getUid())));
        // Goods id 99 is not among the server's goods, so both pay ways are refused.
        PayManager.getInstance().createWechatOrder(vip, 1, repo.getUserInfo(), 99, AppUtils.getChannel(vip));
        assertToast(ORDER_FAILED);
        PayManager.getInstance().createAlipayOrder(vip, 2, repo.getUserInfo(), 99, AppUtils.getChannel(vip));
        assertToast(ORDER_FAILED);

        // No order was recorded and nothing was started for WeChat, so nothing was paid.
        assertEquals(before, server.orders().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
