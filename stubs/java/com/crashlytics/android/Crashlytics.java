// Stand-in for Crashlytics (not served by any registry), the crash-report kit: keeps and logs the
// user identifier it is given; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i("Crashlytics", "User identifier: " + userIdentifier);
    }
}
