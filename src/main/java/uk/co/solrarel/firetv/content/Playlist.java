/*
 * Keeps an ordered list of schedule entries and a cursor that cycles through them, wrapping at the
 * end and skipping entries outside their active window.
 */
package uk.co.solrarel.firetv.content;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class Playlist implements Serializable {
    private final int id;
    private final String name;
    private final ArrayList<ScheduleEntry> items;
    private int currentIndex;

    public Playlist(int id, String name) {
        this.id = id;
        this.name = name;

        this.items = new ArrayList<>();
    }

    public void addItem(ScheduleEntry item) {
        items.add(item);
    }

    /**
     * Needs at least one item; currentIndex starts at 0.
     */
    public ScheduleEntry currentItem() {
        return items.get(currentIndex);
    }

    /**
     * Peeks at the following entry without moving the cursor, wrapping to 0 after the last.
     */
    public ScheduleEntry nextItem() {
        int nextIndex = (currentIndex + 1) % items.size();

        return items.get(nextIndex);
    }

    // Moves to the next entry, skipping entries that are not active now; null when none is.
    public ScheduleEntry advance() {
        // Example with A, B and C, the cursor at 0 and only A active: B and C fail, then A is
        // checked with skipped equal to 3, so null is returned and the cursor is back at 0.
        currentIndex = ++currentIndex % items.size();

        for (int skipped = 1; !currentItem().isActiveAt(DateTime.now()); skipped++) {
            if (skipped == items.size()) return null;
            currentIndex = ++currentIndex % items.size();
        }

        return currentItem();
    }

    public int getId() { return id; }

    public ArrayList<ScheduleEntry> getItems() { return items; }
}
