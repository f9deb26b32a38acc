package uk.co.solrarel.firetv.listeners;

import uk.co.solrarel.firetv.content.Display;

/**
 * Updates the current screen in the ScreenActivity UI
 */

public interface ScreenUpdateListener {

    /**
     * ScreenActivity ignores a null screen and otherwise reapplies the whole screen.
     */
    void updateScreen(Display screen);
}
