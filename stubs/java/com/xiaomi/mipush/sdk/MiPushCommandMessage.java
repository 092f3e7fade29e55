// Stand-in for Xiaomi push's MiPushCommandMessage (a command result); not the real library.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final List<String> args;
    private final long resultCode;

    public MiPushCommandMessage(String command, List<String> args, long resultCode) {
        this.command = command;
        this.args = args;
        this.resultCode = resultCode;
    }

    /** Command, e.g. "register". */
    public String getCommand() {
        return command;
    }

    /** Command arguments; for "register" the reg id. */
    public List<String> getCommandArguments() {
        return args;
    }

    /** Result code, 0 = success. */
    public long getResultCode() {
        return resultCode;
    }
}
