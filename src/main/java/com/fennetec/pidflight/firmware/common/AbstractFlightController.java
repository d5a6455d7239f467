/*
 * Base for flight controllers that can report whether they are initialised.
 */
package com.fennetec.pidflight.firmware.common;

public abstract class AbstractFlightController implements TuneInterface
{

    public abstract boolean isInitialised();
}
