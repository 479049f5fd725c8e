/*
 * Carries a command's name, result code, reason and arguments, fixed at construction.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stand-in for the MiPush SDK's command result.
 */
public class MiPushCommandMessage {

    private String command;
    private long resultCode;
    private String reason;
    private List<String> commandArguments;

    public MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.commandArguments = commandArguments;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
