/*
 * Posts a push token for one screen to the API in the background. The static helper is shared with
 * PushTokenUploadTask, which sends an empty token through the same path.
 */
package uk.co.solrarel.firetv.tasks;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

import uk.co.solrarel.firetv.remote.ApiClient;

/**
 * Sends the screen's push registration id to the API.
 */
public class DeviceTokenRegisterTask extends AsyncTask<String, Void, Void> {

    private String apiKey;
    private String screenId;

    public DeviceTokenRegisterTask(String apiKey, String screenId) {
        this.apiKey = apiKey;
        this.screenId = screenId;
    }

    @Override
    protected Void doInBackground(String... tokens) {
        // A missing or null token sends nothing, so it never clears the stored token by accident.
        if (tokens == null || tokens.length == 0 || tokens[0] == null) {
            return null;
        }

        postToken(apiKey, screenId, tokens[0]);
        return null;
    }

    /**
     * Posts the screen's push token; an empty one clears it.
     */
    static void postToken(String apiKey, String screenId, String token) {
        HashMap<String, String> formData = new HashMap<>();
        formData.put("token", token);

        try {
            // For screenId "42" the form goes to "screens/42/push_token" with one field, "token".
            // Failures are only logged, so callers cannot tell whether the post succeeded.
            ApiClient.postForm("screens/" + screenId + "/push_token", apiKey, formData);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }
}
