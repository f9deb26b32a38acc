/*
 * Reads the last saved access code off the main thread and, if one exists, sends an in-app
 * broadcast carrying it. The broadcast restarts the screen with that code.
 */
package uk.co.solrarel.firetv.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * Brings the player back after an app update with the last screen code, as a boot does: the
 * start-with-code broadcast makes AppStarter start MainActivity with it.
 */
public class AppUpdateTask extends AsyncTask<Void, Void, String> {

    private Context context;

    public AppUpdateTask(Context context) {
        // The application context is kept so the task never holds an activity that may be
        // destroyed before it finishes.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The empty default makes a missing preference take the same early exit as a blank one in
        // onPostExecute.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PREFERENCE_LAST_PIN", "");
    }

    @Override
    protected void onPostExecute(String lastPin) {
        // No stored code means no screen was ever started, so nothing is brought back.
        if (lastPin == null || lastPin.isEmpty()) {
            return;
        }

        Intent intent = new Intent("uk.co.solrarel.firetv.ACTION_START_WITH_CODE");
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("SCREEN_PIN", lastPin);
        context.sendBroadcast(intent);
    }
}
