package uk.co.solrarel.firetv.playback;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import uk.co.solrarel.firetv.content.Display;
import uk.co.solrarel.firetv.content.Playlist;
import uk.co.solrarel.firetv.content.ScheduleEntry;
import uk.co.solrarel.firetv.content.Schedule;
import uk.co.solrarel.firetv.content.ScheduledStart;
import uk.co.solrarel.firetv.content.TimeSlot;

public class LoopScheduler {

    private Display display;

    public LoopScheduler(Display display)
    {
        this.display = display;
    }

    /**
     * Three lookups, each of which may give null: the start point active at the local time, the
     * schedule it names, and the time slot within that schedule. The slot's playlist id selects the
     * playlist.
     */
    private Playlist resolvePlaylist(DateTime time)
    {
        LocalDateTime localTime = time.toLocalDateTime();
        ScheduledStart currentStart = this.display.getStartPointAt(localTime);
        if(currentStart != null)
        {
            Schedule playlistSchedule = this.display.getScheduleById(currentStart.getScheduleId());
            if(playlistSchedule != null)
            {
                TimeSlot currentSlot = playlistSchedule.getSlotAt(time);
                if(currentSlot != null)
                {
                    return this.display.getPlaylistById(currentSlot.getPlaylistId());
                }
            }
        }

        return null;
    }

    /**
     * When advance is true this calls advance() on the playlist; when false it returns
     * currentItem(). Returns null when no slot covers the time, or when advance finds no
     * active entry.
     */
    public ScheduleEntry getItemAt(DateTime time, boolean advance)
    {
        Playlist slotPlaylist = this.resolvePlaylist(time);
        return slotPlaylist != null ? advance ? slotPlaylist.advance() : slotPlaylist.currentItem() : null;

    }

    /**
     * Same slot lookup, but asks the playlist for nextItem(). Returns null when nothing is
     * scheduled.
     */
    public ScheduleEntry getNextItemAt(DateTime time)
    {
        Playlist slotPlaylist = this.resolvePlaylist(time);
        return slotPlaylist != null ? slotPlaylist.nextItem() : null;
    }
}
