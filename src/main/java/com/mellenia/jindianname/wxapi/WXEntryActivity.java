/*
 * The SDK's handleIntent, called from onCreate or onNewIntent, parses the incoming intent and
 * calls onReq or onResp here. onResp always finishes the screen and passes the code on only for a
 * successful SendAuth reply.
 */
package com.mellenia.jindianname.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellenia.jindianname.repository.NameRepository;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers the login answer here. A granted login hands the code to NameRepository, which
 * finishes the login and broadcasts ACTION_LOGIN_STATUS_CHANGE; the screen closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, NameRepository.WX_APP_ID, false);
        // False means the intent held no WeChat message, so no callback will come to finish the
        // screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast relies on the type check above, and the application context is passed
            // because this activity finishes next.
            NameRepository.getInstance().completeWeChatLogin(getApplicationContext(), ((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
