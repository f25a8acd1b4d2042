// Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric service is retired): a kit that
// Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
