/*
 * Handles the in-app purchase flow against the app's API server and the Alipay and WeChat Pay
 * SDKs. A single shared instance loads the goods list, asks the server to create an order, and
 * then either runs the Alipay payment on a worker thread or builds a WeChat PayReq to send through
 * a lazily registered IWXAPI. Network results come back asynchronously through the one PayListener
 * set on the instance. The goods list and the WeChat API handle are static, so every caller sees
 * the same state.
 */
package com.mellenia.jindianname.repository;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.response.ResponseOfCreateOrder;
import com.mellenia.jindianname.response.ResponseOfOrderString;
import com.mellenia.jindianname.table.SkuObject;
import com.mellenia.jindianname.table.UserInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PayManager {
    /**
     * The single receiver for all callbacks. Setting a new listener replaces the old one, and
     * every callback is skipped while it is null, except the two onAlipayOrderCreated("") calls
     * below.
     */
    public PayListener listener;
    private final String appId = "YOUR_WECHAT_APP_ID";

    /**
     * Static and replaced in place by each successful loadGoods. It is the same list object that
     * is handed to onGoodsLoaded.
     */
    private static List<SkuObject> goods;

    /**
     * Created on first use by sendWechatPay or getWxApi, then reused for the life of the process.
     */
    private static IWXAPI wxApi;
    private static final String tag = "b";

    /**
     * Private so instances only come from getInstance. The goods list is created here, so it
     * exists once the first instance does.
     */
    private PayManager() {
        goods = new ArrayList<>();
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    private static PayManager instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }


    //Order paring
    private final static String baseUrl = NameRepository.apiUrlV1;

    /**
     * Fires an asynchronous GET and returns at once. The result arrives on an OkHttp worker
     * thread, not the caller's thread, so listeners that touch views must switch threads
     * themselves.
     */
    public void loadGoods() {


        String url = baseUrl + "/goods/list";

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(tag, "onFailure: ");
                if (listener != null) {
                    listener.onGoodsLoadFailed();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {


                Gson gson = new Gson();

                List<SkuObject> data;
                // The body is read as text once. Parsing problems below turn into
                // onGoodsLoadFailed rather than an exception.
                String responseData = response.body().string();
                try {
                    Type listType = new TypeToken<List<SkuObject>>() {
                    }.getType();


                    // Expects the body to be a JSON array of SkuObject. A JSON object or malformed
                    // text throws and is reported as a load failure.
                    data = gson.fromJson(responseData, listType);

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGoodsLoadFailed();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGoodsLoadFailed();
                    }
                    return;
                }

                // Clear then addAll so the shared list always holds just the latest response, with
                // nothing left from earlier loads.
                goods.clear();
                goods.addAll(data);


                if (listener != null) {
                    listener.onGoodsLoaded(goods);
                }
            }
        });
    }

    /**
     * Get alipay order string from in-app server and send it back through a {@link PayListener}.
     */
    public void createAlipayOrder(Context context,
                                  int payType,
                                  UserInfo user,
                                  int goodsId,
                                  String channelName) {

        // Query values are appended as they are, without URL encoding. The Wechat variant builds
        // the same URL, and only payType tells the server which kind of order to create.
        String url = baseUrl + "/order/create?pay_type=" + payType + "&uid=" + user.getUid() + "&goods_id=" + goodsId + "&channel_id=" + channelName + "&_time=" + AppUtils.getTime() + "&mobile=" + AppUtils.getMobile(context);
        URL mUrl = null;
        try {
            mUrl = new URL(url);

        } catch (Exception e) {
            System.out.println("e=" + e);
        }


        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mUrl).get().build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(tag, "onFailure: ");
                if (listener != null) {
                    listener.onAlipayOrderFailed();

                }

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {


                Gson gson = new Gson();
                ResponseOfCreateOrder data = null;

                String responseData = response.body().string();
                try {


                    data = gson.fromJson(responseData, ResponseOfCreateOrder.class);


                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onAlipayOrderFailed();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onAlipayOrderFailed();
                    }
                    return;
                }
                // A server reply with state false is reported as onAlipayOrderCreated with an
                // empty string, not as onAlipayOrderFailed. Listeners must treat "" as a failed
                // order.
                if (data != null) {
                    if (listener != null) {
                        if (data.state) {
                            ResponseOfOrderString orderStringData = data.data;
                            listener.onAlipayOrderCreated(orderStringData.orderString);
                        } else {
                            // Empty order string means the server declined to create the order.
                            listener.onAlipayOrderCreated("");
                        }

                    }

                } else {
                    listener.onAlipayOrderCreated("");
                }
            }
        });
    }


    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The outcome
     * goes back through the caller's Handler, which runs on that handler's looper thread.
     */
    public void payAlipay(final Activity activity, final Handler handler, final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                Log.e(tag, "payAliPayV2 payRunnable ================");
                PayTask alipay = new PayTask(activity);
                // The result map from the Alipay SDK is posted as is. Interpreting its status
                // fields is up to the handler.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                // The handler must check what == 16 to recognise this message, and msg.obj is the
                // Map<String, String> from payV2.
                Message msg = new Message();
                msg.what = 16;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public void createWechatOrder(Context context,
                                  int payType,
                                  UserInfo user,
                                  int goodsId,
                                  String channelName) {

        // Same order endpoint as createAlipayOrder, but the reply here is read as loose JSON
        // rather than a typed response class.
        String url = baseUrl + "/order/create?pay_type=" + payType + "&uid=" + user.getUid() + "&goods_id=" + goodsId + "&channel_id=" + channelName + "&_time=" + AppUtils.getTime() + "&mobile=" + AppUtils.getMobile(context);
        URL mUrl = null;
        try {
            mUrl = new URL(url);

        } catch (Exception e) {
            System.out.println("e=" + e);
        }


        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(mUrl).get().build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e(tag, "onFailure: ");
                if (listener != null) {
                    listener.onWechatOrderFailed();
                }

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                final String result = response.body().string();
                Gson gson = new Gson();

                if (result != null) {
                    // With a raw Map, Gson gives JSON booleans as Boolean and nested objects as
                    // maps, which the casts below rely on. The reply must contain a boolean
                    // "state", or the cast to boolean fails.
                    Map<String, Object> json = gson.fromJson(result, Map.class);

                    // On success, the lowercase keys in data are copied into the camel-case PayReq
                    // fields the WeChat SDK expects. For example, prepayid goes to prepayId and
                    // package goes to packageValue.
                    if ((boolean) json.get("state")) {
                        PayReq request = new PayReq();
                        request.appId = "YOUR_WECHAT_APP_ID";
                        // The nested data object is read as strings, so the server must send every
                        // signing field as a JSON string.
                        Map<String, String> data = (Map) json.get("data");
                        request.partnerId = data.get("partnerid");
                        Log.e(tag, "--->  req.partnerId:" + request.partnerId);
                        request.prepayId = data.get("prepayid");
                        request.packageValue = data.get("package");
                        request.nonceStr = data.get("noncestr");
                        request.timeStamp = data.get("timestamp");
                        request.sign = data.get("sign");

                        if (listener != null) {
                            listener.onWechatOrderReady(request);
                        }
                    } else {
                        if (listener != null) {
                            listener.onWechatOrderFailed();
                        }
                    }
                } else {
                    Log.e("error-->", "REQUEST FAIL");
                    if (listener != null) {
                        listener.onWechatOrderFailed();
                    }
                }

            }
        });


    }

    /**
     * The WeChat API is created and registered only on the first call, and later calls reuse the
     * static handle.
     */
    public void sendWechatPay(Context context, PayReq request) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, appId, false);
            wxApi.registerApp(appId);

        }

        //支付
        PayReq req = new PayReq();
        // Only the signed order fields are copied from the given request, and the appId is always
        // this class's own. Whatever appId the caller's PayReq carries is ignored.
        req.appId = appId;
        req.partnerId = request.partnerId;
        req.prepayId = request.prepayId;
        req.nonceStr = request.nonceStr;
        req.timeStamp = request.timeStamp;
        req.packageValue = request.packageValue;
        req.sign = request.sign;
        wxApi.sendReq(req);

    }


    /**
     * Shares its lazy setup with sendWechatPay, so whichever runs first creates and registers the
     * handle. The Context of that first call is the one used.
     */
    public IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, appId, false);
            wxApi.registerApp(appId);

        }
        return wxApi;
    }

    /**
     * Callbacks from the network methods arrive on OkHttp worker threads. onAlipayOrderCreated
     * also covers server-side rejection by passing an empty string.
     */
    public interface PayListener {
        void onGoodsLoaded(List<SkuObject> goods);

        void onGoodsLoadFailed();

        void onAlipayOrderCreated(String alipayOrder);

        void onWechatOrderReady(PayReq request);

        void onAlipayOrderFailed();

        void onWechatOrderFailed();
    }

}
