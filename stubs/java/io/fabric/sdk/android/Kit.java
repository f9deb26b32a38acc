// Stand-in for Fabric's Kit (not served by any registry): the base of the services Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
