/*
 * Gives the JSON parsers a shared string read that tells missing values apart from present ones,
 * and a checked exception for JSON that lacks a required key.
 */
package uk.co.solrarel.firetv.template;

import org.json.JSONObject;

/**
 * Base of the JSON parsers.
 */
public class JsonHelper {

    /**
     * Returns null when the key is absent or holds JSON null; otherwise the value as text.
     */
    protected String getStringOrNull(JSONObject object, String key) {
        // A null object counts as absent too, so a caller can pass an optional nested object
        // straight in. The org.json isNull check is true both for a missing key and for an
        // explicit JSON null.
        if (object == null || object.isNull(key)) {
            return null;
        }

        // optString turns a non-string value into its text, so a number 17 comes back as "17".
        return object.optString(key);
    }

    /**
     * Thrown when JSON lacks a key the parser needs.
     */
    public static class InvalidMetadataException extends Exception {
        public InvalidMetadataException(String message) {
            super(message);
        }
    }
}
