/*
 * The IWXAPI from PayManager parses the incoming intent and calls onResp. onResp maps a payment
 * reply's error code to one of three broadcasts and always closes the screen.
 */
package com.mellenia.jindianname.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellenia.jindianname.repository.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat delivers the payment answer here. It is passed on to VIPActivity's receiver as
 * ACTION_WX_PAY_DONE, ACTION_WX_PAY_CANCEL or ACTION_WX_PAY_ERROR; the screen closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = PayManager.getInstance().getWxApi(getApplicationContext());
        // False means the intent held no WeChat message, so no callback will come to finish the
        // screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies of any other type broadcast nothing but still close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String action;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                action = "ACTION_WX_PAY_DONE";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                action = "ACTION_WX_PAY_CANCEL";
            } else {
                // Every code other than OK and user cancel, unknown codes included, maps to the
                // error action.
                action = "ACTION_WX_PAY_ERROR";
            }
            // setPackage limits delivery to receivers in this app's package.
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
        finish();
    }
}
