/*
 * Receives Mi Push callbacks and keeps the latest values in instance fields: message content plus
 * its topic, alias or user account from the three message callbacks, and registration ids,
 * aliases, topics and accept times from successful command results. The registration result is the
 * only callback that acts beyond this object, by calling AppUtils.saveRegId. The static
 * updateMiPushTopic moves the device between the male and female topics.
 */
package com.mellenia.jindianname;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

//此为后台推送时的参数收集类
public class SMMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "SMMessageReceiver";

    private long mResultCode = -1;
    /**
     * Later callbacks overwrite these fields, so each one holds only the latest value seen by this
     * receiver instance.
     */
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private String mReason;
    private String mCommand;

    /**
     * Topic names used by updateMiPushTopic; subscribing to one always goes with unsubscribing
     * from the other.
     */
    private static final String TOPIC_SEX_MALE = "male";
    private static final String TOPIC_SEX_FEMALE = "female";

    // 透传消息处理
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Only the first non-empty value among topic, alias and user account is stored. For
        // example, a message with both a topic and an alias sets mTopic and leaves mAlias as it
        // was.
        mMessage = message.getContent();
        if(!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if(!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if(!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    // 点击消息后被触发处理
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Same precedence as pass-through messages: topic first, then alias, then user account.
        mMessage = message.getContent();
        if(!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if(!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if(!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    // 消息到达处理
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrival uses the same content and topic, alias, account precedence as the other two
        // message callbacks.
        mMessage = message.getContent();
        if(!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if(!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if(!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    // 命令处理请求结果
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage command) {
        // args may be null or shorter than two, and the missing arguments become null. Fields
        // change only when getResultCode() is 0.
        String cmd = command.getCommand();
        List<String> args = command.getCommandArguments();
        String cmdArg1 = (args != null && args.size() > 0) ? args.get(0) : null;
        String cmdArg2 = (args != null && args.size() > 1) ? args.get(1) : null;
        // Each comparison calls equals on the literal, so a null command matches no branch and
        // changes nothing.
        if ("register".equals(cmd)) {
            if (command.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(cmd)) {
            if (command.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if("unset-alias".equals(cmd)) {
            if(command.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if("subscribe-topic".equals(cmd)){
            if(command.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if("unsubscibe-topic".equals(cmd)) {
            if(command.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if("accept-time".equals(cmd)) {
            if(command.getResultCode() == 0) {
                // accept-time is the only command that uses two arguments: for arguments [a, b],
                // mStartTime becomes a and mEndTime becomes b.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    // 注册请求结果
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage command) {
        // Only a "register" result with getResultCode() 0 records the id and calls AppUtils.saveRegId. Any
        // other result leaves the stored state unchanged.
        String cmd = command.getCommand();
        List<String> args = command.getCommandArguments();
        String cmdArg1 = (args != null && args.size() > 0) ? args.get(0) : null;
        String cmdArg2 = (args != null && args.size() > 1) ? args.get(1) : null;
        if ("register".equals(cmd)) {
            if (command.getResultCode() == 0) {
                mRegId = cmdArg1;
                // saveRegId receives only the context, not cmdArg1.
                AppUtils.saveRegId(context);
            }
        }
    }

    /**
     * Nothing happens unless push is enabled. sex 1 passes the female topic to unsubscribe and the male
     * topic to subscribe, 2 does the reverse, and any other value does nothing. The application context is
     * used so no activity is held.
     */
    public static void updateMiPushTopic(Context context, int sex) {
        if (AppUtils.isPushEnabled(context)) {
            if (sex == 1) {
                MiPushClient.unsubscribe(context.getApplicationContext(), TOPIC_SEX_FEMALE, null);
                MiPushClient.subscribe(context.getApplicationContext(), TOPIC_SEX_MALE, null);
            } else if (sex == 2) {
                MiPushClient.unsubscribe(context.getApplicationContext(), TOPIC_SEX_MALE, null);
                MiPushClient.subscribe(context.getApplicationContext(), TOPIC_SEX_FEMALE, null);
            }
        }
    }
}
