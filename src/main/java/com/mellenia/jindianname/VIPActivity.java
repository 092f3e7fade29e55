/*
 * Runs the VIP purchase screen: it loads the goods through the shared PayManager, shows up to
 * three price options, and starts a WeChat or Alipay order for the chosen one. PayManager answers
 * through the PayListener callbacks, which mostly post numbered messages to PayResultHandler so
 * that UI work runs on the thread that built the handler. WeChat outcomes arrive as broadcasts
 * caught by PayResultReceiver, and Alipay outcomes arrive as message 16; both end in the shared
 * success, cancel and failure handlers. startPayment and those handlers read skuList,
 * selectedIndex and wxPaySelected, so goods must be loaded before any of them run.
 */
package com.mellenia.jindianname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.mellenia.jindianname.pay.alipay.PayResult;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.repository.PayManager;
import com.mellenia.jindianname.table.SkuObject;
import com.mellenia.jindianname.table.UserInfo;
import com.mellenia.jindianname.view.LoginDialog;
import com.mellenia.jindianname.view.VipCongratulationDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class VIPActivity extends SwipeBackActivity implements View.OnClickListener, PayManager.PayListener {
    private static final String TAG = VIPActivity.class.getSimpleName();

    /**
     * Built with the no-argument Handler constructor inside onCreate, so it is bound to the main
     * thread's Looper. Listener callbacks can therefore arrive on any thread while views are
     * touched only from that one.
     */
    class PayResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Alipay order string is ready
                case 8:
                    String orderString = (String)msg.obj;
                    // resultHandler is handed over together with the order string; case 16 below
                    // reads a Map of Alipay result fields from msg.obj.
                    payManager.payAlipay(VIPActivity.this, resultHandler, orderString);
                    break;
                // Alipay payment result
                case 16: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Only resultStatus picks the branch: 9000 leads to success, and 5000 only
                    // shows an in-progress toast with no analytics event. 6001 counts as a cancel,
                    // while 6002 and any other value, including null, count as a failure.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.e(TAG, "pay_success" + payResult);
                        handlePaySuccess();
                    } else if (TextUtils.equals(resultStatus, "5000")) {
                        Toast.makeText(VIPActivity.this, "支付进行中，请稍后！", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        handlePayFailure();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        handlePayCancel();
                    } else {
                        // 其他值判断为支付失败
                        Log.e(TAG, "pay_failed" + payResult);
                        handlePayFailure();
                    }
                    break;
                }
                // WeChat or Alipay order could not be prepared
                case 18:
                // Both codes show the same network-error toast; no analytics event is recorded and
                // no selection state changes.
                case 9: {
                    Toast.makeText(VIPActivity.this, "系统错误，请检查网络后退出应用重试！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // goods list loaded
                case 6: {
                    // Posted only after onGoodsLoaded has copied a non-empty list into skuList,
                    // which the get(0) in showSkuPrices relies on.
                    showSkuPrices();
                    break;
                }
                // goods list failed to load
                case 7: {
                    Toast.makeText(VIPActivity.this, "服务连接错误，请检查网络~", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    private PayResultReceiver payResultReceiver;
    private PayResultHandler resultHandler;
    private PayManager payManager;
    private RelativeLayout contentLayout;
    private RelativeLayout networkLayout;
    private TextView totalTipText;
    private TextView totalPriceText;
    /**
     * Used only for the displayed total. It stays 0 until selectPrice runs, and orders are built
     * from the goods id, not from this value.
     */
    private float selectedPrice = 0;
    /**
     * Index into skuList, read by startPayment and every result handler. It starts at 0, so paying
     * without tapping an option buys the first SKU.
     */
    private int selectedIndex = 0;
    private TextView totalLabel;
    private TextView confirmButton;
    private ImageView wechatCheck;
    private ImageView alipayCheck;
    private RelativeLayout wechatLayout;
    private RelativeLayout alipayLayout;
    /**
     * true means WeChat and false means Alipay. It stays false until showSkuPrices sets it, and it
     * also picks the paytype value in every analytics event.
     */
    private boolean wxPaySelected;

    private TextView wechatText;
    private TextView alipayText;

    private TextView price0Price;
    private TextView price0Validity;
    private TextView price0RawPrice;

    private TextView price1Price;
    private TextView price1Validity;
    private TextView price1RawPrice;

    private TextView price2Price;
    private TextView price2Validity;
    private TextView price2RawPrice;

    private View price0Button;
    private View price1Button;
    private View price2Button;
    private TextView privacyText;
    private TextView contractText;
    /**
     * Set while the goods request is pending. startPayment returns early while it is true, so no
     * order is created until a goods callback clears it.
     */
    private boolean loading;
    private TextView bannerTitle;
    /**
     * Filled by onGoodsLoaded; the UI shows at most its first three entries, one per price button.
     */
    private List<SkuObject> skuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        getIntent().getData();

        // The handler must exist before the listener is registered, since every posting callback
        // writes to it.
        resultHandler = new PayResultHandler();
        payManager = PayManager.getInstance();
        payManager.setListener(this);

        contentLayout = findViewById(R.id.content_rl);
        networkLayout = findViewById(R.id.network_rl);

        totalTipText = findViewById(R.id.ic_pay_total_number_tip);
        totalTipText.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        totalPriceText = findViewById(R.id.ic_pay_total_number);
        totalPriceText.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NUMERIC));

        totalLabel = findViewById(R.id.ic_pay_total);
        totalLabel.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        confirmButton = findViewById(R.id.ic_pay_confirm_btn);
        // Starts grey, and showSkuPrices switches it to the accent colour once prices arrive. Taps
        // are still delivered while it is grey; the loading check in startPayment is what holds
        // them back during the load.
        confirmButton.setBackgroundResource(R.color.unactive);
        confirmButton.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NUMERIC));
        confirmButton.setOnClickListener(this);

        wechatCheck = findViewById(R.id.payway_iv_wechat_select);
        alipayCheck = findViewById(R.id.payway_iv_alipay_select);
        wechatLayout = findViewById(R.id.payway_weichat_rl);
        wechatLayout.setOnClickListener(this);
        alipayLayout = findViewById(R.id.payway_alipay_rl);
        alipayLayout.setOnClickListener(this);

        wechatText = findViewById(R.id.payway_wechat_text);
        wechatText.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_REGULAR));
        alipayText = findViewById(R.id.payway_alipay_text);
        alipayText.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_REGULAR));

        price0Price = findViewById(R.id.price0_price);
        price0Price.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_NUMERIC));
        price0Validity = findViewById(R.id.price0_validate);
        price0Validity.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        price0RawPrice = findViewById(R.id.price0_nouseprice);
        price0RawPrice.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        // setFlags replaces every paint flag, so anti-aliasing is set again next to the
        // strike-through used for the original price.
        price0RawPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);


        price1Price = findViewById(R.id.price1_price);
        price1Price.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_NUMERIC));
        price1Validity = findViewById(R.id.price1_validate);
        price1Validity.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        price1RawPrice = findViewById(R.id.price1_nouseprice);
        price1RawPrice.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        price1RawPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);


        price2Price = findViewById(R.id.price2_price);
        price2Price.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_NUMERIC));
        price2Validity = findViewById(R.id.price2_validate);
        price2Validity.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        price2RawPrice = findViewById(R.id.price2_nouseprice);
        price2RawPrice.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        price2RawPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        price0Button = findViewById(R.id.price0_btn);
        price0Button.setOnClickListener(this);
        price1Button = findViewById(R.id.price1_btn);
        price1Button.setOnClickListener(this);
        price2Button = findViewById(R.id.price2_btn);
        price2Button.setOnClickListener(this);

        TextView serviceInfo = findViewById(R.id.service_provider);
        serviceInfo.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        TextView defaultService = findViewById(R.id.vip_buy_ex1);
        defaultService.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        TextView nouseService = findViewById(R.id.vip_buy_ex2);
        nouseService.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        bannerTitle = findViewById(R.id.vip_banner_title);
        bannerTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));

        privacyText = findViewById(R.id.service_privacy_tv);
        privacyText.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        privacyText.setOnClickListener(this);

        contractText = findViewById(R.id.service_detail_tv);
        contractText.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));
        contractText.setOnClickListener(this);

        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WX_PAY_DONE");
        intentFilter.addAction("ACTION_WX_PAY_CANCEL");
        intentFilter.addAction("ACTION_WX_PAY_ERROR");
        // Registered for the whole life of the activity, not just while it is visible. A WeChat
        // result broadcast while another screen covers this one is therefore still handled.
        registerReceiver(payResultReceiver, intentFilter);
        skuList = new ArrayList<>();

        // Either starts the goods request or swaps to the network-error layout; this class has no
        // other call that starts loading.
        checkNetworkAndLoad();
    }

    /**
     * Fills the three price slots in list order. Entries past the third are skipped, and slots
     * with no entry keep their layout text. Example: validdays of 365 or more gives the
     * yearly-plan label, while 90 gives "90天会员".
     */
    private void showSkuPrices() {
        int index = 0;
        for (SkuObject sku : skuList) {
            String valid = null;
            if (sku.validdays >= 365) {
                valid = "包年会员";
            } else {
                valid = sku.validdays + "天会员";
            }

            if (index == 0) {
                price0Price.setText(String.valueOf(sku.currentPrice));
                price0Validity.setText(valid);
                price0RawPrice.setText(String.valueOf(sku.rawPrice));
            } else if(index == 1) {
                price1Price.setText(String.valueOf(sku.currentPrice));
                price1Validity.setText(valid);
                price1RawPrice.setText(String.valueOf(sku.rawPrice));
            } else if (index == 2) {
                price2Price.setText(String.valueOf(sku.currentPrice));
                price2Validity.setText(valid);
                price2RawPrice.setText(String.valueOf(sku.rawPrice));
            }
            index++;
        }

        // Preselects WeChat and shows the first SKU's price as the total. selectedIndex is still 0
        // on first load, so the shown total matches what startPayment would buy.
        wxPaySelected = true;
        totalPriceText.setText(String.valueOf(skuList.get(0).currentPrice));
        totalTipText.setText("您已选择包年会员套餐");
        confirmButton.setBackgroundResource(R.color.colorAccent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_privacy_tv:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.service_detail_tv:
                startActivity(new Intent(this, ContractActivity.class));
                break;
            case R.id.price0_btn:
                selectPrice(0);
                break;
            case R.id.price1_btn:
                selectPrice(1);
                break;
            case R.id.price2_btn:
                selectPrice(2);
                break;
            case R.id.payway_weichat_rl:
                wechatCheck.setImageResource(R.drawable.ic_pay_select_selected);
                alipayCheck.setImageResource(R.drawable.ic_pay_select_nomal);
                wxPaySelected = true;
                break;
            case R.id.payway_alipay_rl:
                wechatCheck.setImageResource(R.drawable.ic_pay_select_nomal);
                alipayCheck.setImageResource(R.drawable.ic_pay_select_selected);
                wxPaySelected = false;
                break;
            case R.id.ic_pay_confirm_btn:
                startPayment();
                break;
        }
    }

    /**
     * Highlights one of the three buttons and updates the tip and total from skuList.get(index),
     * so the list must already hold that index. Index 0 always shows the fixed yearly-plan tip,
     * while 1 and 2 print that SKU's validdays; for example, 30 gives a 30-day plan tip.
     */
    private void selectPrice(int index) {
        if (index == 0) {
            price0Button.setBackgroundResource(R.drawable.tv_price_suggest);
            price1Button.setBackgroundResource(R.drawable.tv_price_normal);
            price2Button.setBackgroundResource(R.drawable.tv_price_normal);
            totalTipText.setText("您已选择包年会员套餐");
        } else if (index == 1) {
            price0Button.setBackgroundResource(R.drawable.tv_price_normal);
            price1Button.setBackgroundResource(R.drawable.tv_price_suggest);
            price2Button.setBackgroundResource(R.drawable.tv_price_normal);
            totalTipText.setText("您已选择"+ skuList.get(index).validdays +"天会员套餐");
        } else {
            price0Button.setBackgroundResource(R.drawable.tv_price_normal);
            price1Button.setBackgroundResource(R.drawable.tv_price_normal);
            price2Button.setBackgroundResource(R.drawable.tv_price_suggest);
            totalTipText.setText("您已选择"+ skuList.get(index).validdays +"天会员套餐");
        }
        selectedIndex = index;
        selectedPrice = skuList.get(index).currentPrice;
        totalPriceText.setText(String.valueOf(selectedPrice));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, before super.onDestroy runs.
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    private void startPayment() {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络，请检查网络连接", Toast.LENGTH_SHORT).show();
        }

        NameRepository repository = NameRepository.getInstance();
        UserInfo userInfo = repository.getUserInfo();
        // A missing user or an empty uid opens LoginDialog and stops here. handlePaySuccess later
        // relies on this, because it calls setVip on the stored user without a null check.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUid())) {
            LoginDialog loginDialog = new LoginDialog(this, R.style.VIPDialog, this);
            loginDialog.show();
            return;
        }

        if (userInfo.isVip()) {
            Toast.makeText(this, "您已登录，VIP会员已同步，请直接使用~", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked after the login and VIP checks, so a user who is not logged in still sees the
        // login dialog while goods are loading.
        if (loading) {
            return;
        }

        // The outcome comes back later through the PayListener callbacks below, not as a return
        // value from these calls.
        if (wxPaySelected) {
            payManager.createWechatOrder(this, 1, userInfo, skuList.get(selectedIndex).goods_id, AppUtils.getChannel(this));
        } else {
            payManager.createAlipayOrder(this, 2, userInfo, skuList.get(selectedIndex).goods_id, AppUtils.getChannel(this));
        }
        // The pay event is logged as soon as the order is requested, before any outcome is known.
        // The same paytype, sku and uchannel keys are reused by the pay_cancel, pay_failed and
        // pay_success events.
        Map<String, String> paySectors = new HashMap<>();
        if (wxPaySelected) {
            paySectors.put("paytype", "wxpay");
        } else {
            paySectors.put("paytype", "alipay");
        }
        paySectors.put("sku", "sku_" + skuList.get(selectedIndex).goods_id);
        paySectors.put("uchannel", AppUtils.getChannel(this));
        MobclickAgent.onEvent(this,"pay", paySectors);
    }

    @Override
    public void onAlipayOrderCreated(String orderString) {
        // A null or empty order string is treated like a failed order and shows the same error as
        // onAlipayOrderFailed.
        if (!TextUtils.isEmpty(orderString)) {
            Message message = resultHandler.obtainMessage(8);
            message.obj = orderString;
            message.sendToTarget();
        } else {
            resultHandler.obtainMessage(9).sendToTarget();
        }
    }

    @Override
    public void onAlipayOrderFailed() {
        resultHandler.obtainMessage(9).sendToTarget();
    }

    @Override
    public void onWechatOrderReady(PayReq request) {
        // Unlike the other callbacks, this calls PayManager directly instead of posting to the
        // handler; a null request is dropped and no message is shown.
        if (request != null) {
            payManager.sendWechatPay(this, request);
        }
    }

    @Override
    public void onWechatOrderFailed() {
        resultHandler.obtainMessage(18).sendToTarget();
    }

    @Override
    public void onGoodsLoaded(List<SkuObject> skuObjectList) {
        // Cleared before the empty check, so even an empty result lets startPayment pass the
        // loading check. A null or empty list leaves skuList and the price views unchanged and
        // posts nothing.
        loading = false;
        if (skuObjectList == null || skuObjectList.size() == 0) {
            return;
        }
        // Replaces the previous entries rather than appending, then lets the handler redraw on its
        // own thread.
        skuList.clear();
        skuList.addAll(skuObjectList);
        resultHandler.obtainMessage(6).sendToTarget();
    }

    @Override
    public void onGoodsLoadFailed() {
        loading = false;
        resultHandler.obtainMessage(7).sendToTarget();
    }

    private void checkNetworkAndLoad() {
        if (AppUtils.isNetworkAvailable(this)) {
            requestSkus();
        } else {
            showNetworkError();
        }
    }

    private void requestSkus() {
        // Set before loadGoods so that a callback arriving during that call, which clears the
        // flag, is not overwritten back to true. showContent runs right away, so the price area
        // shows its layout text while the request is pending.
        loading = true;
        payManager.loadGoods();
        showContent();
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
    }

    public class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are matched case-insensitively, and only intents matching the three actions
            // registered in onCreate reach this method.
            if (action.equalsIgnoreCase("ACTION_WX_PAY_DONE")) {
                handlePaySuccess();
            } else if (action.equalsIgnoreCase("ACTION_WX_PAY_CANCEL")) {
                handlePayCancel();
            } else if (action.equalsIgnoreCase("ACTION_WX_PAY_ERROR")) {
               handlePayFailure();
            }
        }
    }

    /**
     * The cancel, failure and success handlers build the same event map and differ only in their
     * toast or dialog and event name. Each reads skuList.get(selectedIndex), so each relies on the
     * goods having been loaded.
     */
    private void handlePayCancel() {
        Toast.makeText(VIPActivity.this, "交易取消！", Toast.LENGTH_SHORT).show();
        Map<String, String> paySectors = new HashMap<>();
        if (wxPaySelected) {
            paySectors.put("paytype", "wxpay");
        } else {
            paySectors.put("paytype", "alipay");
        }
        paySectors.put("sku", "sku_" + skuList.get(selectedIndex).goods_id);
        paySectors.put("uchannel", AppUtils.getChannel(this));
        MobclickAgent.onEvent(this,"pay_cancel", paySectors);
    }

    private void handlePayFailure() {
        Toast.makeText(VIPActivity.this, "支付失败，请重试！", Toast.LENGTH_SHORT).show();
        Map<String, String> paySectors = new HashMap<>();
        if (wxPaySelected) {
            paySectors.put("paytype", "wxpay");
        } else {
            paySectors.put("paytype", "alipay");
        }
        paySectors.put("sku", "sku_" + skuList.get(selectedIndex).goods_id);
        paySectors.put("uchannel", AppUtils.getChannel(this));
        MobclickAgent.onEvent(this, "pay_failed", paySectors);
    }

    private void handlePaySuccess() {
        showPaySuccessDialog();
        NameRepository nameRepository = NameRepository.getInstance();
        UserInfo userInfo = nameRepository.getUserInfo();
        // The VIP flag is saved through NameRepository before ACTION_VIP_STATUS_CHANGE is
        // broadcast. Any receiver that reads the repository on that broadcast therefore sees the
        // new status.
        userInfo.setVip(true);
        nameRepository.saveUserInfo(getApplicationContext(), userInfo);

        Intent scanIntent = new Intent();
        scanIntent.setAction("ACTION_VIP_STATUS_CHANGE");
        sendBroadcast(scanIntent);
        Map<String, String> paySectors = new HashMap<>();
        if (wxPaySelected) {
            paySectors.put("paytype", "wxpay");
        } else {
            paySectors.put("paytype", "alipay");
        }
        paySectors.put("sku", "sku_" + skuList.get(selectedIndex).goods_id);
        paySectors.put("uchannel", AppUtils.getChannel(this));
        MobclickAgent.onEvent(this,"pay_success", paySectors);
    }

    private void showPaySuccessDialog() {
        // Besides the constructor context, the dialog is also handed this activity through
        // setActivity.
        VipCongratulationDialog dialog = new VipCongratulationDialog(VIPActivity.this, R.style.VIPDialog);
        dialog.setActivity(this);
        dialog.show();
    }
}
