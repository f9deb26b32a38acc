/*
 * Pairs a schedule id with the moment it takes effect. The constructor throws NullPointerException
 * with errorMessage when the date is null, so getStartTime never returns null.
 */
package uk.co.solrarel.firetv.content;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.DateTime;

public class ScheduledStart implements Serializable {
    private final int scheduleId;
    private final DateTime startTime;
    private final String errorMessage = "Start Date cannot be null.";

    public ScheduledStart(int scheduleId, DateTime startDate) {
        this.scheduleId = scheduleId;
        this.startTime = Objects.requireNonNull(startDate, errorMessage);
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public DateTime getStartTime() {
        return startTime;
    }
}
