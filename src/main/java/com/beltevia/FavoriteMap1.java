/*
 * Picks a map location for the favorite being edited. The map opens on the stored f_lat/f_lng, or
 * fixed fallback coordinates, with a marker image fixed over the map. When a drag ends, the point
 * under the marker is reverse-geocoded on a background task into the address and coordinate views.
 * The my-location button and the place autocomplete search fill the same three views. Set location
 * copies them into f_address, f_lat and f_lng and starts Favorite. The location client is built in
 * onCreate, connected in onStart, disconnected in onStop and rebuilt in onMapReady; the
 * connectivity receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.beltevia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteMap1 extends android.support.v7.app.AppCompatActivity implements View.OnClickListener,
        TouchFrameLayout.TouchListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.maps.OnMapReadyCallback
{

    /**
     * Keeps a reference to the activity for anonymous callbacks that need it, such as Geocoder
     * construction and the settings resolution dialog.
     */
    Activity activity;
    /**
     * Shared by locateUser and onActivityResult; GeocodeTask keeps its own list.
     */
    List<Address> addresses;
    private GoogleMap map;
    private CustomMapFragment mapFragment;

    private View mapView;

    private ImageView markerView;


    TextView addressView, latView, lngView;
    String addressLine, latString, lngString, savedAddress;

    Button setLocationButton;

    SharedPreferences prefs;

    /**
     * All stay -1 until onWindowFocusChanged measures the views; a touch before then projects the
     * screen point (-1, -1).
     */
    private int mapWidth = -1;
    private int mapHeight = -1;
    private int markerHeight = -1;
    private int centerX = -1;
    private int centerY = -1;
    /**
     * Set only by updateLocation; onMapReady and locateUser declare locals of the same name, so
     * their points never reach this field.
     */
    LatLng selectedLatLng;

    LocationRequest locationRequest;
    LocationManager locationManager;
    GoogleApiClient apiClient;
    com.google.android.gms.common.api.PendingResult<com.google.android.gms.location.LocationSettingsResult> pendingResult;
    Location lastLocation;
    /**
     * Filled only by locateUser from the last known location.
     */
    Double longitude, latitude;
    /**
     * Request code for the location settings dialog. onActivityResult treats only code 1
     * specially, so a result with this code reaches only its RESULT_ERROR check.
     */
    static final Integer resolutionRequestCode = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_favorite_map1);
        activity = this;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(connectivityReceiver, filter);
        prefs = getSharedPreferences("cek", MODE_PRIVATE);
        savedAddress = prefs.getString("f_address", "");
        latString = prefs.getString("f_lat", "");
        lngString = prefs.getString("f_lng", "");
        // The client must exist before checkLocationSettings below and before onStart, both of
        // which use it.
        buildApiClient();

        // Empty stored coordinates are replaced so that Double.valueOf in onMapReady never parses
        // "", which would throw NumberFormatException.
        if (lngString.equals("")) {
            lngString = "107.616376";
        }

        if (latString.equals("")) {
            latString = "-6.918100";
        }
        addressView = (TextView) findViewById(R.id.Address);
        setLocationButton = (Button) findViewById(R.id.set_location);
        mapView = findViewById(R.id.map);
        markerView = (ImageView) findViewById(R.id.imageMarker);
        latView = (TextView) findViewById(R.id.lat);
        lngView = (TextView) findViewById(R.id.lng);
        ImageView myLocationButton = (ImageView) findViewById(R.id.mylocation);
        myLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                locateUser();
            }
        });

        addressView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                openPlacePicker();
            }
        });
        setLocationButton.setOnClickListener(this);
        // If the map fragment is missing or of another type, the exception is printed and map
        // stays null; locateUser and onTouch check for that.
        try {
            initMap();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        checkLocationSettings();
    }


    /**
     * Synchronized because both onCreate and onMapReady call it.
     */
    protected synchronized void buildApiClient() {
        // onMapReady builds a second client: the one it replaces is disconnected first.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
        apiClient.connect();
    }


    /**
     * Asks the settings API whether high-accuracy location is possible; the answer arrives later
     * in the callback.
     */
    private void checkLocationSettings() {
        locationRequest = LocationRequest.create();
        // high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        pendingResult = com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        pendingResult.setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {

            @Override
            public void onResult(com.google.android.gms.location.LocationSettingsResult result) {
                com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // resolution required
                    case com.google.android.gms.location.LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Shows the dialog that lets the user turn on location.
                            status.startResolutionForResult(activity, resolutionRequestCode.intValue());
                            Toast.makeText(getApplicationContext(), "GPS Tidak aktif", Toast.LENGTH_LONG).show();
                        } catch (IntentSender.SendIntentException ex) {

                        }
                        break;
                    // settings change unavailable
                    case com.google.android.gms.location.LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(getApplicationContext(), "c", Toast.LENGTH_LONG).show();
                        break;
                    // Success and every other status code need no action.
                    default:
                }
            }
        });
    }


    /**
     * Either fine or coarse permission is enough; with neither granted the button does nothing.
     */
    @SuppressWarnings({"MissingPermission"})
    private void locateUser() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);

            // A null last location, such as before any fix, or a map not ready yet makes the
            // button a no-op.
            if (lastLocation != null && map != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                String lat = String.valueOf(latitude);
                String lng = String.valueOf(longitude);
                latView.setText(lat);
                lngView.setText(lng);
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    // This lookup runs synchronously on the main thread, unlike the one in
                    // GeocodeTask.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        addressLine = addresses.get(0).getAddressLine(0);
                        String locality = addresses.get(0).getLocality();
                        String city = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();
                        String postalcode = addresses.get(0).getPostalCode();
                        String knownName = addresses.get(0).getFeatureName();

                        // String concatenation writes a missing locality or admin area as the text
                        // "null".
                        addressView.setText(addressLine + ", " + locality + ", " + city);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Moving the camera programmatically does not go through onTouch, so no
                // GeocodeTask starts here.
                LatLng selectedLatLng = new LatLng(latitude, longitude);
                CameraPosition cp = new CameraPosition.Builder().target(selectedLatLng).zoom(17.0F).build();
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cp));
            }
        }
    }


    /**
     * getMapAsync later calls onMapReady, and the touch listener feeds onTouch; both depend on
     * this fragment being a CustomMapFragment.
     */
    private void initMap()
    {
        if (map == null) {
            mapFragment = (CustomMapFragment) getFragmentManager().findFragmentById(R.id.map);

            mapFragment.getMapAsync(this);
            mapFragment.setTouchListener(this);
        }
    }


    private void openPlacePicker() {
        try {
            // Both corners are the same point, so the autocomplete bias is a single spot.
            LatLng latLngA = new LatLng(-6.914744, 107.609810);
            LatLng latLngB = new LatLng(-6.914744, 107.609810);
            LatLngBounds latLngBounds = new LatLngBounds(latLngA, latLngB);
            Intent placePickerIntent = new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_OVERLAY).setBoundsBias(latLngBounds).build(this);
            // Must match the code that onActivityResult checks.
            Integer PLACE_PICKER_REQUEST = 1;
            startActivityForResult(placePickerIntent, PLACE_PICKER_REQUEST);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException repairable) {
            // A repairable Play Services problem shows the library's own error dialog.
            com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(this, repairable.getConnectionStatusCode(), 0).show();
        } catch (GooglePlayServicesNotAvailableException notAvailable) {
            Toast.makeText(this, "Google Play Services is not available: " + com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorString(notAvailable.errorCode), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Replaces the request from checkLocationSettings with a balanced-power request at a 1000 ms
     * interval.
     */
    @Override
    public void onConnected(Bundle arg0)
    {

        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        // balanced power accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                "com.cc.permission.MAPS_RECEIVE") == PackageManager.PERMISSION_GRANTED) {

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {

    }


    /**
     * Only the finger lift matters. The point under the marker tip becomes the new location.
     * Example: on a 1080x1500 map with a 120-pixel marker, centerX is 540 and centerY is 750 + 60
     * = 810.
     */
    @Override
    public void onTouch(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            com.google.android.gms.maps.Projection projection = null;
            if (map != null) {
                if (map.getProjection() != null) {
                    projection = map.getProjection();
                }
            }
            if (projection != null) {
                LatLng centerLatLng = projection.fromScreenLocation(new Point(centerX, centerY));
                updateLocation(centerLatLng);
            }
        }
    }


    /**
     * The field must be set before the task is created, because the task copies it in its field
     * initializer.
     */
    private void updateLocation(LatLng selectedLatLng)
    {
        this.selectedLatLng = selectedLatLng;
        new GeocodeTask().execute(new String[0]);
    }

    /**
     * While a lookup runs, the address view and set-location button are disabled, so a save cannot
     * mix an old address with new coordinates; the result step enables them again.
     */
    class GeocodeTask extends AsyncTask {
        // The task's own point and result, so a drag or place pick while it runs can't mix them.
        LatLng selectedLatLng = FavoriteMap1.this.selectedLatLng;
        List<Address> addresses;

        @Override
        protected void onPreExecute() {
            addressView.setEnabled(false);
            setLocationButton.setEnabled(false);
        }

        @SuppressWarnings("deprecation")
        protected String geocodeInBackground(String... arg0) {
            // With no point, no lookup runs and addresses stays null.
            if (selectedLatLng != null) {
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                // Pre-set to an empty list, so an IOException leaves it empty and the result step
                // shows the not-found toast.
                addresses = new ArrayList<Address>();
                try {
                    addresses = geocoder.getFromLocation(selectedLatLng.latitude,
                            selectedLatLng.longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onGeocodeResult(String result) {
            super.onPostExecute(result);

            String lat = String.valueOf(selectedLatLng.latitude);
            String lng = String.valueOf(selectedLatLng.longitude);
            String addressLine1 = null;
            String addressLine2 = null;
            String addressLine3 = null;
            String addressLine4 = null;

            // Joins up to four address lines with ", ", skipping nulls: lines "A", null, "C" give
            // "A, C". If every line is null, the address text is left unchanged.
            if (addresses != null && addresses.size() > 0) {
                if (addresses.get(0).getAddressLine(0) != null) {
                    addressLine1 = addresses.get(0).getAddressLine(0);

                }
                if (addresses.get(0).getAddressLine(1) != null) {
                    addressLine2 = addresses.get(0).getAddressLine(1);

                }
                if (addresses.get(0).getAddressLine(2) != null) {
                    addressLine3 = addresses.get(0).getAddressLine(2);
                }
                if (addresses.get(0).getAddressLine(3) != null) {
                    addressLine4 = addresses.get(0).getAddressLine(3);
                }

                if (addressLine2 != null) {
                    addressLine1 = addressLine1 == null ? addressLine2 : addressLine1 + ", " + addressLine2;
                }
                if (addressLine3 != null) {
                    addressLine1 = addressLine1 == null ? addressLine3 : addressLine1 + ", " + addressLine3;
                }
                if (addressLine4 != null) {
                    addressLine1 = addressLine1 == null ? addressLine4 : addressLine1 + ", " + addressLine4;
                }
                if (addressLine1 != null) {
                    addressView.setText(addressLine1);
                }


            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.not_location), Toast.LENGTH_LONG).show();
            }

            // Re-enables the controls and writes the new coordinates even when nothing was found,
            // so saving then stores the new coordinates with the old address text.
            addressView.setEnabled(true);
            setLocationButton.setEnabled(true);
            latView.setText(lat);
            lngView.setText(lng);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return geocodeInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onGeocodeResult((String) result);
        }
    }


    /**
     * Measures the map and marker after layout. Half the marker height is added so that, when the
     * marker image is centred on the map, the projected point is its bottom edge.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        mapWidth = mapView.getWidth();
        mapHeight = mapView.getHeight();
        markerHeight = markerView.getHeight();

        centerX = mapWidth / 2;
        centerY = (mapHeight / 2) + (markerHeight / 2);
    }


    @Override
    public void onMapReady(GoogleMap map)
    {
        // The camera starts at the stored or fallback coordinates. The saved address and its
        // coordinates are shown as is, without a lookup.
        this.map = map;
        // Double.valueOf throws on stored text that is not numeric.
        LatLng selectedLatLng = new LatLng(
                Double.valueOf(latString), Double.valueOf(lngString));
        CameraPosition cp = new CameraPosition.Builder().target(selectedLatLng).zoom(17.0F).build();
        addressView.setText(savedAddress);
        latView.setText(latString);
        lngView.setText(lngString);
        this.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cp));

        // Below Android M, permissions are granted at install, so the client is rebuilt and the
        // blue dot enabled without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                this.buildApiClient();
                this.map.setMyLocationEnabled(true);
                this.map.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } else {
            this.buildApiClient();
            this.map.setMyLocationEnabled(true);
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
        }

    }

    @SuppressWarnings({"unused", "deprecation"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The picked place's coordinates go to the views only when reverse geocoding finds an
        // address; the camera moves to zoom 18 either way.
        super.onActivityResult(requestCode, resultCode, data);
        Integer PLACE_PICKER_REQUEST = 1;
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(this, data);
                LatLng latLng = place.getLatLng();
                Double lat = latLng.latitude;
                Double lon = latLng.longitude;
                Boolean geocoder = Geocoder.isPresent();
                Geocoder coder = new Geocoder(activity, Locale.getDefault());

                try {
                    addresses = coder.getFromLocation(lat, lon, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        String addressLine = addresses.get(0).getAddressLine(0);
                        String locality = addresses.get(0).getLocality();
                        String city = addresses.get(0).getAdminArea();
                        String lat1 = String.valueOf(lat);
                        String lng = String.valueOf(lon);
                        latView.setText(lat1);
                        lngView.setText(lng);

                        // The place name is joined with "," and no space, unlike the other parts.
                        addressView.setText(place.getName() + "," + addressLine + ", " + locality + ", " + city);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(18.0F).build();
                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cp));
            }
        } else if (resultCode == com.google.android.gms.location.places.ui.PlaceAutocomplete.RESULT_ERROR) {
            com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(this, data);
        }
    }


    /**
     * Saves whatever the three views show, including the fallback coordinates if the user never
     * moved the map, then starts a new Favorite that reads them in onCreate.
     */
    public void onClick(View view)
    {
        if (view == setLocationButton)
        {
            String lat = latView.getText().toString();
            String lng = lngView.getText().toString();
            String address = addressView.getText().toString();
            Intent intent = new Intent(getApplicationContext(), Favorite.class);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("f_address", address);
            editor.putString("f_lat", lat);
            editor.putString("f_lng", lng);

            editor.commit();
            startActivity(intent);
            finish();
        }
    }

    //Checking the Network
    NetworkReceiver connectivityReceiver = new NetworkReceiver();

    /**
     * Unregisters the receiver registered in onCreate; leaving it registered would leak it past
     * this activity.
     */
    @Override
    protected void onDestroy() {

        Log.v("CheckNetworkStatus", "onDestory");
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * apiClient is built in onCreate, so it is non-null here; onStop disconnects it.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        apiClient.disconnect();
    }
}
