package com.beltevia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltevia.TouchFrameLayout;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Support map fragment whose view sits in a TouchFrameLayout, so the activity hears every touch
 * on the map.
 */
public class CustomSupportMapFragment extends SupportMapFragment {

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
