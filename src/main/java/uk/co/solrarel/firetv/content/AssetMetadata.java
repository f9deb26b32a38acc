package uk.co.solrarel.firetv.content;

import java.io.Serializable;
import java.util.HashMap;

public class AssetMetadata implements Serializable {
    private final HashMap<String, String> urls;

    /**
     * A null map is replaced with an empty one, so getUrl never hits a null map.
     */
    public AssetMetadata(HashMap<String, String> urls) {
        if (urls != null) {
            this.urls = urls;
        } else {
            this.urls = new HashMap<>();
        }
    }

    public String getUrl(String key) {
        return urls.get(key);
    }

    /**
     * Tries the large, then medium, then small image URL. An empty string counts as absent.
     * Returns null when none is usable.
     */
    public String getBestImageUrl() {
        String url;

        url = getUrl("large_image_url");
        if (isPresent(url)) return url;

        url = getUrl("med_image_url");
        if (isPresent(url)) return url;

        url = getUrl("small_image_url");
        if (isPresent(url)) return url;

        return null;
    }

    private boolean isPresent(String url) {
        return url != null && !url.isEmpty();
    }
}
