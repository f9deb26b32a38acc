/*
 * Declares one callback that receives a ScheduleEntry.
 */
package uk.co.solrarel.firetv.listeners;

import uk.co.solrarel.firetv.content.ScheduleEntry;

/**
 * Receives loop items
 */
public interface LoopItemListener {

    void onItemScheduled(ScheduleEntry item);
}
