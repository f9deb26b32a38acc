/*
 * Carries an optional Overlay for a display's announcement; settings stays null until set, and
 * hasSettings reports whether it is.
 */
package uk.co.solrarel.firetv.content;

import java.io.Serializable;

import uk.co.solrarel.firetv.display.Overlay;

public class Announcement implements Serializable {
    private Overlay settings;

    public boolean hasSettings() {
        return settings != null;
    }

    public void setSettings(Overlay settings) {
        this.settings = settings;
    }

    public Overlay getSettings() {
        return settings;
    }
}
