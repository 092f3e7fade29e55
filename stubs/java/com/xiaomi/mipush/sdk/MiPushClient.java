// Stand-in for Xiaomi push's MiPushClient: no push service behind it. registerPush gives a fresh reg id
// and answers the app's receiver (com.xiaomi.mipush.RECEIVE_MESSAGE) with the register result; the
// topic calls record the subscribed topics and answer with command results. Not the real library.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    private MiPushClient() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE);
    }

    /**
     * appId and appKey are ignored here and the reg id is made locally, while the real client gets
     * it from the push service.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString("reg_id", regId).apply();
        answer(context, "register", "register", regId);
    }

    /** The current reg id, null before registration. */
    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    /** Subscribes to a topic. */
    public static void subscribe(Context context, String topic, String category) {
        setTopic(context, topic, true);
        answer(context, "command", "subscribe-topic", topic);
    }

    /** Unsubscribes from a topic. */
    public static void unsubscribe(Context context, String topic, String category) {
        setTopic(context, topic, false);
        answer(context, "command", "unsubscibe-topic", topic);
    }

    private static void setTopic(Context context, String topic, boolean on) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet("topics", new HashSet<String>()));
        if (on) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs(context).edit().putStringSet("topics", topics).apply();
    }

    private static void answer(Context context, String kind, String command, String arg) {
        ArrayList<String> args = new ArrayList<>();
        args.add(arg);
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(context.getPackageName())
                .putExtra("kind", kind)
                .putExtra("command", command)
                .putStringArrayListExtra("args", args)
                .putExtra("code", 0L);
        context.sendBroadcast(intent);
    }
}
