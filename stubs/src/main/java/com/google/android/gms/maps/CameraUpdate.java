// Stand-in for Google Play services maps: a camera move, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** Zoom for newLatLngBounds while the view is not laid out or smaller than the padding. */
    private static final float FIXED_ZOOM = 15;
    private static final float MAX_ZOOM = 21;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update on a map drawn in view (bounds: their centre, at a zoom that fits them). */
    CameraPosition resolve(View view) {
        if (bounds == null) {
            return position;
        }
        float zoom = FIXED_ZOOM;
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        if (width > 0 && height > 0) {
            double tile = 256 * view.getResources().getDisplayMetrics().density;
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double spanY = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
            double fit = Math.min(Math.log(width / (tile * spanX)), Math.log(height / (tile * spanY))) / Math.log(2);
            zoom = (float) Math.min(MAX_ZOOM, fit);
        }
        return new CameraPosition.Builder().target(bounds.getCenter()).zoom(zoom).build();
    }
}
