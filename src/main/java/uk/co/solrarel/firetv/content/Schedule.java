/*
 * Holds a week of time slots, each naming a playlist, and finds the slot that applies at a given
 * moment. Slots are matched by weekday and time of day only, so each slot stands for the same
 * period every week.
 */
package uk.co.solrarel.firetv.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class Schedule implements Serializable {
    private final int id;
    private final ArrayList<TimeSlot> slots;

    public Schedule(int id) {
        this.id = id;

        slots = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    // Slot covering the given time, else the slot preceding the next one to start, else the last slot.
    public TimeSlot getSlotAt(DateTime time) {
        if(time == null){
            return null;
        }
        LocalTime localTime = time.toLocalTime();
        int day = time.getDayOfWeek();

        // Sorts the stored list in place by full start time. This matches the weekday order used
        // below only when all starts fall within one Monday-to-Sunday week.
        Collections.sort(slots);
        int i = 0;

        // A time before the first slot of the week falls in the last slot, still running from the
        // previous week.
        if (slots.size() > 0 && (slots.get(0).getStart().getDayOfWeek() > day
                || (slots.get(0).getStart().getDayOfWeek() == day && slots.get(0).getStart().toLocalTime().isAfter(localTime)))) {
            return slots.get(slots.size() - 1);
        }

        while(i < slots.size()){
            TimeSlot slot = slots.get(i);
            LocalTime localTimeStart = slot.getStart().toLocalTime();
            LocalTime localTimeEnd = slot.getEnd().toLocalTime();

            // Bounds are strict and compare times of day only, so a time exactly at a slot's start
            // is not matched here but is caught by the next-slot check.
            if(slot.getStart().getDayOfWeek() == day &&
                    localTimeStart.isBefore(localTime) && localTimeEnd.isAfter(localTime)){
                return slot;
            }


            i++;

            // Example: slots Mon 09:00-17:00 and Wed 09:00-17:00 with time Tue 10:00; Monday does
            // not cover it and Wednesday starts later, so Monday is returned as still in force.
            if(i < slots.size()&&
                    ((slots.get(i).getStart().getDayOfWeek() > day) ||
                            (slots.get(i).getStart().getDayOfWeek() == day &&
                                    slots.get(i).getStart().toLocalTime().isAfter(localTime)))
             ){
                    return slot;
                }
        }

        // Reached when the time is after every slot's start; an empty list gives null.
        if (slots.size() > 0) {
            return slots.get(slots.size() - 1);
        }

        return null;
    }

    public void addSlot(TimeSlot slot) {
        if (slot != null) slots.add(slot);
    }
}
