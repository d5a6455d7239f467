/*
 * Base for KISS data models, recording whether a serial payload has ever been applied.
 */
package com.fennetec.pidflight.firmware.kiss.models;

import com.fennetec.pidflight.serial.KissSerialData;

public abstract class KissModel
{
    private boolean kissInitialised;

    public boolean isKissInitialised()
    {
        return kissInitialised;
    }

    /**
     * Subclasses call this through super so that the initialised flag is set before they parse the
     * payload.
     */
    public void setKissData(KissSerialData serialData)
    {
        kissInitialised = true;
    }
}
