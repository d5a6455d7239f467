package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.serial.MspSerialData;

public abstract class MspModel
{
    private boolean mspInitialised;

    /**
     * Method to check if model is MSP initialised for safe caching
     *
     * @return true if initialised else false
     */
    public boolean isMspInitialised()
    {
        return mspInitialised;
    }

    public void setMspInitialised(boolean mspInitialised)
    {
        this.mspInitialised = mspInitialised;
    }

    /**
     * Method to populate model from MspSerialData and reset stream buffer
     */
    public void setMspData(MspSerialData mspData)
    {
        // The reset and the flag both happen before a subclass reads its fields. The flag is
        // therefore already true even if a later read fails.
        mspData.reset();
        mspInitialised = true;
    }
}
