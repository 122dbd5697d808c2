// Stand-in for Google Play services maps: turns a point on the map view into a LatLng (Web Mercator,
// 256-dp tiles at zoom 0), from the camera and view size at the time getProjection() was called.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final double width, height, worldSize;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        width = view.getWidth();
        height = view.getHeight();
        worldSize = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    public LatLng fromScreenLocation(Point point) {
        return fromPixels(point.x, point.y);
    }

    /** The view's centre is the camera target; x and y are view pixels. */
    LatLng fromPixels(double x, double y) {
        double worldX = (camera.target.longitude + 180) / 360 + (x - width / 2) / worldSize;
        double worldY = mercatorY(camera.target.latitude) + (y - height / 2) / worldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))), worldX * 360 - 180);
    }

    /** 0 at the top of the world, 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
