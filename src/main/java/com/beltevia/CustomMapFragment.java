package com.beltevia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;

/**
 * Map fragment whose view sits in a TouchFrameLayout, so the activity hears every touch on the
 * map (it acts when the finger is lifted after dragging).
 */
public class CustomMapFragment extends MapFragment {

    private TouchFrameLayout touchView;
    private TouchFrameLayout.TouchListener touchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        touchView = new TouchFrameLayout(getActivity());
        touchView.addView(mapView);
        touchView.setTouchListener(touchListener);
        return touchView;
    }

    /**
     * May be called before the view exists; the listener is handed on when it is created.
     */
    public void setTouchListener(TouchFrameLayout.TouchListener listener) {
        touchListener = listener;
        if (touchView != null) {
            touchView.setTouchListener(listener);
        }
    }
}
