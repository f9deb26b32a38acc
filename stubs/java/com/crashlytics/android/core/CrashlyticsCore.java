// Stand-in for Crashlytics' core kit (not served by any registry): a kit handed to Fabric.with.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
}
