package com.beltevia.direction;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Route between two "lat,lng" points for a DirectionFinderListener, fetched by DirectionsFetcher.
 * It wraps the listener's activity as its Context, so the fetcher can read its resources.
 */
public class DirectionFinder extends ContextWrapper implements DirectionsCallback {

    private DirectionFinderListener listener;
    private String origin, destination;

    public DirectionFinder(DirectionFinderListener listener, String origin, String destination) {
        super((Context) listener);
        this.listener = listener;
        this.origin = origin;
        this.destination = destination;
    }

    public void execute() throws UnsupportedEncodingException {
        new DirectionsFetcher(this, origin, destination).requestRoute();
    }

    @Override
    public void showLoading() {
        listener.onDirectionFinderStart();
    }

    @Override
    public void onRouteLoaded(List<Route> routes) {
        listener.onDirectionFinderSuccess(routes);
    }
}
