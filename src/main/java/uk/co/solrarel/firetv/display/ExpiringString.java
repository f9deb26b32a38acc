/*
 * Holds an immutable string together with the time it expires, and callers read the string through
 * getValue.
 */
package uk.co.solrarel.firetv.display;

import org.joda.time.DateTime;

public class ExpiringString {

    private final String value;
    private final DateTime expiresAt;

    public ExpiringString(String value, DateTime expiresAt) {
        this.value = value;
        this.expiresAt = expiresAt;
    }

    public String getValue() {
        return this.value;
    }
}
