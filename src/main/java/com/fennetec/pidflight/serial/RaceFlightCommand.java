package com.fennetec.pidflight.serial;

/**
 * A RaceFlight One text command and, once the board has answered, the text of its reply.
 */
public class RaceFlightCommand extends UsbData {
    private String command;
    private String data;

    public RaceFlightCommand(String command) {
        this.command = command;
    }

    public RaceFlightCommand(String command, String data) {
        this.command = command;
        this.data = data;
    }

    public String getCommand() {
        return command;
    }

    /**
     * The reply text without its closing newline; null on a command that was not answered yet.
     */
    public String getData() {
        return data;
    }
}
