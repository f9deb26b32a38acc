/*
 * Names the kinds of asset a schedule entry can point at and maps the server's type labels onto
 * them.
 */
package uk.co.solrarel.firetv.content;

public enum AssetType {
    IMAGE,
    VIDEO,
    CAST_DESIGN,
    YOUTUBE,
    WEB,
    ONLINE_VIDEO,
    POWER_BI,
    VISUAL_ID_ANIMATION,
    GOOGLE_TRAFFIC;

    /**
     * Labels must match exactly and case-sensitively, so "Ads::image", an unknown label or null
     * gives null. A null type makes ScheduleEntry.isPlayable return false.
     */
    public static AssetType fromLabel(String label) {
        if (label == null) return null;

        switch (label) {
            case "Ads::Image":
                return IMAGE;
            case "Ads::Video":
                return VIDEO;
            case "OnlineVideo":
                return ONLINE_VIDEO;
            case "CastDesign":
                return CAST_DESIGN;
            case "YouTube":
                return YOUTUBE;
            case "Web":
                return WEB;
            case "Apps::PowerBi::PowerBiReport":
                return POWER_BI;
            case "Apps::VisualId::VisualIdAnimation":
                return VISUAL_ID_ANIMATION;
            case "Store::Apps::GoogleTraffic":
                return GOOGLE_TRAFFIC;
            default:
                return null;
        }
    }
}
