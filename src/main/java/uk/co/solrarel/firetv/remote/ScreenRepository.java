/*
 * Turns a screen's pairing code into credentials and fetches its display configuration, keeping
 * local copies for when the network is down. authenticate exchanges the code for an id and API key
 * and stores the response encrypted, and loadCachedCredentials reads it back. fetchConfiguration
 * downloads the configuration with those credentials, caches it under the screen id and falls back
 * to that cache on failure. refreshConfiguration uses fetchConfiguration to detect changes against
 * the display in use.
 */
package uk.co.solrarel.firetv.remote;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.solrarel.firetv.content.Display;
import uk.co.solrarel.firetv.template.DisplayParser;
import uk.co.solrarel.firetv.template.FileCache;
import uk.co.solrarel.firetv.template.JsonHelper;

public class ScreenRepository {

    /**
     * Id and API key pair for one screen, and both are non-empty when built by parseCredentials.
     */
    public class ScreenCredentials {
        public final String id;
        public final String apiKey;

        ScreenCredentials(String id, String apiKey) {
            this.id = id;
            this.apiKey = apiKey;
        }
    }

    /**
     * Held weakly so the repository doesn't keep the context alive, and passed to FileCache on
     * each read and write.
     */
    private WeakReference<Context> contextRef;

    public ScreenRepository(Context context) {
        contextRef = new WeakReference<>(context);
    }

    // ----------------------------------------------------------------
    // Device Authentication
    // ----------------------------------------------------------------

    public ScreenCredentials authenticate(String code) {
        // Returns null on any network or parse failure. On success the full response is stored
        // encrypted under AUTH_<code>, which loadCachedCredentials reads back for offline start.
        String endpoint = String.format("screens/authenticate/%1s", code);
        ScreenCredentials credentials = null;

        try {
            JSONObject json = ApiClient.getJson(endpoint);
            credentials = parseCredentials(json);

            // Only a response with both id and api_key is stored, so a failed pairing doesn't
            // overwrite an earlier cached one.
            if (credentials != null) {
                String key = cacheKey(code);
                byte[] bytes = json.toString().getBytes("UTF-8");
                FileCache.saveEncrypted(contextRef, key, bytes);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        return credentials;
    }

    public ScreenCredentials loadCachedCredentials(String code) {
        String key = cacheKey(code);
        byte[] bytes = FileCache.loadEncrypted(contextRef, key);

        if (bytes == null) {
            return null;
        }

        try {
            String str = new String(bytes, "UTF-8");
            // An empty decrypted payload is treated like a missing one and gives null.
            if (!str.isEmpty()) {
                return parseCredentials(new JSONObject(str));
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    // ----------------------------------------------------------------
    // Configuration Fetch
    // ----------------------------------------------------------------

    public Display fetchConfiguration(ScreenCredentials credentials) {
        // credentials must not be null, and its id names both the endpoint and the cache entry.
        String endpoint = String.format("screens/%1s/configuration", credentials.id);
        DisplayParser parser = new DisplayParser();
        JSONObject remoteJson = null;

        try {
            remoteJson = ApiClient.getJsonWithToken(endpoint, credentials.apiKey);
            // The fresh response replaces the cached copy before parsing, so the fallback below
            // reads the last configuration fetched successfully.
            if (remoteJson != null) {
                byte[] bytes = remoteJson.toString().getBytes("UTF-8");
                FileCache.saveToCache(contextRef, credentials.id, bytes);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // Reached when the request failed or returned no JSON. An unreadable cache gives null,
        // while a missing or empty cache leaves remoteJson null for the parser.
        if (remoteJson == null) {
            String cachedText = FileCache.readString(contextRef, FileCache.StorageLocation.CACHE, credentials.id);
            if (cachedText != null && !cachedText.isEmpty()) {
                try {
                    remoteJson = new JSONObject(cachedText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        try {
            return parser.parseDisplay(credentials.apiKey, remoteJson);
        } catch (JsonHelper.InvalidMetadataException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Display refreshConfiguration(Display currentDisplay) {
        // The display's serial serves as the screen id, matching how fetchConfiguration caches by
        // credentials.id.
        ScreenCredentials credentials = new ScreenCredentials(currentDisplay.getSerial(), currentDisplay.getApiKey());
        Display remoteDisplay = fetchConfiguration(credentials);

        // Null means keep the current display: nothing could be fetched or parsed, or the result
        // has the same content, which includes a cached copy equal to it.
        if (remoteDisplay != null && !currentDisplay.sameContentAs(remoteDisplay)) {
            return remoteDisplay;
        }

        return null;
    }

    // ----------------------------------------------------------------
    // Private helpers
    // ----------------------------------------------------------------

    private ScreenCredentials parseCredentials(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        // A missing id or api_key key makes getString throw JSONException to the caller, while
        // empty values give null instead.
        String id = json.getString("id");
        String key = json.getString("api_key");

        if (id == null || id.isEmpty() || key == null || key.isEmpty()) {
            return null;
        }

        return new ScreenCredentials(id, key);
    }

    private String cacheKey(String code) {
        // For example, code ABC123 gives AUTH_ABC123.
        return "AUTH_" + code;
    }
}
