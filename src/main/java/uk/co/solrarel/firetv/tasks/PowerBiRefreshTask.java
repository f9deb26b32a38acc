/*
 * Fetches a fresh embed token for one report on a background thread and writes the JSON response,
 * encrypted, to private storage under the given kind. The report id chooses the endpoint and the
 * kind chooses the stored file, so a later load by the same kind gets the newest token. Network,
 * JSON and storage failures leave the previously stored token in place.
 */
package uk.co.solrarel.firetv.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.solrarel.firetv.remote.ApiClient;
import uk.co.solrarel.firetv.template.FileCache;

/**
 * Fetches a new embed token for a Power BI report and stores it encrypted under the report's
 * kind, where ConfigLoader.loadConfig reads it.
 */
public class PowerBiRefreshTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    private String apiKey;
    /**
     * The report's id, used only to build the endpoint path.
     */
    private int tokenId;
    /**
     * File name under which the token is stored, and the key readers use to find it.
     */
    private String kind;

    public PowerBiRefreshTask(WeakReference<Context> contextRef, String apiKey, int tokenId, String kind) {
        this.contextRef = contextRef;
        this.apiKey = apiKey;
        this.tokenId = tokenId;
        this.kind = kind;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // For tokenId 7 this is "power_bi_reports/7/embed_token".
        String endpoint = "power_bi_reports/" + tokenId + "/embed_token";

        try {
            JSONObject json = ApiClient.fetchJson(endpoint, apiKey);
            if (json != null) {
                // The boolean result is ignored, so a failed write is only visible as a missing or
                // stale token later.
                FileCache.saveEncrypted(contextRef, kind, json.toString().getBytes("UTF-8"));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
