/*
 * Ties a playlist id to a start and end moment, both required at construction, and gives slots a
 * natural order by start so Schedule can sort them.
 */
package uk.co.solrarel.firetv.content;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Slots are ordered by start only. Two slots with equal starts compare as 0 whatever their
 * playlists or ends.
 */
public class TimeSlot implements Serializable,Comparable<TimeSlot>  {
    private final int playlistId;
    private final DateTime start;
    private final DateTime end;

    @Override
    public int compareTo(TimeSlot o) {
        return compareStart(o);
    }

    public TimeSlot(int playlistId, DateTime start, DateTime end) {
        this.playlistId = playlistId;
        // A null start or end throws NullPointerException with the given message, so later
        // comparisons never see null dates.
        this.start = Objects.requireNonNull(start, "Start Date cannot be null");
        this.end = Objects.requireNonNull(end, "End Date cannot be null");
    }

    /**
     * Compares instants, not field values, so equal moments written in different time zones give
     * 0. An earlier start gives -1 and a later one gives 1.
     */
    public int compareStart(TimeSlot other){

        if(start.isBefore(other.getStart())){
            return -1;
        }
        else if(start.isEqual(other.getStart())){
            return 0;
        }
        else if(start.isAfter(other.getStart())){
            return 1;
        }
        return -1;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }
}
