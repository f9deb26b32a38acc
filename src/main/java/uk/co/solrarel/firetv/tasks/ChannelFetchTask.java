/*
 * For each channel title passed to execute, calls the API for that channel's published content and
 * writes the JSON into the cache file named after the title. Titles are handled one after another
 * on one background thread. A failure on one title is logged and the loop moves on to the next.
 */
package uk.co.solrarel.firetv.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.solrarel.firetv.remote.ApiClient;
import uk.co.solrarel.firetv.template.FileCache;

/**
 * Fetches the published content of cast design channels and caches it under each channel's
 * title, where ScreenActivity reads it for CAST_DESIGN entries.
 */
public class ChannelFetchTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private String apiKey;

    public ChannelFetchTask(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    @Override
    protected Void doInBackground(String... designTitles) {
        for (String title : designTitles) {
            // Null titles are skipped, not treated as an error.
            if (title == null) continue;

            try {
                // The title is URL-encoded only for the path. For example, "Lobby Feed" becomes
                // "channels/Lobby+Feed/published_content".
                String endpoint = "channels/" + URLEncoder.encode(title, "UTF-8") + "/published_content";
                JSONObject json = ApiClient.fetchJson(endpoint, apiKey);
                if (json != null) {
                    // The cache key is the raw title, not the encoded one, so readers look it up
                    // by the plain title.
                    FileCache.saveToCache(new WeakReference<>(context), title,
                            json.toString().getBytes("UTF-8"));
                }
            } catch (JSONException | IOException e) {
                // Nothing is written for this title, so any earlier cached copy stays as it was.
                e.printStackTrace();
            }
        }

        return null;
    }
}
