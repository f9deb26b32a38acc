package uk.co.solrarel.firetv.tasks;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

import uk.co.solrarel.firetv.remote.ApiClient;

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
        HashMap<String, String> formData = new HashMap<>();
        formData.put("token", "");

        try {
            ApiClient.postForm("screens/" + screenId + "/push_token", apiKey, formData);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
