/*
 * Fetches a driving route between two place strings from the Google Directions web service and
 * hands it to a DirectionsCallback. requestRoute calls showLoading, builds the request URL and
 * starts a DirectionsTask. The task downloads the JSON on a background thread, then on the main
 * thread parses the first route into a Route, decoding its polyline, before calling onRouteLoaded.
 * The listener doubles as the Context that supplies the base URL string, so it must be a Context
 * or the cast throws ClassCastException.
 */
package com.beltevia.direction;

import android.content.Context;
import android.os.AsyncTask;

import com.beltevia.R;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsFetcher {
    private DirectionsCallback listener;
    private String origin, destination;

    public DirectionsFetcher(DirectionsCallback listener, String origin, String destination) {
        this.listener = listener;
        this.origin = origin;
        this.destination = destination;
    }

    // Decodes a Google encoded polyline string into a list of coordinates.
    private List<LatLng> decodePolyline(String encoded) {
        // An empty string returns an empty list; a string cut off mid-value makes charAt throw
        // StringIndexOutOfBoundsException.
        int length = encoded.length();
        int index = 0;
        List<LatLng> points = new ArrayList<>();
        int lng = 0;
        int lat = 0;
        // Each pass reads two variable-length values, a latitude delta then a longitude delta, and
        // adds them to running totals, so every point is relative to the one before.
        while (index < length) {
            int shift = 0;
            int result = 0;
            int b;
            do {
                // Each character minus 63 gives six bits: the low five are data, placed at
                // increasing shifts, and 0x20 set (b >= 32) means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 32);
            // Undoes the sign folding: an odd result is negative, e.g. result 3 gives ~1 = -2,
            // while result 4 gives 2.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            // Totals are in units of 1e-5 degrees, e.g. a running lat of 3850000 becomes 38.5.
            points.add(new LatLng(lat / 100000.0D, lng / 100000.0D));
        }
        return points;
    }

    private String buildDirectionsUrl() throws UnsupportedEncodingException {

        // The maps_api string is prefixed as is, so it must end where "directions/json" can
        // follow. URLEncoder uses form encoding, e.g. origin "-6.2,106.8" is sent as
        // "-6.2%2C106.8" and spaces become "+".
        String url = ((Context) listener).getString(R.string.maps_api) + "directions/json?mode=driving" +
                "&origin=" + URLEncoder.encode(origin, "utf-8") +
                "&destination=" + URLEncoder.encode(destination, "utf-8") +
                "&key=YOUR_API_KEY";

        return url;
    }

    public void requestRoute() throws UnsupportedEncodingException {
        this.listener.showLoading();
        String url = buildDirectionsUrl();
        // Raw AsyncTask varargs take this String[] as the params array itself, so the (String[])
        // cast in doInBackground holds. A new task is made per call, since an AsyncTask can run
        // only once.
        new DirectionsTask().execute(new String[]{url});
    }

    private class DirectionsTask extends AsyncTask {
        /**
         * Only the first route and its first leg are read, so the listener receives a list of
         * exactly one. A null input from a failed download gives it an empty list.
         */
        private void parseRoute(String routeText) throws JSONException {
            if (routeText != null) {
                List<Route> routes = new ArrayList();
                Route route = new Route();
                if (routes != null) {
                    int i = routes.size() - 1;
                    while (i >= 0) {
                        routes.remove(routes.get(i));
                        i -= 1;
                    }
                    routes.clear();
                    routes = new ArrayList();
                }
                // A response with an empty routes array throws JSONException here; processResult
                // logs it and gives the listener an empty list.
                JSONObject routeJson = new JSONObject(routeText).getJSONArray("routes").getJSONObject(0);
                JSONObject polylineJson = routeJson.getJSONObject("overview_polyline");
                JSONObject legJson = routeJson.getJSONArray("legs").getJSONObject(0);
                JSONObject distanceJson = legJson.getJSONObject("distance");
                JSONObject durationJson = legJson.getJSONObject("duration");
                JSONObject endJson = legJson.getJSONObject("end_location");
                JSONObject startJson = legJson.getJSONObject("start_location");
                // value is the integer the service returns, meters for distance and seconds for
                // duration; text is its display string.
                route.distance = new Distance(distanceJson.getString("text"), distanceJson.getInt("value"));
                route.duration = new Duration(durationJson.getString("text"), durationJson.getInt("value"));
                route.endAddress = legJson.getString("end_address");
                route.startAddress = legJson.getString("start_address");
                route.startLocation = new LatLng(startJson.getDouble("lat"), startJson.getDouble("lng"));
                route.startLat = startJson.getDouble("lat");
                route.startLng = startJson.getDouble("lng");
                route.endLat = endJson.getDouble("lat");
                route.endLng = endJson.getDouble("lng");
                route.endLocation = new LatLng(endJson.getDouble("lat"), endJson.getDouble("lng"));
                route.points = DirectionsFetcher.this.decodePolyline(polylineJson.getString("points"));
                route.encodedPoints = polylineJson.getString("points");
                routes.add(route);
                DirectionsFetcher.this.listener.onRouteLoaded(routes);
            } else {
                DirectionsFetcher.this.listener.onRouteLoaded(new ArrayList<Route>());
            }
        }

        protected String downloadJson(String... urls) {
            String url = urls[0];
            // An HTTP error status makes getInputStream throw IOException, which, like a bad URL,
            // ends in a null return; try-with-resources closes the stream on every path.
            try (InputStream inputStream = new URL(url).openConnection().getInputStream()) {
                StringBuffer stringBuffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        return stringBuffer.toString();
                    }
                    stringBuffer.append(line + "\n");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    /**
     * JSON errors, such as an error status without routes, are logged and end the loading with an
     * empty list.
     */
    protected void processResult(String routeText) {
        try {
            parseRoute(routeText);
        } catch (JSONException e) {
            e.printStackTrace();
            DirectionsFetcher.this.listener.onRouteLoaded(new ArrayList<Route>());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadJson((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread with downloadJson's String, or null after a failed download.
        processResult((String) result);
    }
}
}
