/*
 * Holds one parsed route: first-leg addresses, endpoints as LatLng and as plain doubles, overview
 * polyline decoded and encoded, distance and duration.
 */
package com.beltevia.direction;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    public String startAddress;
    public LatLng startLocation;
    public String endAddress;
    public String encodedPoints;
    public LatLng endLocation;
    public List<LatLng> points;
    public Distance distance;
    public Duration duration;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
}
