// Stand-in for Fabric (not served by any registry), the crash-report service's starter: keeps and
// logs the kits it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Every call replaces the singleton here; Fabric itself keeps the first one.
        singleton = new Fabric(kits);
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            names.append(names.length() == 0 ? "" : ", ").append(kit.getClass().getSimpleName());
        }
        Log.i("Fabric", "Started for " + context.getPackageName() + " with kits: " + names);
        return singleton;
    }
}
