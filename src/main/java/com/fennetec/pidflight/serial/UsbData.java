/*
 * Empty base type with no members; SerialData extends it.
 */
package com.fennetec.pidflight.serial;

public abstract class UsbData
{
}
