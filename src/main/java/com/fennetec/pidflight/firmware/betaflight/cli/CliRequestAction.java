/*
 * The three operations a CliRequest can carry: dump, get and set.
 */
package com.fennetec.pidflight.firmware.betaflight.cli;

public enum CliRequestAction {
    DUMP,
    GET,
    SET
}
