// Stand-in for Amazon Device Messaging's ADM (not served by any registry), the Fire TV push
// service's client: keeps the device's registration id in shared preferences, and startRegister
// makes a new id and delivers it to the app the way the push service does, as a REGISTRATION
// broadcast to the app's package.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM {

    /** A push message; its extras are the message data. */
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    /** A registration change, told by one of the extras below. */
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    static final String PREFERENCES_NAME = "com.amazon.device.messaging";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /**
     * @return the stored registration id, null when the device has not registered
     */
    public String getRegistrationId() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        // The id is a random UUID made on the device with no call to any service, unlike Amazon's
        // ADM, whose id comes back from its messaging servers.
        String registrationId = UUID.randomUUID().toString();
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(EXTRA_REGISTRATION_ID, registrationId).apply();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }
}
