/*
 * Holds one named access token with its kind and expiry, filled in from a JSON object by load.
 * load accepts a new token only when it is non-empty and not yet expired. isExpired then tells
 * callers whether the held token can still be used, and a token that was never loaded counts as
 * expired.
 */
package uk.co.solrarel.firetv.auth;

import java.io.Serializable;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken implements Serializable {

    private int id;
    private String kind;
    private String name;
    private String token;
    private DateTime expiresAt;

    /**
     * The token and expiry start null, so a new instance reports expired until load succeeds.
     */
    public AuthToken(int id, String name, String kind) {
        this.id = id;
        this.name = name;
        this.kind = kind;
    }

    public int getId() {
        return this.id;
    }

    public String getKind() {
        return this.kind;
    }

    public String getToken() {
        return this.token;
    }

    public void load(JSONObject data) throws JSONException {
        if (data == null) return;

        // A missing "token" key makes getString throw JSONException out of load, leaving the
        // fields unchanged.
        String token = data.getString("token");
        DateTime expiresAt = parseDate(data, "expires_at");

        // A rejected payload, such as an empty token or an expiry already past, leaves the
        // previous token and expiry in place rather than clearing them.
        if (token != null && !token.isEmpty() && expiresAt != null && expiresAt.isAfterNow()) {
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    public boolean isExpired() {
        if (expiresAt == null) return true;

        DateTime now = DateTime.now(DateTimeZone.UTC);

        return now.isAfter(this.expiresAt);
    }

    /**
     * Expects millisecond precision and a colon offset, e.g. 2030-01-01T12:00:00.000+01:00, read
     * in the ISO chronology in UTC. optString yields an empty string for a missing field, which
     * gives null, so load keeps the previous values.
     */
    private DateTime parseDate(JSONObject json, String fieldName) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ")
                .withLocale(Locale.ROOT)
                .withChronology(ISOChronology.getInstanceUTC());

        String dateStr = json.optString(fieldName);
        if (dateStr.isEmpty()) return null;

        // A string that doesn't match the pattern makes parseDateTime throw
        // IllegalArgumentException out of load.
        return formatter.parseDateTime(dateStr);
    }
}
