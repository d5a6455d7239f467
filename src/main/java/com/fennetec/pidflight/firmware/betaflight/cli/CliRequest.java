/*
 * Holds one CLI operation: an action, a command string and a value string. All three are set in
 * the constructor, and no setter changes them afterwards.
 */
package com.fennetec.pidflight.firmware.betaflight.cli;

public class CliRequest {
    private CliRequestAction action;
    private String command;
    private String value;

    public CliRequest(CliRequestAction action, String command, String value) {
        this.action = action;
        this.command = command;
        this.value = value;
    }

    public CliRequestAction getAction() {
        return action;
    }

    public String getCommand() {
        return command;
    }

    public String getValue() {
        return value;
    }
}
