/*
 * Reads a channel's published-content JSON into a list of AssetMetadata, one per post, each
 * holding a map of the known post fields. Only the names in FIELDS are copied; any other keys in a
 * post are ignored.
 */
package uk.co.solrarel.firetv.template;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.solrarel.firetv.content.AssetMetadata;

/**
 * Parses a cast design channel's published content, {"posts":[...]}.
 */
public class FeedParser {

    /**
     * The only post keys copied; a key missing or null in a post is absent from that post's map,
     * not stored as null.
     */
    private static final String[] FIELDS = {
            "name", "username", "message", "source", "avatar_url", "video_url",
            "large_image_url", "med_image_url", "small_image_url"
    };

    /**
     * Returns null for a null string. Each post's present, non-null string fields go into its
     * map; a missing "posts" array gives an empty list.
     */
    public static ArrayList<AssetMetadata> parse(String json) throws JSONException {
        // A null string gives null, while valid JSON without posts gives an empty list, so callers
        // can tell them apart.
        if (json == null) {
            return null;
        }

        ArrayList<AssetMetadata> posts = new ArrayList<>();
        // A malformed string throws JSONException from the JSONObject constructor.
        JSONArray array = new JSONObject(json).optJSONArray("posts");
        if (array == null) {
            return posts;
        }

        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if a posts element is not an object, and that aborts the whole
            // parse.
            JSONObject post = array.getJSONObject(i);
            HashMap<String, String> values = new HashMap<>();

            for (String field : FIELDS) {
                // isNull covers both a missing key and an explicit JSON null.
                if (!post.isNull(field)) {
                    values.put(field, post.getString(field));
                }
            }

            // Posts with none of the fields still produce an entry, with an empty map.
            posts.add(new AssetMetadata(values));
        }

        return posts;
    }
}
