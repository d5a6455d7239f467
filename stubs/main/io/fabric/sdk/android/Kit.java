// A small stand-in for Fabric's Kit: the base type that Fabric.with takes. Crash reporting is a
// service that is not rebuilt here, so a kit does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
