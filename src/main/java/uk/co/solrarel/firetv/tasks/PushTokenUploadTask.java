/*
 * Clears the screen's push token on the API from a background thread by reusing
 * DeviceTokenRegisterTask.postToken.
 */
package uk.co.solrarel.firetv.tasks;

import android.os.AsyncTask;

/**
 * Tells the API that the screen has no push token any more, after the push service unregistered
 * the device. An empty token clears it.
 */
public class PushTokenUploadTask extends AsyncTask<Void, Void, Void> {

    private String apiKey;
    private String screenId;

    public PushTokenUploadTask(String apiKey, String screenId) {
        this.apiKey = apiKey;
        this.screenId = screenId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The empty string is the clearing value, and the helper's null guard does not apply here.
        DeviceTokenRegisterTask.postToken(apiKey, screenId, "");
        return null;
    }
}
