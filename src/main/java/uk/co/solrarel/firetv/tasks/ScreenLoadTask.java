/*
 * Refreshes a screen's configuration on a background thread, using the activity as the
 * repository's context, and passes the result to a ScreenUpdateListener on the main thread. The
 * activity is held weakly, so a finished activity makes the task return null without fetching.
 */
package uk.co.solrarel.firetv.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import uk.co.solrarel.firetv.activities.ScreenActivity;
import uk.co.solrarel.firetv.content.Display;
import uk.co.solrarel.firetv.listeners.ScreenUpdateListener;
import uk.co.solrarel.firetv.remote.ScreenRepository;

/**
 * Fetches the screen's configuration again and hands a changed display to the listener; null
 * means unchanged or failed.
 */
public class ScreenLoadTask extends AsyncTask<Display, Void, Display> {

    /**
     * Weak, so a pending refresh does not keep a closed activity alive.
     */
    private WeakReference<ScreenActivity> activityRef;
    private ScreenUpdateListener listener;

    public ScreenLoadTask(WeakReference<ScreenActivity> activityRef, ScreenUpdateListener listener) {
        this.activityRef = activityRef;
        this.listener = listener;
    }

    @Override
    protected Display doInBackground(Display... displays) {
        ScreenActivity activity = activityRef.get();
        // Every early exit yields null, which the listener cannot tell apart from an unchanged
        // configuration.
        if (activity == null || displays == null || displays.length == 0 || displays[0] == null) {
            return null;
        }

        return new ScreenRepository(activity).refreshConfiguration(displays[0]);
    }

    @Override
    protected void onPostExecute(Display display) {
        if (listener != null) {
            // Runs on the main thread and is called with null too, so the listener must handle it.
            listener.updateScreen(display);
        }
    }
}
