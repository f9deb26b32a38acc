/*
 * A saved map location that builds the address of a hosted map page, passing its name, coordinates
 * and zoom as query parameters.
 */
package uk.co.solrarel.firetv.map;

import android.net.Uri;

import java.io.Serializable;

public class MapLocation implements Serializable {

    private int id;
    private String name;
    private Double latitude;
    private Double longitude;
    private Integer zoom;

    public MapLocation(int id, String name, Double latitude, Double longitude, Integer zoom) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }

    public int getId() {
        return this.id;
    }

    public String buildUrl() {
        Uri.Builder builder = Uri.parse("https://cdn.display-service.example/google-maps/maps.html").buildUpon();

        builder.appendQueryParameter("name", this.name);
        builder.appendQueryParameter("lat", String.valueOf(this.latitude));
        builder.appendQueryParameter("long", String.valueOf(this.longitude));
        builder.appendQueryParameter("zoom", String.valueOf(this.zoom));

        Uri uri = builder.build();

        return uri.toString();
    }
}
