/*
 * Turns one screen configuration object into a Display by checking the required keys, then filling
 * each section from its own JSON array or object. Each section parser returns an empty collection
 * or null when its section is absent, while missing required keys or bad dates inside a present
 * item throw InvalidMetadataException, and wrong JSON types throw JSONException. Schedule entries
 * with no asset or an unknown asset type are dropped rather than failing the whole display. The
 * helpers share only the inherited getStringOrNull.
 */
package uk.co.solrarel.firetv.template;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.solrarel.firetv.auth.AuthToken;
import uk.co.solrarel.firetv.auth.AuthTokenList;
import uk.co.solrarel.firetv.content.Announcement;
import uk.co.solrarel.firetv.content.AnnouncementConfigType;
import uk.co.solrarel.firetv.content.Asset;
import uk.co.solrarel.firetv.content.AssetType;
import uk.co.solrarel.firetv.content.Display;
import uk.co.solrarel.firetv.content.Playlist;
import uk.co.solrarel.firetv.content.Schedule;
import uk.co.solrarel.firetv.content.ScheduleEntry;
import uk.co.solrarel.firetv.content.ScheduledStart;
import uk.co.solrarel.firetv.content.TimeSlot;
import uk.co.solrarel.firetv.display.Overlay;
import uk.co.solrarel.firetv.map.MapLocation;
import uk.co.solrarel.firetv.map.MapLocationList;

/**
 * Builds a Display from a screen's configuration JSON.
 */
public class DisplayParser extends JsonHelper {

    /**
     * Returns null for null JSON. "id" and "playlists" are required; the other sections are
     * optional and give empty lists or no announcement when absent.
     */
    public Display parseDisplay(String apiKey, JSONObject json) throws InvalidMetadataException, JSONException {
        if (json == null) {
            return null;
        }

        // An empty id is rejected just like a missing one.
        String serial = getStringOrNull(json, "id");
        if (serial == null || serial.isEmpty()) {
            // throwMissingKey always throws, so execution never continues with an invalid serial.
            throwMissingKey("id", "configuration");
        }

        // isNull is true for both an absent key and an explicit JSON null, so both are rejected
        // here.
        if (json.isNull("playlists")) {
            throwMissingKey("playlists", "configuration");
        }

        Display display = new Display(apiKey, serial);
        // The hash is taken from the whole JSON object, so any change in any section gives a new
        // hash.
        display.setContentHash(json);

        JSONObject resolution = json.optJSONObject("resolution");
        if (resolution != null) {
            // optInt gives 0 for a missing width or height; with no resolution object the
            // resolution is not set.
            display.setResolution(resolution.optInt("width"), resolution.optInt("height"));
        }

        // Any value other than the two portrait labels, including null or a different case, gives
        // DEFAULT.
        display.setOrientation(parseOrientation(getStringOrNull(json, "orientation")));
        display.setStartPoints(parseStartPoints(json.optJSONArray("start_points")));
        display.setSchedules(parseSchedules(json.optJSONArray("schedules")));
        // getJSONArray throws JSONException if "playlists" is present but not an array.
        display.setPlaylists(parsePlaylists(json.getJSONArray("playlists")));
        display.setAnnouncement(parseAnnouncement(json.optJSONObject("announcement")));
        display.setPowerBiReports(parseReports(json.optJSONArray("power_bi_reports")));
        display.setMapLocations(parseLocations(json.optJSONArray("map_locations")));

        return display;
    }

    /**
     * Matching is exact and case-sensitive, so "portrait" gives DEFAULT.
     */
    private Display.Orientation parseOrientation(String value) {
        if ("PORTRAIT".equals(value)) {
            return Display.Orientation.PORTRAIT;
        }

        if ("REVERSE_PORTRAIT".equals(value)) {
            return Display.Orientation.REVERSE_PORTRAIT;
        }

        return Display.Orientation.DEFAULT;
    }

    private ArrayList<ScheduledStart> parseStartPoints(JSONArray array) throws JSONException, InvalidMetadataException {
        ArrayList<ScheduledStart> startPoints = new ArrayList<>();
        if (array == null) {
            return startPoints;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // A missing schedule_id throws JSONException; a missing starts_at throws
            // InvalidMetadataException naming "start point".
            startPoints.add(new ScheduledStart(object.getInt("schedule_id"),
                    requireDate(object, "starts_at", "start point")));
        }

        return startPoints;
    }

    private ArrayList<Schedule> parseSchedules(JSONArray array) throws JSONException, InvalidMetadataException {
        ArrayList<Schedule> schedules = new ArrayList<>();
        if (array == null) {
            return schedules;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // A missing id throws JSONException and aborts the whole parse.
            Schedule schedule = new Schedule(object.getInt("id"));

            // A schedule without time_slots is still added, with no slots.
            JSONArray slots = object.optJSONArray("time_slots");
            if (slots != null) {
                for (int j = 0; j < slots.length(); j++) {
                    JSONObject slot = slots.getJSONObject(j);
                    // Each slot needs a playlist id and both dates; one bad slot fails the whole
                    // display.
                    schedule.addSlot(new TimeSlot(slot.getInt("playlist_id"),
                            requireDate(slot, "starts_at", "time slot"),
                            requireDate(slot, "ends_at", "time slot")));
                }
            }

            schedules.add(schedule);
        }

        return schedules;
    }

    /**
     * Never given null, because parseDisplay checked "playlists" first.
     */
    private ArrayList<Playlist> parsePlaylists(JSONArray array) throws JSONException, InvalidMetadataException {
        ArrayList<Playlist> playlists = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // The name may be null; only the id is required.
            Playlist playlist = new Playlist(object.getInt("id"), getStringOrNull(object, "name"));

            JSONArray entries = object.optJSONArray("entries");
            if (entries != null) {
                for (int j = 0; j < entries.length(); j++) {
                    ScheduleEntry entry = parseEntry(entries.getJSONObject(j));
                    // Entries dropped by parseEntry leave no gap, so item order follows only the
                    // kept entries.
                    if (entry != null) {
                        playlist.addItem(entry);
                    }
                }
            }

            playlists.add(playlist);
        }

        return playlists;
    }

    private ScheduleEntry parseEntry(JSONObject object) throws JSONException, InvalidMetadataException {
        // The id is required, priority defaults to 0, and name, subtitle and link may be null.
        ScheduleEntry entry = new ScheduleEntry(object.getInt("id"),
                getStringOrNull(object, "name"),
                object.optInt("priority"),
                getStringOrNull(object, "subtitle"),
                getStringOrNull(object, "link"));

        entry.setTitle(getStringOrNull(object, "title"));
        // Start and end are optional and stay null when absent, but a present unreadable date
        // still fails the parse.
        entry.setStart(parseDate(object, "starts_at"));
        entry.setEnd(parseDate(object, "ends_at"));
        entry.setChecksum(getStringOrNull(object, "checksum"));

        JSONObject asset = object.optJSONObject("asset");
        // The asset check comes after the dates, so a bad date throws even for an entry that would
        // be dropped.
        AssetType type = asset == null ? null : AssetType.fromLabel(getStringOrNull(asset, "type"));
        if (type == null) {
            // An entry with no asset or an unknown type label is left out of its playlist.
            return null;
        }
        // asset is non-null here because a null asset gives a null type and returns above; a
        // missing asset id throws JSONException.
        entry.setAsset(new Asset(asset.getInt("id"), type));

        return entry;
    }

    /**
     * Anything other than the announcement config type, including a missing "type", gives no
     * announcement.
     */
    private Announcement parseAnnouncement(JSONObject object) {
        if (object == null
                || AnnouncementConfigType.fromString(getStringOrNull(object, "type")) != AnnouncementConfigType.ANNOUNCEMENT_CONFIG) {
            return null;
        }

        Announcement announcement = new Announcement();

        JSONObject settings = object.optJSONObject("settings");
        // Without settings an Announcement is still returned, just with no overlay.
        if (settings != null) {
            // optInt gives 0 for a missing id or priority; the type label goes to
            // Overlay.OverlayType.fromValue as it is.
            announcement.setSettings(new Overlay(settings.optInt("id"),
                    Overlay.OverlayType.fromValue(getStringOrNull(settings, "type")),
                    settings.optInt("priority"),
                    getStringOrNull(settings, "background_color"),
                    getStringOrNull(settings, "text_color")));
        }

        return announcement;
    }

    private AuthTokenList parseReports(JSONArray array) throws JSONException {
        AuthTokenList reports = new AuthTokenList();
        if (array == null) {
            return reports;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // The id is required; name and kind may be null. The kind is the key
            // PowerBiRefreshTask stores a report's token under.
            reports.add(new AuthToken(object.getInt("id"),
                    getStringOrNull(object, "name"),
                    getStringOrNull(object, "kind")));
        }

        return reports;
    }

    private MapLocationList parseLocations(JSONArray array) throws JSONException {
        MapLocationList locations = new MapLocationList();
        if (array == null) {
            return locations;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // Latitude, longitude and zoom each become null when absent or JSON null, so a
            // location can exist without coordinates.
            locations.add(new MapLocation(object.getInt("id"),
                    getStringOrNull(object, "name"),
                    object.isNull("latitude") ? null : object.getDouble("latitude"),
                    object.isNull("longitude") ? null : object.getDouble("longitude"),
                    object.isNull("zoom") ? null : object.getInt("zoom")));
        }

        return locations;
    }

    /**
     * Null when the key is absent or JSON null; an unreadable date fails with
     * InvalidMetadataException.
     */
    private DateTime parseDate(JSONObject object, String key) throws InvalidMetadataException {
        // Absent and JSON-null keys both come back null from the helper and are treated as "no
        // date".
        String value = getStringOrNull(object, key);
        if (value == null) {
            return null;
        }

        try {
            // Joda's DateTime(Object) parses ISO-8601 text and throws IllegalArgumentException for
            // anything else.
            return new DateTime(value);
        } catch (IllegalArgumentException e) {
            // The date parse failure is converted to a metadata error so callers only handle one
            // failure type for bad content.
            throw new InvalidMetadataException(String.format("Invalid date %s for key %s.", value, key));
        }
    }

    private DateTime requireDate(JSONObject object, String key, String section) throws InvalidMetadataException {
        DateTime date = parseDate(object, key);
        if (date == null) {
            // throwMissingKey always throws, so this method never returns null.
            throwMissingKey(key, section);
        }
        return date;
    }

    private void throwMissingKey(String key, String section) throws InvalidMetadataException {
        // For example, key "ends_at" in section "time slot" gives "Key ends_at not found for time
        // slot JSON."
        throw new InvalidMetadataException(String.format("Key %s not found for %s JSON.", key, section));
    }
}
