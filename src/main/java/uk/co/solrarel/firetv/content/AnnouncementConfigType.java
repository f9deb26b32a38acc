/*
 * Parses a config type name: only the exact, case-sensitive "AnnouncementConfig" gives
 * ANNOUNCEMENT_CONFIG, while null and every other string give null.
 */
package uk.co.solrarel.firetv.content;

public enum AnnouncementConfigType {
    ANNOUNCEMENT_CONFIG;

    public static AnnouncementConfigType fromString(String str) {
        if (str == null)
            return null;

        switch (str) {
            case "AnnouncementConfig":
                return ANNOUNCEMENT_CONFIG;
        }

        return null;
    }
}
