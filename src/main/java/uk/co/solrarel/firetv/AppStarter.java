/*
 * Routes three broadcasts to activity launches. At boot, a pin stored in the default preferences
 * relaunches MainActivity with that pin, ten seconds later on devices whose manufacturer is "TPV"
 * and at once elsewhere. The custom start action launches MainActivity with its SCREEN_PIN extra,
 * but only when the pin has exactly pinLength characters. Screen-on brings ScreenActivity to the
 * front. MainActivity also registers an instance of this receiver for screen-on while it is alive,
 * so that path works without a manifest entry.
 */
package uk.co.solrarel.firetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import uk.co.solrarel.firetv.activities.MainActivity;
import uk.co.solrarel.firetv.activities.ScreenActivity;

public class AppStarter extends BroadcastReceiver {

    /**
     * A pin of exactly this length is required: "12345" starts MainActivity, while "1234" or
     * "123456" is ignored.
     */
    int pinLength = 5;
    final String tpvManufacturer = "TPV";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action == null) return;

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs != null) {
                    // The empty default means no pin was stored, and nothing is launched at boot.
                    String lastPin = prefs.getString("PREFERENCE_LAST_PIN", "");
                    if (!lastPin.isEmpty()) {
                        // Build.MANUFACTURER must match "TPV" exactly, case included, for the
                        // launch to be delayed.
                        if (Build.MANUFACTURER.equals(tpvManufacturer)) {
                            scheduleMainActivity(context, lastPin);
                        } else {
                            startMainActivityWithPin(context, lastPin);
                        }
                    }
                }
                break;
            case "uk.co.solrarel.firetv.ACTION_START_WITH_CODE":
                String screenPin = intent.getStringExtra("SCREEN_PIN");
                if(screenPin != null && screenPin.length() == pinLength)
                    startMainActivityWithPin(context, screenPin);
                break;
            case Intent.ACTION_SCREEN_ON:
                startScreenActivity(context);
                break;
        }
    }

    private void scheduleMainActivity(final Context context, final String pin) {

        final long DELAY_MILLIS = 10000;
        // The no-argument Handler binds to the Looper of the thread running onReceive, so the
        // delayed launch runs on that thread after 10000 ms.
        Handler handler = new Handler();
        handler.postDelayed(
                () -> launchMainActivity(context, pin),
                DELAY_MILLIS);
    }

    private void launchMainActivity(Context context, String pin) {
        startMainActivityWithPin(context, pin);
    }

    private void startMainActivityWithPin(Context context, String pin) {
        Intent i = new Intent(context, MainActivity.class);
        // NEW_TASK lets a context that may not be an activity start one; TASK_ON_HOME puts the
        // home task behind the new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        i.putExtra("BUNDLE_KEY_PIN_CODE", pin);
        context.startActivity(i);
    }

    private void startScreenActivity(Context context) {
        Intent i = new Intent(context, ScreenActivity.class);
        // REORDER_TO_FRONT brings an existing ScreenActivity to the top instead of stacking
        // another one. If none exists, the new instance gets no Display extra and its onCreate
        // returns early.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }
}
