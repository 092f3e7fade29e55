// Stand-in for the WeChat OpenSDK's WXAPIFactory. WeChat itself is absent, so the api answers requests
// as WeChat would: a login request with a fresh code (to <package>.wxapi.WXEntryActivity), a payment
// with the test-set answer, unpaid by default (to <package>.wxapi.WXPayEntryActivity). Not the real
// library.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    private static volatile int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    /** Test hook: the errCode payments are answered with (0 = paid). */
    public static void setPayAnswerForTest(int errCode) {
        payAnswer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            // Here the request never leaves the app: the answer is started at once as the app's
            // own entry activity, while the real api hands the request to WeChat.
            @Override
            public boolean sendReq(BaseReq req) {
                Intent answer = new Intent().putExtra("wx_type", req.getType());
                String entry;
                if (req instanceof SendAuth.Req) {
                    entry = ".wxapi.WXEntryActivity";
                    answer.putExtra("wx_err", BaseResp.ErrCode.ERR_OK)
                            .putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""))
                            .putExtra("wx_state", ((SendAuth.Req) req).state);
                } else if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    entry = ".wxapi.WXPayEntryActivity";
                    answer.putExtra("wx_err", payAnswer);
                } else {
                    return false;
                }
                answer.setComponent(new ComponentName(app, app.getPackageName() + entry));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResp resp;
                int type = intent.getIntExtra("wx_type", 0);
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    resp = auth;
                } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    resp = new PayResp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("wx_err", BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }

            // Always false in this stub, whereas the real api reports whether WeChat is installed.
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }
        };
    }
}
