// Stand-in for Google Play services maps: a line on the map; remove() takes it off the map's live list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final List<Polyline> livePolylines;

    /** Made by GoogleMap.addPolyline; livePolylines is the map's list of lines on show. */
    public Polyline(PolylineOptions options, List<Polyline> livePolylines) {
        this.points = new ArrayList<>(options.getPoints());
        this.livePolylines = livePolylines;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        livePolylines.remove(this);
    }
}
