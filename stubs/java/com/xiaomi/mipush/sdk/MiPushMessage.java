// Stand-in for Xiaomi push's MiPushMessage (a pushed message); not the real library.
package com.xiaomi.mipush.sdk;

/**
 * The real class also has a message id, title, description and extras.
 */
public class MiPushMessage {
    private final String content;
    private final String alias;
    private final String userAccount;
    private final String topic;

    public MiPushMessage(String content, String alias, String userAccount, String topic) {
        this.content = content;
        this.alias = alias;
        this.userAccount = userAccount;
        this.topic = topic;
    }

    /** Content. */
    public String getContent() {
        return content;
    }

    /** Alias the message was sent to. */
    public String getAlias() {
        return alias;
    }

    /** User account the message was sent to. */
    public String getUserAccount() {
        return userAccount;
    }

    /** Topic the message was sent to. */
    public String getTopic() {
        return topic;
    }
}
