// Stand-in for Xiaomi push's PushMessageReceiver: decodes the broadcasts MiPushClient (stand-in) sends
// and hands them to the callbacks; not the real library.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unlike the SDK, which unpacks messages from its push service, this stub reads plain
        // string extras, and an intent without a kind extra reaches no callback.
        String kind = intent.getStringExtra("kind");
        if ("command".equals(kind) || "register".equals(kind)) {
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("args"), intent.getLongExtra("code", -1));
            if ("register".equals(kind)) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (kind != null) {
            MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"),
                    intent.getStringExtra("alias"), intent.getStringExtra("account"), intent.getStringExtra("topic"));
            if ("clicked".equals(kind)) {
                onNotificationMessageClicked(context, message);
            } else if ("arrived".equals(kind)) {
                onNotificationMessageArrived(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage command) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage command) {
    }
}
