// Stand-in for Fabric's Kit.
package io.fabric.sdk.android;

/**
 * A service handed to Fabric.with.
 */
public abstract class Kit {
}
