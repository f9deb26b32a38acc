/*
 * Describes how an overlay is shown: its type, priority and colours. The constructor fills blank
 * colours with defaults, and OverlayType.fromValue maps lowercase strings to the two types.
 */
package uk.co.solrarel.firetv.display;

import java.io.Serializable;

public class Overlay implements Serializable {

    public enum OverlayType {
        TICKER,
        FULLSCREEN;

        public static OverlayType fromValue(String str) {
            // Switching on a null string would throw NullPointerException, so null is returned
            // first.
            if (str == null) {
                return null;
            }

            // Matching is exact and case-sensitive: "ticker" gives TICKER, while "Ticker" or any
            // other string gives null.
            switch (str) {
                case "ticker":
                    return TICKER;
                case "fullscreen":
                    return FULLSCREEN;
                default:
                    return null;
            }
        }
    }

    private final OverlayType type;
    private final int priority;
    private final String backgroundColor;
    private final String textColor;

    public Overlay(int id, OverlayType type, int priority, String backgroundColor, String textColor) {
        this.type = type;
        this.priority = priority;
        // Null or empty colours fall back to defaults, so a null backgroundColor becomes #f4511e
        // and an empty textColor becomes #ffffff, and neither colour getter returns null.
        this.backgroundColor = backgroundColor == null || backgroundColor.isEmpty() ? "#f4511e" : backgroundColor;
        this.textColor = textColor == null || textColor.isEmpty() ? "#ffffff" : textColor;
    }

    public OverlayType getType() {
        return this.type;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getTextColor() {
        return this.textColor;
    }
}
