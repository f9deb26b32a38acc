/*
 * Describes one playlist item: its id, name and priority, optional start and end bounds, display
 * texts, link, checksum and the asset it plays. Whether it can play depends on the asset type, and
 * whether it is active depends on the date window.
 */
package uk.co.solrarel.firetv.content;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ScheduleEntry implements Serializable {
    private final int id;
    private final String name;
    private final int priority;
    private DateTime start;
    private DateTime end;
    private String title;
    private String subtitle;
    private Asset asset;
    private String link;
    private String checksum;

    private ScheduleEntry(int id, String name, int priority){
        this.id = id;
        this.name = name;
        this.priority = priority;
    }

    private ScheduleEntry(int id, String name, int priority, String subtitle){
        this(id, name, priority);
        this.subtitle = subtitle;
    }

    /**
     * The private constructors chain so this one sets id, name, priority, subtitle and link.
     * Title, dates, asset and checksum are set afterwards through setters.
     */
    public ScheduleEntry(int id, String name, int priority, String subtitle, String link) {
        this(id, name, priority, subtitle);
        this.link = link;
    }

    /**
     * A null start or end leaves that side open. Bounds are exclusive: with start 10:00 and end
     * 11:00, exactly 10:00 and exactly 11:00 are both inactive, while 10:30 is active.
     */
    public boolean isActiveAt(DateTime time) {
        boolean started = start == null || time.isAfter(start);
        boolean notEnded = end == null || time.isBefore(end);

        return started && notEnded;
    }

    /**
     * Only IMAGE, VIDEO, CAST_DESIGN and VISUAL_ID_ANIMATION play. Every other type, and an entry
     * without an asset or type, gives false.
     */
    public boolean isPlayable() {
        if (asset == null || asset.getSecond() == null) return false;

        switch (asset.getSecond()) {
            case IMAGE:
            case VIDEO:
            case CAST_DESIGN:
            case VISUAL_ID_ANIMATION:
                return true;
            default:
                return false;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStart(DateTime start){
        this.start = start;
    }

    public void setEnd(DateTime end){
        this.end = end;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * An entry with no asset reports a null type instead of throwing.
     */
    public AssetType getAssetType() {
        return asset != null ? asset.getSecond() : null;
    }

    public int getPriority() {
        return priority;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public String getLink() { return link; }
}
