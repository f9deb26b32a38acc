/*
 * Registers the device with Amazon Device Messaging when its library is present, and keeps the
 * push token in the app's private shared preferences. saveToken and clearToken use the same file
 * and key, so clearToken removes the value saveToken wrote.
 */
package uk.co.solrarel.firetv.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.messaging.ADM;

import uk.co.solrarel.firetv.R;

public class PushRegistrar {

    public static boolean register(Context context) {
        if (!isAdmAvailable()) {
            return false;
        }
        ADM adm = new ADM(context);
        String registrationId = adm.getRegistrationId();
        Log.i("AmazonPushManager", "Registration ID: " + registrationId);
        // A null ID means the device isn't registered yet. startRegister only begins registration,
        // and true is returned without waiting for it to finish.
        if (registrationId == null) {
            adm.startRegister();
        }
        return true;
    }

    public static void saveToken(Context context, String token) {
        String key = context.getString(R.string.preference_push_device_token);
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        // apply writes asynchronously, so the call returns before the value reaches disk.
        prefs.edit().putString(key, token).apply();
    }

    public static void clearToken(Context context) {
        String key = context.getString(R.string.preference_push_device_token);
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        prefs.edit().remove(key).apply();
    }

    public static boolean isAdmAvailable() {
        try {
            // Probing by name lets the app run on devices without the ADM library instead of
            // failing when ADM is first used.
            Class.forName("com.amazon.device.messaging.ADM");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
