// Stand-in for Google Play services maps: a marker on the map; remove() takes it off the map's live list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> liveMarkers;

    /** Made by GoogleMap.addMarker; liveMarkers is the map's list of markers on show. */
    public Marker(MarkerOptions options, List<Marker> liveMarkers) {
        this.liveMarkers = liveMarkers;
    }

    public void remove() {
        liveMarkers.remove(this);
    }
}
