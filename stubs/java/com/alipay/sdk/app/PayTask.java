// Stand-in for the Alipay SDK's PayTask: no payment service behind it. payV2 answers "6001" (用户取消,
// not paid) unless a test's own call to setResultForTest sets another status; not the real library.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Test hook: the status the next payments answer with, e.g. "9000" for paid. */
    public static void setResultForTest(String status) {
        resultStatus = status;
    }

    /**
     * orderInfo and showLoading are ignored here, while the real payV2 runs the Alipay payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户取消" : "");
        return result;
    }
}
