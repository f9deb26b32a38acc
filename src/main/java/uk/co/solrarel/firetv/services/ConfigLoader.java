/*
 * Restores an AuthToken from the encrypted file cache entry named by its kind. The bytes are
 * decoded as a JSON object and loaded into the same token instance. When nothing is cached or the
 * JSON is malformed, the token comes back unchanged.
 */
package uk.co.solrarel.firetv.services;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.solrarel.firetv.auth.AuthToken;
import uk.co.solrarel.firetv.template.FileCache;

public class ConfigLoader {
    public static AuthToken loadConfig(WeakReference<Context> mContext, AuthToken authToken) {
        byte[] bytes = FileCache.loadEncrypted(mContext, authToken.getKind());

        if (bytes == null) {
            return authToken;
        }

        try {
            // Decodes with the platform default charset.
            String json = new String(bytes);
            authToken.load(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return authToken;
    }
}
