/*
 * Wraps a string-to-string map of asset properties and picks the largest available image URL from
 * it.
 */
package uk.co.solrarel.firetv.content;

import java.io.Serializable;
import java.util.HashMap;

public class AssetMetadata implements Serializable {
    private final HashMap<String, String> values;

    /**
     * A null map is replaced with an empty one, so getValue never hits a null map.
     */
    public AssetMetadata(HashMap<String, String> values) {
        if (values != null) {
            // The caller's map is kept, not copied, so later changes to it show through getValue.
            this.values = values;
        } else {
            this.values = new HashMap<>();
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    /**
     * Tries the large, then medium, then small image key and returns the first value that is
     * neither null nor empty. For example, an empty large URL and a set medium one give the medium
     * one, and if none qualifies the result is null.
     */
    public String getBestImageUrl() {
        String url;

        url = getValue("large_image_url");
        if (isPresent(url)) return url;

        url = getValue("med_image_url");
        if (isPresent(url)) return url;

        url = getValue("small_image_url");
        if (isPresent(url)) return url;

        return null;
    }

    private boolean isPresent(String url) {
        return url != null && !url.isEmpty();
    }
}
