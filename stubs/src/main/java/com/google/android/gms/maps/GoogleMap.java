// Stand-in for Google Play services maps: a plain map that draws nothing but keeps the camera,
// markers, lines and switches the app sets, so a test can read them back. Dragging the map view
// pans the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private boolean myLocationEnabled;
    /** The map surface, made by createView. */
    private View view;
    private float lastX, lastY;

    GoogleMap() {
    }

    /** Hands this map to a fragment's getMapAsync callback, on the main thread. */
    void handTo(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    /**
     * The fragment's view: a RelativeLayout holding the map surface (id 1) and a small
     * my-location button (id 2) at the top right.
     */
    RelativeLayout createView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        view = new View(context);
        view.setId(1);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    LatLng target = getProjection().fromPixels(v.getWidth() / 2.0 - (event.getX() - lastX),
                            v.getHeight() / 2.0 - (event.getY() - lastY));
                    camera = new CameraPosition.Builder().target(target).zoom(camera.zoom).build();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
        layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View button = new View(context);
        button.setId(2);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(button, params);
        return layout;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.resolve(view);
    }

    /** Applied at once, as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        camera = update.resolve(view);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers on the map now (not part of the real API). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The lines on the map now (not part of the real API). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }
}
