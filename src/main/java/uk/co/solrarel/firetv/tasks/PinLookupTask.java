/*
 * Resolves an access code to a Display on a background thread, then on the main thread either
 * reports failure or saves the code and opens ScreenActivity. It first authenticates online and
 * falls back to credentials cached by an earlier start, then fetches the configuration with
 * whichever it got. The code is stored in a field during the background step and read again after
 * it, and AppUpdateTask later reads the saved preference.
 */
package uk.co.solrarel.firetv.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import uk.co.solrarel.firetv.activities.ScreenActivity;
import uk.co.solrarel.firetv.content.Display;
import uk.co.solrarel.firetv.remote.ScreenRepository;

/**
 * Looks up the screen for an access code and starts ScreenActivity with its display. Failures go
 * to the listener, which is held weakly so the task never keeps a view alive.
 */
public class PinLookupTask extends AsyncTask<String, Void, Display> {

    /**
     * Called on the main thread when the code gives no display, whether the code was bad, nothing
     * was cached or the fetch failed.
     */
    public interface PinFailureListener {
        void onPinFailed();
    }

    private Context context;
    private WeakReference<PinFailureListener> listenerRef;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the value
     * is in place by the time it is read.
     */
    private String code;

    public PinLookupTask(Context context, PinFailureListener listener) {
        this.context = context;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Display doInBackground(String... codes) {
        if (codes == null || codes.length == 0 || codes[0] == null) {
            return null;
        }

        // Stays null on the early return above; onPostExecute then takes the failure path and
        // never reads it.
        code = codes[0];
        ScreenRepository repository = new ScreenRepository(context);

        // The cached credentials of an earlier start let the screen come up without network.
        ScreenRepository.ScreenCredentials credentials = repository.authenticate(code);
        if (credentials == null) {
            // Used only when online authentication gives nothing.
            credentials = repository.loadCachedCredentials(code);
        }

        if (credentials == null) {
            return null;
        }

        // A null configuration also counts as failure in onPostExecute.
        return repository.fetchConfiguration(credentials);
    }

    @Override
    protected void onPostExecute(Display display) {
        if (display == null) {
            // The listener may already have been collected, in which case the failure is silently
            // dropped.
            PinFailureListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPinFailed();
            }
            return;
        }

        // AppStarter starts the player with this code at boot.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREFERENCE_LAST_PIN", code)
                .apply();

        Intent intent = new Intent(context, ScreenActivity.class);
        // The context is the application context, so the activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole parsed display travels in the intent, so ScreenActivity does not fetch it
        // again.
        intent.putExtra("INTENT_BUNDLE_KEY_SCREEN", display);
        context.startActivity(intent);
    }
}
