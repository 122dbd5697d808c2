package com.beltevia.direction;

import java.util.List;

/**
 * showLoading runs on the thread that calls requestRoute. onRouteLoaded runs on the main thread
 * with one route, or with an empty list when the request fails.
 */
public abstract interface DirectionsCallback
{
  public abstract void onRouteLoaded(List<Route> routes);
  
  public abstract void showLoading();
}
