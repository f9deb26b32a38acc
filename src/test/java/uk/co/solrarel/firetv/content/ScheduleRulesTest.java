/*
 * Tests the scheduling rules on their own, without Android. A schedule picks the time slot that
 * covers a time, else the one before the next, wrapping to the last. A display picks the latest
 * start point not after the time, whatever the list order. A playlist advances only through
 * entries active now. The LoopScheduler returns nothing until a start point applies. Slot matches
 * repeat weekly, so dates a week apart give the same slot.
 */
package uk.co.solrarel.firetv.content;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import uk.co.solrarel.firetv.playback.LoopScheduler;

/** Job 4's rules: start point, schedule, time slot and playlist pick the entry to play. */
public class ScheduleRulesTest {

    /** A time in UTC; 2024-01-01 is a Monday. */
    private static DateTime at(String time) {
        // A string without a zone is read as UTC, so the week arithmetic in the tests holds in any
        // default time zone.
        return new DateTime(time, DateTimeZone.UTC);
    }

    @Test
    public void slotIsTheOneCoveringTheTimeElseTheOneBeforeTheNextWrappingToTheLast() {
        TimeSlot morning = new TimeSlot(1, at("2024-01-01T09:00"), at("2024-01-01T10:00"));
        TimeSlot noon = new TimeSlot(2, at("2024-01-01T12:00"), at("2024-01-01T13:00"));
        Schedule schedule = new Schedule(1);
        // The slots are added in reverse order, so the results below show ordering by time rather
        // than by insertion.
        schedule.addSlot(noon);
        schedule.addSlot(morning);

        // 2024-01-08 is the following Monday and 09:30 falls inside 09:00–10:00, so the slot
        // matches across weeks.
        assertSame(morning, schedule.getSlotAt(at("2024-01-08T09:30"))); // a later Monday, inside
        assertSame(morning, schedule.getSlotAt(at("2024-01-01T11:00"))); // between the two
        assertSame(noon, schedule.getSlotAt(at("2024-01-01T14:00"))); // after both
        // Monday 08:00 comes before every slot in the week, so the pick wraps back to the last
        // slot, noon.
        assertSame(noon, schedule.getSlotAt(at("2024-01-08T08:00"))); // before both: last week's last
    }

    @Test
    public void startPointIsTheLatestBeforeTheTimeInAnyOrderAndNoneWhenTheOnlyOneIsLater() {
        ScheduledStart january = new ScheduledStart(1, at("2024-01-01T00:00"));
        ScheduledStart march = new ScheduledStart(2, at("2024-03-01T00:00"));
        ScheduledStart may = new ScheduledStart(3, at("2024-05-01T00:00"));
        Display display = new Display("key", "17");
        display.setStartPoints(new ArrayList<>(Arrays.asList(january, march, may)));

        // For 1 April the latest start point not after it is 1 March. 1 May is later and is passed
        // over.
        assertSame(march, display.getStartPointAt(at("2024-04-01T00:00").toLocalDateTime()));
        display.setStartPoints(new ArrayList<>(Arrays.asList(may, january, march)));
        assertSame(march, display.getStartPointAt(at("2024-04-01T00:00").toLocalDateTime()));

        display.setStartPoints(new ArrayList<>(Arrays.asList(may)));
        // With only 1 May, nothing is at or before 1 April, so the result is null rather than the
        // nearest start point.
        assertNull(display.getStartPointAt(at("2024-04-01T00:00").toLocalDateTime()));
    }

    @Test
    public void advanceSkipsEntriesThatAreNotActiveNowAndGivesNoneWhenNoneIs() {
        ScheduleEntry ended = new ScheduleEntry(1, "ended", 5, null, null);
        ended.setEnd(DateTime.now().minusHours(1));
        ScheduleEntry active = new ScheduleEntry(2, "active", 5, null, null);
        ScheduleEntry upcoming = new ScheduleEntry(3, "upcoming", 5, null, null);
        upcoming.setStart(DateTime.now().plusHours(1));
        Playlist playlist = new Playlist(1, "Main");
        playlist.addItem(ended);
        playlist.addItem(active);
        playlist.addItem(upcoming);

        // ended finished an hour ago and upcoming starts in an hour, so both are skipped. As the
        // only active entry, active is returned on every advance.
        assertSame(active, playlist.advance());
        assertSame(active, playlist.advance());

        active.setEnd(DateTime.now().minusMinutes(1));
        // Once active has also ended, no entry is active and advance returns null instead of
        // looping forever.
        assertNull(playlist.advance());
    }

    @Test
    public void schedulerGivesNothingWhenNoStartPointApplies() {
        Display display = new Display("key", "17");
        display.setStartPoints(new ArrayList<>(Arrays.asList(new ScheduledStart(1, at("2024-03-01T00:00")))));
        Schedule schedule = new Schedule(1);
        schedule.addSlot(new TimeSlot(1, at("2024-01-01T00:00"), at("2024-01-01T23:59")));
        display.setSchedules(new ArrayList<>(Arrays.asList(schedule)));
        Playlist playlist = new Playlist(1, "Main");
        ScheduleEntry entry = new ScheduleEntry(1, "entry", 5, null, null);
        playlist.addItem(entry);
        display.getPlaylists().add(playlist);
        LoopScheduler scheduler = new LoopScheduler(display);

        // 2024-02-05 and 2024-03-04 are both Mondays inside the 00:00–23:59 slot. Only the start
        // point of 1 March separates them: the first date is before it and gives null, the second
        // is after it and gives the entry.
        assertNull(scheduler.getItemAt(at("2024-02-05T12:00"), true));
        assertNull(scheduler.getNextItemAt(at("2024-02-05T12:00")));
        assertSame(entry, scheduler.getItemAt(at("2024-03-04T12:00"), true));
    }
}
