/*
 * Turns template JSON into a CastItem. It checks the required keys, maps animationType to a
 * CastStyle constant, reads the optional name and background image URL, and converts three
 * CSS-style colour strings into Android colour ints. Problems with a required key or the style
 * raise InvalidMetadataException, and malformed JSON raises JSONException.
 */
package uk.co.solrarel.firetv.template;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.solrarel.firetv.cast.CastItem;
import uk.co.solrarel.firetv.cast.CastStyle;

public class TemplateParser extends JsonHelper {
    // Keys
    private String animationTypeKey = "animationType";
    private String nameKey = "name";
    private String backgroundKey = "background";
    private String imageUrlKey = "imageUrl";
    private String colorsKey = "colors";
    private String primaryKey = "primary";
    private String secondaryKey = "secondary";
    private String tertiaryKey = "tertiary";

    /***
     *
     * @param json The template JSON string
     * @return A parsed CastItem, or null for a null string
     * @throws JSONException
     * @throws InvalidMetadataException
     */
    public CastItem parse(String json) throws JSONException, InvalidMetadataException {
        if (json == null) {
            return null;
        }

        // A string that is not a JSON object throws JSONException from the constructor.
        return parse(new JSONObject(json));
    }

    /**
     * Validates before reading: animationType must be non-empty and a known style, and background
     * and colors must be present, or InvalidMetadataException is thrown. A missing name or
     * imageUrl is passed on as null.
     */
    public CastItem parse(JSONObject object) throws JSONException, InvalidMetadataException {
        if (object == null) {
            return null;
        }

        final String animationTypeValue = getStringOrNull(object, animationTypeKey);
        if (animationTypeValue == null || animationTypeValue.isEmpty()) {
            throwMissingKey(animationTypeKey);
        }

        if (!object.has(backgroundKey)) {
            throwMissingKey(backgroundKey);
        }

        if (!object.has(colorsKey)) {
            throwMissingKey(colorsKey);
        }

        // has only proves that the key exists; a value that is not an object still throws
        // JSONException here.
        JSONObject background = object.getJSONObject(backgroundKey);
        JSONObject colors = object.getJSONObject(colorsKey);

        // Read animation type; an unknown one is invalid metadata too
        final CastStyle animationType;
        try {
            // Upper-casing lets any letter case in the JSON match an enum constant name, because
            // valueOf is case-sensitive.
            animationType = CastStyle.valueOf(animationTypeValue.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new InvalidMetadataException(String.format("Unknown %s %s in template JSON.", animationTypeKey, animationTypeValue));
        }
        final String name = getStringOrNull(object, nameKey);
        final String imageUrl = getStringOrNull(background, imageUrlKey);

        final CastItem.Rgb rgb = new CastItem.Rgb(
                parseColor(getStringOrNull(colors, primaryKey)),
                parseColor(getStringOrNull(colors, secondaryKey)),
                parseColor(getStringOrNull(colors, tertiaryKey)));

        return new CastItem(
                animationType,
                name,
                imageUrl,
                rgb);
    }

    /**
     * Accepts only rgba(r, g, b, a) and rgb(r, g, b); null, empty, hex or any other form, or too
     * few parts, gives white. For "rgba(255, 0, 0, 0.5)" the parts are 255, 0, 0 and 0.5, so alpha
     * is (int)(0.5 * 255) = 127 and the result is argb(127, 255, 0, 0). Channel values that are
     * not numbers throw NumberFormatException out of parse.
     */
    private int parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.WHITE;
        }

        // Check for rgba and split
        if (color.contains("rgba")) {
            String[] parts = color
                    .replace("rgba(", "")
                    .replace(")", "")
                    .split(",");

            if (parts.length < 4) {
                return Color.WHITE;
            }

            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());

            double a = Double.parseDouble(parts[3].trim());

            return Color.argb((int) (a * 255), r, g, b);
        }

        // Checked after rgba because every rgba string also contains rgb.
        if (color.contains("rgb")) {
            String[] parts = color
                    .replace("rgb(", "")
                    .replace(")", "")
                    .split(",");

            if (parts.length < 3) {
                return Color.WHITE;
            }

            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());

            return Color.rgb(r, g, b);
        }

        return Color.WHITE;
    }

    /**
     * Always throws, so callers never continue past a missing key.
     */
    private void throwMissingKey(String key) throws InvalidMetadataException {
        throw new InvalidMetadataException(String.format("Key %s not found for template JSON.", key));
    }
}
