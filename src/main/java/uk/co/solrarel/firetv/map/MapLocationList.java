/*
 * Linear search that returns the first location with the given id, skipping null entries, or null
 * when none matches.
 */
package uk.co.solrarel.firetv.map;

import java.util.ArrayList;

public class MapLocationList extends ArrayList<MapLocation> {

    public MapLocation findById(int id) {
        for(int i = 0; i < this.size(); i++) {
            MapLocation location = this.get(i);
            if (location != null && location.getId() == id) {
                return location;
            }
        }
        return null;
    }
}
