package com.beltevia.direction;

import java.util.List;

/**
 * onDirectionFinderStart runs on the thread that calls DirectionFinder.execute.
 * onDirectionFinderSuccess runs on the main thread with one route, or with an empty list when the
 * request fails.
 */
public interface DirectionFinderListener {

    void onDirectionFinderStart();

    String onDirectionFinderSuccess(List<Route> routes);
}
