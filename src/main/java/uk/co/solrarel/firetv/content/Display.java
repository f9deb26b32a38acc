/*
 * Holds what one screen needs: its serial and key, resolution and orientation, playlists, weekly
 * schedules and dated start points, plus optional report tokens, map locations and an
 * announcement. ScheduledStart carries a schedule id and TimeSlot a playlist id, matching the ids
 * searched by getScheduleById and getPlaylistById. setContentHash stores a digest of the source
 * JSON so sameContentAs can compare two instances without walking their lists.
 */
package uk.co.solrarel.firetv.content;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.LocalDateTime;
import org.json.JSONObject;

import uk.co.solrarel.firetv.auth.AuthTokenList;
import uk.co.solrarel.firetv.map.MapLocationList;
import uk.co.solrarel.firetv.template.Digest;

public class Display implements Serializable {
    private String serial;
    private String apiKey;
    private ArrayList<ScheduledStart> startPoints;
    private ArrayList<Playlist> playlists;
    private ArrayList<Schedule> schedules;
    /**
     * Width and height stay 0 until setResolution receives a positive pair, and hasResolution
     * tests for that.
     */
    private int width;
    private int height;
    private Orientation orientation = Orientation.DEFAULT;
    private String contentHash;

    private AuthTokenList powerBiReports;
    private MapLocationList mapLocations;
    private Announcement announcement;

    public enum Orientation {
        DEFAULT, PORTRAIT, REVERSE_PORTRAIT
    }

    public Display(String apiKey, String serial) {
        this.apiKey = apiKey;
        this.serial = serial;

        schedules = new ArrayList<>();

        startPoints = new ArrayList<>();
        playlists = new ArrayList<>();
    }

    /**
     * Two objects whose toString text is identical give equal hashes, which is what sameContentAs
     * compares.
     */
    public void setContentHash(JSONObject json) {
        contentHash = Digest.sha256(json.toString());
    }

    public void setResolution(int width, int height) {
        // A pair with either side zero or negative is ignored and keeps the previous resolution;
        // for example, (1920, 0) leaves both width and height unchanged.
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setAnnouncement(Announcement announcement) {
        this.announcement = announcement;
    }

    public void setPowerBiReports(AuthTokenList powerBiReports) {
        this.powerBiReports = powerBiReports;
    }

    public AuthTokenList getPowerBiReports() {
        return powerBiReports;
    }

    public void setMapLocations(MapLocationList mapLocations) {
        this.mapLocations = mapLocations;
    }

    public MapLocationList getMapLocations() {
        return mapLocations;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public boolean hasResolution() {
        return width > 0 && height > 0;
    }

    public String getSerial() {
        return serial;
    }

    public void setStartPoints(ArrayList<ScheduledStart> startPoints) {
        this.startPoints = startPoints;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<Playlist> playlists) {
        this.playlists = playlists;
    }

    /**
     * Collects the subtitles of CAST_DESIGN entries across all playlists, each once, in order of
     * first appearance. Entries without an asset are skipped.
     */
    public ArrayList<String> getCastDesignTitles(){
        ArrayList<String> titleList = new ArrayList<>();

        for(Playlist playlist : playlists){
            for(ScheduleEntry entry : playlist.getItems()){
                if(entry.getAssetType() != null && entry.getAssetType().equals(AssetType.CAST_DESIGN) && !titleList.contains(entry.getSubtitle())){
                    titleList.add(entry.getSubtitle());
                }
            }
        }

        return titleList;
    }

    // Latest start point before the given time, falling back to the first one.
    public ScheduledStart getStartPointAt(LocalDateTime time) {
        if(startPoints == null || startPoints.size()==0){
            return null;
        }
        ScheduledStart best = startPoints.get(0);
        // A single start point that lies after the time is not yet in force, so null is returned.
        // With several points, the loop below may still fall back to a future first one.
        if(best.getStartTime().toLocalDateTime().isAfter(time) && startPoints.size()==1){
            return null;
        }

        // List order is not assumed. Example: points 08:00, 10:00 and 12:00 with time 11:00; 08:00
        // starts as best, 10:00 replaces it as later and already begun, and 12:00 has not begun,
        // so 10:00 is returned.
        for (ScheduledStart startPoint : startPoints) {
            LocalDateTime checkDate = startPoint.getStartTime().toLocalDateTime();
            LocalDateTime bestDate = best.getStartTime().toLocalDateTime();

            // Both comparisons are strict. A point starting exactly at the given time is never
            // chosen over an earlier one; any point that has begun replaces a best that has not.
            if (checkDate.isBefore(time) && (checkDate.isAfter(bestDate) || bestDate.isAfter(time))) {
                best = startPoint;
            }
        }

        return best;
    }

    public Schedule getScheduleById(int scheduleId) {
        // Ids of zero or below never match; otherwise the first schedule with that id wins.
        if (scheduleId <= 0) return null;

        for (Schedule schedule : schedules) {
            if (schedule.getId() == scheduleId) return schedule;
        }

        return null;
    }

    public Playlist getPlaylistById(int playlistId) {
        // Same rule as getScheduleById: ids of zero or below give null, and otherwise the first
        // match wins.
        if (playlistId <= 0) return null;

        for (Playlist playlist : playlists) {
            if (playlist.getId() == playlistId) return playlist;
        }

        return null;
    }

    public String getApiKey() { return apiKey; }

    /**
     * This display's hash must be set or the call throws NullPointerException. A previous display
     * without a hash simply compares unequal.
     */
    public boolean sameContentAs(Display previous) {
        return contentHash.equals(previous.contentHash);
    }

    public Announcement getAnnouncement() { return announcement; }
}
