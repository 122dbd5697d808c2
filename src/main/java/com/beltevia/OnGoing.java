/*
 * Runs the ride-in-progress screen. It shows the order passed in the launching intent, draws the
 * pickup-to-destination route once the map is ready, and then polls the server on a one-second
 * countdown kept in countdownLabel. When the count reaches 10, CheckOrderTask refreshes the order
 * and, depending on status_order, updates the "cek" preferences or leaves for another screen. At
 * 0, DriverLocationTask fetches the driver's position and asks for a route, which onRouteLoaded
 * draws. The countdown continues only while cek_status is order_ambil, tiba_pickup or
 * pickup_finish. Cancelling runs through a five-option dialog, an optional reason dialog and
 * CancelOrderTask.
 */
package com.beltevia;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.chat.MainChat;
import com.beltevia.direction.DirectionFinder;
import com.beltevia.direction.DirectionFinderListener;
import com.beltevia.direction.Route;
import com.beltevia.direction.DirectionsCallback;
import com.beltevia.direction.DirectionsFetcher;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map, location-client and directions callback target. DirectionFinder and
 * DirectionsFetcher are handed this instance and report back through the overridden methods below.
 * The cancel-option buttons also route into onClick here.
 */
public class OnGoing extends AppCompatActivity implements View.OnClickListener, DirectionsCallback, DirectionFinderListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    /**
     * tripStatusLabel is looked up only in onResume, and only when lambungNumber is above zero.
     * The status_order 1 branches of the refresh tasks then write to it.
     */
    TextView pickLabel, destLabel, dateLabel, timeLabel, costLabel, remarkLabel, driverNameLabel, lambungLabel, plateLabel, tripStatusLabel, orderCodeLabel;
    ImageView backImage, pickImage, driverImage;
    ImageButton reloadButton;

    SupportMapFragment mapFragment;

    PendingResult<LocationSettingsResult> locationResult;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;

    /**
     * Order details are seeded from the intent extras in onCreate and overwritten by
     * CheckOrderTask and ReloadOrderTask. pickupLatLng and destLatLng stay as strings and are
     * passed to the direction classes as they are.
     */
    String pickupAddress, destAddress, timeText, dateText, statusText, costText, orderCode, remarkText, driverName, driverPhotoUrl, plateNumber, lambungText, pickupLatLng, destLatLng;

    android.support.v7.app.AlertDialog cancelReasonDialog, cancelOptionsDialog;

    /**
     * reloadFirst equal to 1 makes ReloadOrderTask open and close its own progress dialog. A
     * lambungNumber above zero is what lets onResume start the countdown. fixedFare is the int
     * fare that updateOrderViews formats.
     */
    int reloadFirst = 1, lambungNumber, fixedFare;

    /**
     * driverPosition is "0" until DriverLocationTask finds a marker, and then holds "lat,lng".
     * cekStatus mirrors the cek_status preference: onCreate and every runCountdown tick re-read
     * it, and the tasks that follow a tick use that value.
     */
    String driverPosition, orderStatus, bookingFlag, cekStatus;

    Button cancelOption1, cancelOption2, cancelOption3, cancelOption4, cancelOption5;

    EditText remarkEdit;

    String cancelReason;
    /**
     * Reason-dialog state. It is "0" at first and "1" after an empty reason was submitted, so the
     * next reason dialog flags the field. It becomes "2" once a non-empty reason has been sent.
     */
    String reasonError = "0";
    String logTag = "ONGOING";
    String driverStatus;

    /**
     * passengerDrawable also supplies the pickup image in updateOrderViews. The two scaled bitmaps
     * are the icons for the start and end markers of the pickup-to-destination route.
     */
    BitmapDrawable passengerDrawable, markerDrawable;
    Bitmap passengerBitmap, markerBitmap;

    /**
     * onCreate builds this from the default currency instance, replacing the symbol with "Rp ",
     * the decimal separator with '.' and the grouping separator with ','.
     */
    DecimalFormat priceFormat;

    private GoogleMap googleMap;
    private ProgressDialog progressDialog;

    /**
     * Empty message text for the route progress dialog, so only its title carries text.
     */
    String placeholder = "";

    /**
     * Shared by two tasks. DriverLocationTask fills it with the marker array and reads it within
     * doInBackground. RatingNavigationTask fills it with the order data and reads it again in its
     * onPostExecute.
     */
    JSONArray orderArray;

    /**
     * The "cek" preferences file, which attachBaseContext also reads for the language. Keys such
     * as cek_status and tiba_driver hold the ride state that the countdown, onResume and the
     * dialogs read and write.
     */
    SharedPreferences prefs;
    String resultCode, gender;

    /**
     * onCreate reassigns baseUrl and the three endpoints below from R.string.base_url, so requests
     * go to that resource value.
     */
    String baseUrl = "http://api.example/";
    String ambilTaksiUrl = baseUrl + "Maps/ambil_taksi", cancelUrl = baseUrl + "android/cancel", detailUrl = baseUrl + "android/detail_booking";

    /**
     * Created along with the activity on the main thread, so posted countdown ticks run there and
     * may update views directly.
     */
    Handler handler = new Handler();

    /**
     * pickupMarkers, driverMarkers and driverRoutes hold the driver-route overlays. showLoading
     * removes them from the map and empties these lists, and onRouteLoaded replaces the lists with
     * the overlays it adds.
     */
    private List<Marker> pickupMarkers = new ArrayList<>(), driverMarkers = new ArrayList<>();
    private List<Polyline> driverRoutes = new ArrayList<>();
    /**
     * routeMarkers, destMarkers and routeLines hold the pickup-to-destination overlays.
     * onDirectionFinderStart clears them and onDirectionFinderSuccess refills them.
     */
    private List<Marker> routeMarkers = new ArrayList<>(), destMarkers = new ArrayList<>();
    private List<Polyline> routeLines = new ArrayList<>();

    String checkOrderUrl;

    TextView countdownLabel;
    Button cancelButton, chatButton;

    /**
     * Shared HTTP helper. Every task here treats a null JSONObject from makeHttpRequest as a
     * failed call and keeps its "404" default.
     */
    JsonParser apiClient = new JsonParser();

    /**
     * Holds 1 until showDriverArrivedDialog sets it to 0, so the arrival dialog appears at most
     * once per activity instance.
     */
    int dialogShown = 1;

    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy, so it
     * stays active for the activity's whole life, not only while the activity is visible.
     */
    NetworkReceiver connectivityReceiver = new NetworkReceiver();

    /**
     * Each tick re-enters runCountdown. The chain continues only while runCountdown or a finished
     * task posts this runnable again.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            runCountdown();
        }
    };

    /**
     * Returns bounds spanning both points, or null when either point is null. With two equal
     * points the bounds collapse to that single point.
     */
    private LatLngBounds buildBounds(LatLng pickupLatLng, LatLng destLatLng) {
        LatLngBounds bounds = null;
        if (pickupLatLng != null && destLatLng != null) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(pickupLatLng).include(destLatLng);
            bounds = boundsBuilder.build();
        }
        return bounds;
    }

    /**
     * Posts an ongoing notification with id 0. Tapping it opens Status_order with the order code
     * and the current cek_status. CancelOrderTask and the teardown branches of CheckOrderTask and
     * ReloadOrderTask cancel ids 0 and 1.
     */
    private void showArrivedNotification(String msg) {
        long[] vibrateArray = {1000, 1000, 1000, 1000, 1000};
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent statusIntent = new Intent(OnGoing.this, Status_order.class);
        statusIntent.putExtra("kode_order", orderCode);
        statusIntent.putExtra("status_order", prefs.getString("cek_status", ""));
        // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of the
        // existing pending intent instead of creating a second one.
        PendingIntent statusPending = PendingIntent.getActivity(OnGoing.this, 0, statusIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.name_app))
                .setContentText(msg)
                .setColor(Color.GRAY)
                .setOngoing(true)
                .setContentIntent(statusPending);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing id 0 replaces any notification this method posted earlier, so a later status
        // message overwrites the earlier one rather than stacking.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Called from onRouteLoaded while cekStatus is order_ambil, with the route's duration text. It
     * clears dialogShown before building the dialog so later route updates skip it. The dialog can
     * only be closed with its button.
     */
    private void showDriverArrivedDialog(String duration) {
        dialogShown = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InvitationDialog);
        builder.setMessage(getString(R.string.driver_tiba)+" "+duration);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown when the cancel endpoint answers "2". Confirming writes tiba_driver "2", which
     * onResume turns into the R.string.enjoy label with the chat button hidden.
     */
    private void showCancelInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InvitationDialog);
        builder.setMessage("Membatalkan order ketika sudah di dalam mobil hanya bisa dilakukan oleh driver");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor statusEditor = prefs.edit();
                statusEditor.putString("tiba_driver", "2");
                // commit writes synchronously, so the value is stored before the dialog closes and
                // the next onResume reads it.
                statusEditor.commit();

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown from onCreate when lambungNumber is non-zero and tiba_driver is "1". It is
     * informational only and can also be dismissed by tapping outside.
     */
    private void showPaymentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InvitationDialog);
        builder.setMessage(getString(R.string.tibaDriver));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sets reloadFirst so ReloadOrderTask shows its progress dialog, then refetches the order from
     * detailUrl. The countdown is left untouched.
     */
    private void reloadOrder() {
        reloadFirst = 1;

        new ReloadOrderTask().execute();
    }

    /**
     * Asks location services whether device settings allow high-accuracy location.
     * setAlwaysShow(true) asks for the resolution dialog to be offered without a "never" choice.
     * onCreate calls this right after the client starts connecting.
     */
    private void setupLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        locationResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        locationResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Opens the system prompt to enable location. Its outcome returns to
                            // the activity result under request code 1000.
                            status.startResolutionForResult(OnGoing.this, 1000);
                            Toast.makeText(getApplicationContext(), "GPS Tidak aktif", Toast.LENGTH_LONG).show();
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(getApplicationContext(), "c", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Draws the pickup-to-destination route. onDirectionFinderStart already handled the previous
     * markers and lines. The lists are replaced so they track only what this call adds. Each route
     * adds a start marker, an end marker and one line. With an empty list (a failed request)
     * nothing is drawn, and the progress dialog from onDirectionFinderStart is closed all the same.
     */
    @Override
    public String onDirectionFinderSuccess(List<Route> routes) {
        routeLines = new ArrayList<>();
        routeMarkers = new ArrayList<>();
        destMarkers = new ArrayList<>();

        for (Route route : routes) {
            // The zoom-16 move is superseded within the same iteration by the bounds move below.
            // The camera therefore ends up fitted to the start and end points with 230 px of
            // padding.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(route.startLocation, 16.0F));

            routeMarkers.add(googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(passengerBitmap))
                    .position(route.startLocation)));

            destMarkers.add(googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                    .position(route.endLocation)));

            PolylineOptions polylineOptions = new PolylineOptions().geodesic(true).color(Color.BLUE).width(10.0F);

            for (int i = 0; i < route.points.size(); i++)
                polylineOptions.add(route.points.get(i));

            routeLines.add(googleMap.addPolyline(polylineOptions));

            // buildBounds receives two freshly built points here, so it does not return null in
            // this call. Only the start and end are fitted, not the intermediate route points.
            LatLngBounds latLngBounds = buildBounds(new LatLng(route.startLat, route.startLng), new LatLng(route.endLat, route.endLng));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 230));
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            // With several routes, the dialog closes on the first pass and the isShowing check
            // turns the later passes into no-ops.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // A failed or empty directions result skips the loop entirely, so this is what closes the
        // dialog opened by onDirectionFinderStart in that case.
        if (routes.isEmpty() && progressDialog != null) {
            progressDialog.dismiss();
        }

        return null;
    }

    /**
     * Once the client connects, this replaces the settings-check request with a 1-second,
     * balanced-power request.
     */
    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        int permissionCheck = ContextCompat.checkSelfPermission(this, "com.cc.permission.MAPS_RECEIVE");
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Keeps the map for the route callbacks. When neither location permission is granted, the
     * method neither enables the my-location layer nor requests any route.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Move the map's my-location button to the top
            View locationButton = ((View) mapFragment.getView().findViewById(1).getParent()).findViewById(2);

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 200);
            rlp.setMargins(0, 70, 0, 100);

            this.googleMap.setMyLocationEnabled(true);
            // An empty destination goes to onLocationReady. Otherwise DirectionFinder is given
            // this activity as its listener, and onDirectionFinderStart and
            // onDirectionFinderSuccess handle the pickup-to-destination overlays.
            if (destAddress.equals("")) {
                onLocationReady();
            } else {
                try {
                    // The raw lat/lng strings from the extras are passed through. An encoding
                    // failure is only printed, and no route is drawn.
                    new DirectionFinder(this, pickupLatLng, destLatLng).execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws each driver route as a red 5-px line with a 50x50 taxi marker at its start. The list
     * fields get new objects so the next showLoading removes only this call's overlays. For the
     * order_ambil and tiba_pickup states it may also raise the arrival dialog and the proximity
     * alert.
     */
    @Override
    public void onRouteLoaded(List<Route> routes) {
        BitmapDrawable mapBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.marker_taxi);
        Bitmap pinBitmap = mapBitmap.getBitmap();
        Bitmap markerMap = Bitmap.createScaledBitmap(pinBitmap, 50, 50, false);

        driverRoutes = new ArrayList<>();
        pickupMarkers = new ArrayList<>();
        driverMarkers = new ArrayList<>();

        for (Route route : routes) {
            Marker pickupMarker = googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(markerMap))
                    .position(route.startLocation));
            pickupMarkers.add(pickupMarker);

            PolylineOptions polylineOptions = new PolylineOptions().geodesic(true).color(Color.RED).width(5.0F);

            for (int i = 0; i < route.points.size(); i++)
                polylineOptions.add(route.points.get(i));

            Polyline driverRoute = googleMap.addPolyline(polylineOptions);
            driverRoutes.add(driverRoute);

            String distanceText = route.distance.text;
            String durationText = route.duration.text;

            // The last two characters give the unit: "2.5 km" yields "km", while "850 m" yields "
            // m" and goes to the non-km branch.
            String distanceUnit=distanceText.substring(distanceText.length()-2);

            // cekStatus was refreshed by the runCountdown tick that led to this route, and
            // dialogShown limits the dialog to a single showing.
            if (cekStatus.equals("order_ambil") && dialogShown ==1){
                showDriverArrivedDialog(durationText);
            }

            if(cekStatus.equals("order_ambil") || cekStatus.equals("tiba_pickup")){
                Log.i("On Going", "jarak kata terkahir "+ distanceText);
                // Distances given in km only alert when not more than 1 km; other units always alert
                if(distanceUnit.equals("km")){

                    try {
                        // Only the first three characters are parsed. "0.8 km" gives 0.8 and
                        // alerts, and "2.5 km" gives 2.5 and only logs. "12 km" gives "12 ", which
                        // parses as 12 after trimming. "1,234 km" throws NumberFormatException,
                        // which is caught, so no alert is raised.
                        Double distanceValue = Double.valueOf(distanceText.substring(0, 3));
                        if(distanceValue>1){
                            Log.i("On Going", "jarak lebih dari satu km");
                        }else {
                            Log.i("On Going", "jarak kurang dari satu km");
                            // The alert is a single 500 ms vibration plus a long toast that
                            // repeats the distance and duration texts.
                            Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                            vibs.vibrate(500);

                            Toast.makeText(
                                    getApplicationContext(), "jarak driver "+distanceText+", perkiraan waktu sampai lokasi Anda "+durationText, Toast.LENGTH_LONG).show();
                        }
                    }catch (NumberFormatException ex){
                        System.out.println("kesalahan "+ex.getMessage());
                    }


                }else{
                    Log.i("On Going", "jarak kurang dari satu km");
                    Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibs.vibrate(500);

                    Toast.makeText(
                            getApplicationContext(), "jarak driver "+distanceText+", perkiraan waktu sampai lokasi Anda "+durationText, Toast.LENGTH_LONG).show();
                }

            }else{
                // Other states, such as pickup_finish, keep the drawn route but skip both the
                // dialog and the alert.
                continue;
            }

        }
    }

    /**
     * Runs before onCreate, so it reads the "cek" file through newBase rather than prefs. An empty
     * language keeps the device locale, "US" selects en_US, and any other value selects the "in"
     * locale. LocaleWrapper then wraps the context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences settings = newBase.getSharedPreferences("cek", 0);
        String currentLang = settings.getString("language", "");

        Locale locale;
        if (currentLang.equals("")) {
            locale = Locale.getDefault();
        } else if (currentLang.equals("US")) {
            locale = new Locale("en", "US");
        } else {
            locale = new Locale("in");
        }
        super.attachBaseContext(com.beltevia.Pengaturan.LocaleWrapper.wrap(newBase, locale));
    }

    /**
     * Removes every driver-route marker and polyline from the map and empties the three lists, so
     * a fresh driver route can be drawn on a clean map.
     */
    @Override
    public void showLoading() {
        if (pickupMarkers != null) {
            for (Marker mark : pickupMarkers) {
                mark.remove();
            }

            // Walking back to front and removing by object empties each list one element at a
            // time.
            for (int i = pickupMarkers.size() - 1; i >= 0; i--) {
                Marker mark = pickupMarkers.get(i);
                pickupMarkers.remove(mark);
            }

            pickupMarkers.clear();
        }

        if (driverMarkers != null) {
            for (Marker pickMark : driverMarkers) {
                pickMark.remove();
            }

            for (int i = driverMarkers.size() - 1; i >= 0; i--) {
                Marker pickMark = driverMarkers.get(i);
                driverMarkers.remove(pickMark);
            }

            driverMarkers.clear();
        }

        if (driverRoutes != null) {
            for (Polyline route : driverRoutes) {
                route.remove();
            }

            for (int i = driverRoutes.size() - 1; i >= 0; i--) {
                Polyline route = driverRoutes.get(i);
                driverRoutes.remove(route);
            }

            pickupMarkers.clear();
        }
    }

    /**
     * Reconnects immediately after a suspension, and the connection callbacks run again once the
     * client is back.
     */
    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    /**
     * Pushes the current order fields into the views. It runs from onCreate and from the
     * status_order "1" branches of the refresh tasks. status_order "5" hides cancel; "1" hides
     * both cancel and chat.
     */
    public void updateOrderViews() {
        if (orderStatus.equals("5")) {
            cancelButton.setVisibility(View.GONE);
        } else if (orderStatus.equals("1")) {
            cancelButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
        }

        pickLabel.setText(pickupAddress);
        destLabel.setText(destAddress);
        // This formats the int field fixedFare, not the String fixedFare that the refresh tasks
        // read. The cost shown therefore changes only when onCreate or RatingNavigationTask
        // assigns the field. Example: 25000 appears grouped as 25,000 after "Rp ".
        costLabel.setText(priceFormat.format(fixedFare));
        dateLabel.setText(dateText + "/");
        timeLabel.setText(timeText);
        plateLabel.setText(plateNumber);
        lambungLabel.setText(lambungText);
        remarkLabel.setText(remarkText);
        driverNameLabel.setText(driverName);
        orderCodeLabel.setText(" : " + orderCode);
        pickImage.setImageBitmap(passengerDrawable.getBitmap());
        // Each call starts a new download of the driver photo, so every refresh fetches it again.
        new DriverPhotoTask(driverImage).execute(driverPhotoUrl);

        // bookingFlag "0" hides the back arrow. onBackPressed still applies its own bookingFlag
        // rule for the system back key.
        if (bookingFlag.equals("0")) {
            backImage.setVisibility(View.GONE);
        }
    }

    /**
     * Closes any earlier progress dialog before opening a new one, so repeated route requests
     * leave only one dialog. It then removes the previous pickup-to-destination overlays from the
     * map.
     */
    @Override
    public void onDirectionFinderStart() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(this, this.getString(R.string.tunggu) + "...", placeholder, true);

        if (routeMarkers != null) {
            for (Marker marker : routeMarkers) {
                marker.remove();
            }

            routeMarkers.clear();
        }

        if (destMarkers != null) {
            for (Marker marker : destMarkers) {
                marker.remove();
            }

            destMarkers.clear();
        }

        if (routeLines != null) {
            for (Polyline polyline : routeLines) {
                polyline.remove();
            }

            routeLines.clear();
        }
    }

    /**
     * Builds a location-services client with this activity as both callback targets and starts
     * connecting. The result arrives later in onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Decrements the number in countdownLabel and picks the next step. Starting from the 15 set by
     * DriverLocationTask, this call shows 14, and one-second posts bring it to 10. At 10
     * CheckOrderTask runs and posts the next tick when it finishes. Ticks then run from 9 to 0,
     * where DriverLocationTask fetches the driver and restarts the count at 15. That makes about
     * 14 seconds plus two requests per cycle.
     */
    public void runCountdown() {
        cekStatus = prefs.getString("cek_status", "");

        // parseInt needs the label to hold an integer; any other text throws
        // NumberFormatException.
        int hitungan = Integer.parseInt(countdownLabel.getText().toString()) - 1;
        countdownLabel.setText(hitungan + "");

        Log.i("OnGoing", "Waktu mundur "+(hitungan - 1));
        Log.i("OnGoing", "Cek status pref "+cekStatus);

        // Any other cek_status, including one removed by a cancel, ends the chain because no
        // further tick is posted.
        if (cekStatus.equals("order_ambil") || cekStatus.equals("tiba_pickup") || cekStatus.equals("pickup_finish")) {
            if (Integer.parseInt(countdownLabel.getText().toString()) == 0) {
                // Neither task branch posts a tick here, because each task resumes the countdown
                // from its own onPostExecute.
                new DriverLocationTask().execute();
            } else if (Integer.parseInt(countdownLabel.getText().toString()) == 10){
                new CheckOrderTask().execute();
            } else {
                // Every other count posts the next tick one second later.
                handler.postDelayed(countdownRunnable, 1000);
            }
        } else {
            // Also drops any tick still queued, such as one posted by onResume.
            handler.removeCallbacks(countdownRunnable);
        }
    }

    /**
     * Called from onMapReady when the order has no destination address; it performs no action.
     */
    public void onLocationReady() {
    }

    /**
     * Only bookingFlag "1" lets the user leave, and then to the Booking screen. Otherwise a dark
     * snackbar with a fixed message appears and the activity stays.
     */
    @Override
    public void onBackPressed() {
        if (bookingFlag.equals("1")) {
            startActivity(new Intent(getApplicationContext(), Booking.class));
            finish();
        } else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Mohon selesaikan pesanan ini terlebih dahulu", Snackbar.LENGTH_SHORT);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.DKGRAY);
            // The snackbar's own text view is fetched by id so its text can be set to white on the
            // dark background.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Handles the five buttons bound in showCancelDialog. The first four send their own label as
     * the cancel reason, and the fifth asks for a typed reason instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button's visible text becomes the keterangan value that CancelOrderTask posts.
            case R.id.c_1:
                cancelReason = cancelOption1.getText().toString();
                new CancelOrderTask().execute();
                break;
            case R.id.c_2:
                cancelReason = cancelOption2.getText().toString();
                new CancelOrderTask().execute();
                break;
            case R.id.c_3:
                cancelReason = cancelOption3.getText().toString();
                new CancelOrderTask().execute();
                break;
            case R.id.c_4:
                cancelReason = cancelOption4.getText().toString();
                new CancelOrderTask().execute();
                break;
            case R.id.c_5:
                showReasonDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up preferences, currency formatting, the map and the location client, and reads the
     * order from the intent extras. It then binds the views and listeners and fills them via
     * updateOrderViews. The countdown itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Endpoints are R.string.base_url plus '/' and a path, replacing the field initialisers
        // before super.onCreate runs. checkOrderUrl is assigned here as well.
        baseUrl = getString(R.string.base_url)+"/";
        ambilTaksiUrl = baseUrl+"Maps/ambil_taksi";
        cancelUrl = baseUrl+"android/cancel";
        detailUrl = baseUrl+"android/detail_booking";
        checkOrderUrl = baseUrl+"android/pengecekan_order";

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_on_going);

        // This is the same "cek" file that attachBaseContext reads. jk, tiba_driver and cek_status
        // decide the passenger icon, the payment dialog and the initial status.
        prefs = this.getSharedPreferences("cek", 0);
        gender = prefs.getString("jk", "");
        driverStatus = prefs.getString("tiba_driver","");
        cekStatus = prefs.getString("cek_status", "");

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(connectivityReceiver, filter);

        priceFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();

        formatRp.setCurrencySymbol("Rp ");
        formatRp.setMonetaryDecimalSeparator('.');
        formatRp.setGroupingSeparator(',');

        priceFormat.setDecimalFormatSymbols(formatRp);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady reads destAddress and the lat/lng strings set below. It runs as a later
        // main-thread callback, after this method has returned.
        mapFragment.getMapAsync(this);

        buildGoogleApiClient();
        setupLocationRequest();

        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // reads below would throw.
        Bundle bundle = getIntent().getExtras();
        // Missing string keys read as null and missing int keys read as 0.
        orderCode = bundle.getString("kodeOrder");
        pickupLatLng = bundle.getString("pickup_latlng");
        destLatLng = bundle.getString("dest_latlng");
        pickupAddress = bundle.getString("pickup");
        destAddress = bundle.getString("dest");
        costText = bundle.getString("cost");
        fixedFare = bundle.getInt("biaya_fix");
        timeText = bundle.getString("time");
        dateText = bundle.getString("date");
        statusText = bundle.getString("status");
        lambungNumber = bundle.getInt("noLambung");
        driverName = bundle.getString("nama_driver");
        driverPhotoUrl = bundle.getString("foto_driver");
        remarkText = bundle.getString("remark");
        plateNumber = bundle.getString("no_polisi");
        orderStatus = bundle.getString("status_order");
        bookingFlag = bundle.getString("booking");

        // A missing or zero noLambung is displayed as "-", and onResume then leaves the countdown
        // off.
        lambungText = String.valueOf(lambungNumber);

        Log.i("no lambung", lambungText);

        if (lambungText.equals("0")) {
            lambungText = "-";
        } else {
            if (driverStatus.equals("1")){
                showPaymentDialog();
            }

        }

        // status "2" is labelled Booking and any other value On Going.
        if (statusText.equals("2")) {
            statusText = "Booking";
        } else {
            statusText = "On Going";
        }

        // Only the exact value "Bapak" selects the male icon. Any other value, including an empty
        // jk, selects the female one.
        if (gender.equals("Bapak")) {
            passengerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.m_male);
        } else {
            passengerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.m_female);
        }

        markerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_marker_red);

        Bitmap pBitmap = passengerDrawable.getBitmap();
        Bitmap mBitmap = markerDrawable.getBitmap();

        // Scaled once to 50x50 px and reused for every start and end marker of the
        // pickup-to-destination route.
        passengerBitmap = Bitmap.createScaledBitmap(pBitmap, 50, 50, false);
        markerBitmap = Bitmap.createScaledBitmap(mBitmap, 50, 50, false);


        countdownLabel = (TextView) findViewById(R.id.waktu_mundur);
        pickLabel = (TextView) findViewById(R.id.pick);
        destLabel = (TextView) findViewById(R.id.dest);
        costLabel = (TextView) findViewById(R.id.cost);
        dateLabel = (TextView) findViewById(R.id.date);
        timeLabel = (TextView) findViewById(R.id.time);
        remarkLabel = (TextView) findViewById(R.id.remark);
        driverNameLabel = (TextView) findViewById(R.id.namaDriver);
        lambungLabel = (TextView) findViewById(R.id.no_lambung);
        plateLabel = (TextView) findViewById(R.id.plat);
        orderCodeLabel = (TextView) findViewById(R.id.order_kode);

        backImage = (ImageView) findViewById(R.id.back);
        pickImage = (ImageView) findViewById(R.id.Imagepick);
        driverImage = (ImageView) findViewById(R.id.image_driver);
        reloadButton = (ImageButton) findViewById(R.id.reload);
        cancelButton = (Button) findViewById(R.id.cancel);
        chatButton = (Button) findViewById(R.id.chat);

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OnGoing.this, MainChat.class);
                Bundle bundle = new Bundle();
                bundle.putString("kode_order", orderCode);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadOrder();
            }
        });

        // Must run after every view above has been looked up, since it writes to most of them.
        updateOrderViews();

        // Applies the same rule as onBackPressed to the on-screen back arrow.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookingFlag.equals("1")) {
                    Intent intent = new Intent(getApplicationContext(), Booking.class);
                    startActivity(intent);

                    finish();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Mohon selesaikan pesanan ini terlebih dahulu", Snackbar.LENGTH_SHORT);

                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.DKGRAY);
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
    }

    /**
     * Stops the countdown, unregisters the receiver from onCreate and closes any progress dialog
     * held in the activity field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.v("CheckNetworkStatus", "onDestory");

        handler.removeCallbacks(countdownRunnable);
        unregisterReceiver(connectivityReceiver);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(logTag, "On Pause .....");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(logTag, "On Restart .....");
    }

    /**
     * Re-reads tiba_driver, which the dialogs and the refresh tasks may have changed. When
     * lambungNumber is above zero, it restarts the countdown one second later and sets the trip
     * label.
     */
    @Override
    protected void onResume() {
        super.onResume();

        driverStatus = prefs.getString("tiba_driver","");

        Log.i(logTag, "On Resume .....");
        Log.i(logTag, "status order"+cekStatus);

        if (lambungNumber > 0) {
            // A task that ended while the screen was away may have posted a tick already.
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 1000);

            chatButton.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.VISIBLE);
            tripStatusLabel = (TextView) findViewById(R.id.trips);

            // tiba_driver "1" shows the R.string.tiba text. "2" shows the R.string.enjoy text at
            // result_font size with chat hidden. "3" shows the payment text with chat hidden, and
            // any other value shows ontheway.
            if(driverStatus.equals("1")){
                tripStatusLabel.setText(this.getString(R.string.tiba));
                Log.i(logTag, "Tiba");

            }else if(driverStatus.equals("2")){
                tripStatusLabel.setText(this.getString(R.string.enjoy));
                tripStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_font));
                chatButton.setVisibility(View.GONE);
                Log.i(logTag, "Berjalan");

            }else if(driverStatus.equals("3")){
                tripStatusLabel.setText(this.getString(R.string.payment));
                chatButton.setVisibility(View.GONE);
                Log.i(logTag, "Status Pembayaran");

            }else{
                tripStatusLabel.setText(this.getString(R.string.ontheway));

            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(logTag, "OnStart .....");
    }

    /**
     * Removing the tick here means no polling runs while the screen is hidden, and onResume starts
     * it again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Log.i(logTag, "On Stop .....");

        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Each call inflates a new cancel layout and rebinds the five buttons, so the option fields
     * always point at the latest dialog's buttons.
     */
    public void showCancelDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InvitationDialog);
        View view = this.getLayoutInflater().inflate(R.layout.cancel, null);
        builder.setView(view);

        cancelOption1 = (Button) view.findViewById(R.id.c_1);
        cancelOption2 = (Button) view.findViewById(R.id.c_2);
        cancelOption3 = (Button) view.findViewById(R.id.c_3);
        cancelOption4 = (Button) view.findViewById(R.id.c_4);
        cancelOption5 = (Button) view.findViewById(R.id.c_5);

        cancelOption1.setOnClickListener(this);
        cancelOption2.setOnClickListener(this);
        cancelOption3.setOnClickListener(this);
        cancelOption4.setOnClickListener(this);
        cancelOption5.setOnClickListener(this);

        builder.setCancelable(true);

        cancelOptionsDialog = builder.create();
        cancelOptionsDialog.show();
    }

    /**
     * Shows a reason prompt that can only be closed with its buttons. An error left by a previous
     * empty attempt appears on the field straight away.
     */
    public void showReasonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InvitationDialog);

        View reasonView = this.getLayoutInflater().inflate(R.layout.alert_batal, null);
        builder.setView(reasonView);
        remarkEdit = (EditText) reasonView.findViewById(R.id.remark);

        if (reasonError.equals("1")) {
            remarkEdit.setError(this.getString(R.string.Empty));
        }

        builder.setTitle(this.getString(R.string.why));
        builder.setCancelable(false);

        builder.setPositiveButton(this.getString(R.string.oke), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        cancelReason = remarkEdit.getText().toString();

                        // An empty reason reopens the five-option dialog, not this one. Picking
                        // the fifth option again rebuilds this dialog with the error shown.
                        if (cancelReason.isEmpty()) {
                            reasonError = "1";
                            showCancelDialog();
                        } else {
                            reasonError = "2";

                            new CancelOrderTask().execute();
                        }
                    }
                }
        );

        // The negative button only closes the dialog, and cancelReason keeps whatever value was
        // last assigned.
        builder.setNegativeButton(this.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );

        cancelReasonDialog = builder.create();
        cancelReasonDialog.show();
    }

    /**
     * Sends the cancel request with the chosen reason and acts on the server's "success" value.
     * "1" clears the ride state and returns to Booking, "2" opens showCancelInfoDialog, and
     * anything else only closes the progress dialog.
     */
    class CancelOrderTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reset first, so a null response or a JSON error reads as failure.
            resultCode = "404";
            // The dialog is stored in the activity field, replacing any earlier reference, so
            // onPostExecute and onDestroy can close it.
            progressDialog = new ProgressDialog(OnGoing.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(OnGoing.this.getString(R.string.tunggu) + "...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> param = new ArrayList<>();

            // kode_order and keterangan are the form fields posted to the cancel endpoint.
            param.add(new BasicNameValuePair("kode_order", orderCode));
            param.add(new BasicNameValuePair("keterangan", cancelReason));

            try {
                JSONObject json = apiClient.makeHttpRequest(cancelUrl, "POST", param);
                if (json != null) {
                    resultCode = json.getString("success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (resultCode.equals("1")) {
                // Removing cek_status makes any later countdown tick take the stop branch.
                // Notifications 0 and 1 are cleared together with it.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("cek_booking");
                editor.putString("cek_finish", "0");
                editor.remove("cek_status");
                editor.commit();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(0);
                notificationManager.cancel(1);

                Toast.makeText(getApplicationContext(), OnGoing.this.getString(R.string.batalBooking), Toast.LENGTH_LONG).show();

                Intent intent = new Intent(getApplicationContext(), Booking.class);
                startActivity(intent);
                finish();
            }else if (resultCode.equals("2")){
                showCancelInfoDialog();
            }
        }
    }

    /**
     * Periodic order refresh fired at count 10. It fetches the order from detailUrl and acts on
     * status_order. "2" only commits, "1" switches to pickup_finish, and "5" or "6" sets
     * order_payment and opens the rating flow. "4" or "0" clears the ride state and opens Ujicoba.
     */
    class CheckOrderTask extends AsyncTask<String, String, String> {
        /**
         * This fixedFare is a String local to the task and shadows the activity's int fixedFare.
         */
        String success, fixedFare;
        JSONArray data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            success = "404";
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> post = new ArrayList<>();
            post.add(new BasicNameValuePair("kodeOrder", orderCode));

            try {
                JSONObject json = apiClient.makeHttpRequest(detailUrl, "POST", post);
                Log.i("OnGoing", "post json cek order "+post);
                Log.i("OnGoing", "respone json cek order "+json);

                if (json != null) {
                    success = json.getString("success");
                    // data is filled only on success, and onPostExecute reads it only after
                    // checking success.
                    if (success.equals("1")) {
                        data = json.getJSONArray("data");
                    }
                }
            } catch (JSONException e) {
                success = "404";
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (success.equals("1")) {
                try {
                    // Several entries overwrite the same fields, so the last one wins. An empty
                    // array leaves every field at its previous value, orderStatus included. A
                    // JSONException partway leaves the fields partly updated, and the branches
                    // below still act on orderStatus.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject order = data.getJSONObject(i);

                        pickupLatLng = order.getString("pickup_latlng");
                        destLatLng = order.getString("dest_latlng");
                        pickupAddress = order.getString("d_pickup");
                        destAddress = order.getString("d_dest");
                        timeText = order.getString("d_time");
                        dateText = order.getString("d_date");
                        remarkText = order.getString("remark");
                        costText = order.getString("d_cost");
                        fixedFare = order.getString("biaya_fix");
                        statusText = order.getString("d_book");
                        orderStatus = order.getString("status_order");
                        driverPhotoUrl = order.getString("foto_driver");
                        lambungNumber = order.getInt("noLambung");
                        driverName = order.getString("nama_driver");
                        plateNumber = order.getString("plat_mobil");
                    }

                    // cekStatus here is the activity field that the tick starting this task
                    // refreshed.
                    if (cekStatus.equals("finish_order")){
                        costText = fixedFare;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // These staged edits are stored only by branches that call commit. A status_order
                // outside the handled values discards them.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("cek_booking");
                editor.putString("cek_finish", "2");

                // "2" only stores the staged keys, and the countdown carries on through the tick
                // posted at the end.
                if (orderStatus.equals("2")) {
                    editor.commit();
                } else if (orderStatus.equals("1")) {
                    // Setting cek_status to pickup_finish makes the next DriverLocationTask route
                    // the driver to the destination instead of the pickup.
                    editor.putString("cek_status", "pickup_finish");
                    editor.putString("tiba_driver", "2");
                    editor.putString("kode_order", orderCode);
                    editor.commit();

                    // The notification's tap target carries the cek_status value just committed.
                    showArrivedNotification("Penumpang telah terjemput");
                    tripStatusLabel.setText(OnGoing.this.getString(R.string.enjoy));
                    chatButton.setVisibility(View.GONE);
                    // Refreshes the labels from the fields just copied, while the cost still comes
                    // from the int fixedFare.
                    updateOrderViews();
                } else if(orderStatus.equals("5")) {
                    editor.putString("cek_status", "order_payment");
                    editor.putString("kode_order", orderCode);
                    editor.commit();

                    showArrivedNotification("Pembayaran telah dilakukan silakan memberi rating untuk driver");
                    new RatingNavigationTask().execute();
                    return;
                } else if(orderStatus.equals("6")) {
                    editor.putString("cek_status", "order_payment");
                    editor.putString("kode_order", orderCode);
                    editor.commit();

                    showArrivedNotification("Pembayaran telah dilakukan silakan memberi rating untuk driver");
                    new RatingNavigationTask().execute();
                    return;
                }else if (orderStatus.equals("4")) {
                    // "4" and "0" run the same teardown: notifications are cleared, the ride keys
                    // removed and cek_cancel set to "1", then Ujicoba opens and this activity
                    // finishes.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(0);
                    notificationManager.cancel(1);

                    editor.remove("cek_booking");
                    editor.putString("cek_finish", "0");
                    editor.remove("cek_status");
                    editor.putString("cek_cancel", "1");
                    editor.commit();

                    Intent ujicoba = new Intent(getApplicationContext(), Ujicoba.class);
                    startActivity(ujicoba);

                    finish();
                } else if(orderStatus.equals("0")){
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(0);
                    notificationManager.cancel(1);

                    editor.remove("cek_booking");
                    editor.putString("cek_finish", "0");
                    editor.remove("cek_status");
                    editor.putString("cek_cancel", "1");
                    editor.commit();

                    Intent ujicoba = new Intent(getApplicationContext(), Ujicoba.class);
                    startActivity(ujicoba);

                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please check your connection internet", Toast.LENGTH_LONG).show();
            }

            // The paid branches return above: RatingNavigationTask stops the countdown and restarts
            // it itself on failure, so a tick posted here too would run a second chain. This line
            // also runs on failure, so a failed check is retried on the next cycle.
            handler.postDelayed(countdownRunnable, 1000);
        }
    }


    /**
     * Fires at count 0. It posts lambungNumber to ambilTaksiUrl and keeps the last marker's
     * "lat,lng". It then requests a route from that position and restarts the countdown at 15.
     */
    class DriverLocationTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reset so that a failed or empty response leaves the short value "0", which
            // onPostExecute skips.
            driverPosition = "0";
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> post = new ArrayList<>();
            // The request identifies the car only by lambungNumber, not by the order code.
            String lambungString = String.valueOf(lambungNumber);
            post.add(new BasicNameValuePair("noLambung", lambungString));

            try {
                JSONObject json = apiClient.makeHttpRequest(ambilTaksiUrl, "POST", post);
                if (json != null) {
                    orderArray = json.getJSONArray("marker");

                    Log.i("onGoing", "json ambil driver dan posisi driver : "+orderArray);

                    // Each element overwrites driverPosition, so with several markers only the
                    // last one is used.
                    for (int i = 0; i < orderArray.length(); i++) {
                        JSONObject order = orderArray.getJSONObject(i);

                        // Storing each json item in variable
                        driverPosition = order.getString("lat") + "," + order.getString("lng");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The length check filters out the "0" left when no position was read.
            if (driverPosition.length() > 3) {
                try {
                    String cekStatus = prefs.getString("cek_status", "");

                    // A fresh read of cek_status decides the target: after pickup_finish the route
                    // goes to destLatLng, otherwise to pickupLatLng.
                    if (cekStatus.equals("pickup_finish")) {
                        new DirectionsFetcher(OnGoing.this, driverPosition, destLatLng).requestRoute();
                    } else {
                        new DirectionsFetcher(OnGoing.this, driverPosition, pickupLatLng).requestRoute();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            Log.i("ongoing", "posisi driver "+driverPosition);

            // Runs whether or not a route was requested, so a failed position fetch still keeps
            // the countdown going.
            countdownLabel.setText("15");
            runCountdown();
        }
    }

    /**
     * Manual refresh from the reload button. It makes the same request and field updates as
     * CheckOrderTask but has its own progress dialog. It posts no notification and no countdown
     * tick afterwards.
     */
    class ReloadOrderTask extends AsyncTask<String, String, String> {
        String success, fixedFare;
        /**
         * Shadows the activity's progressDialog field, so only this task opens and closes this
         * dialog.
         */
        ProgressDialog progressDialog;
        JSONArray data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            success = "404";
            if (reloadFirst == 1) {
                progressDialog = new ProgressDialog(OnGoing.this);
                progressDialog.setMessage(OnGoing.this.getString(R.string.tunggu));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> post = new ArrayList<>();
            post.add(new BasicNameValuePair("kodeOrder", orderCode));

            try {
                JSONObject json = apiClient.makeHttpRequest(detailUrl, "POST", post);
                Log.i("OnGoing", "post json reload "+post);
                Log.i("OnGoing", "respone json reload "+json);

                if (json != null) {
                    success = json.getString("success");
                    if (success.equals("1")) {
                        data = json.getJSONArray("data");
                    }
                }
            } catch (JSONException e) {
                success = "404";
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // reloadOrder always sets reloadFirst to 1 before executing, so the dialog opened in
            // onPreExecute is closed here.
            if (reloadFirst == 1) {
                progressDialog.dismiss();
            }

            if (success.equals("1")) {
                try {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject order = data.getJSONObject(i);

                        pickupLatLng = order.getString("pickup_latlng");
                        destLatLng = order.getString("dest_latlng");
                        pickupAddress = order.getString("d_pickup");
                        destAddress = order.getString("d_dest");
                        timeText = order.getString("d_time");
                        dateText = order.getString("d_date");
                        remarkText = order.getString("remark");
                        costText = order.getString("d_cost");
                        fixedFare = order.getString("biaya_fix");
                        statusText = order.getString("d_book");
                        orderStatus = order.getString("status_order");
                        driverPhotoUrl = order.getString("foto_driver");
                        lambungNumber = order.getInt("noLambung");
                        driverName = order.getString("nama_driver");
                        plateNumber = order.getString("plat_mobil");
                    }

                    if (cekStatus.equals("finish_order")){
                        costText = fixedFare;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("cek_booking");
                editor.putString("cek_finish", "2");

                // Unlike CheckOrderTask, "2" commits nothing here, so the staged cek_booking
                // removal and cek_finish value are dropped.
                if (orderStatus.equals("2")) {

                } else if (orderStatus.equals("1")) {
                    editor.putString("cek_status", "pickup_finish");
                    editor.putString("tiba_driver", "2");
                    editor.putString("kode_order", orderCode);
                    editor.commit();

                    tripStatusLabel.setText(OnGoing.this.getString(R.string.enjoy));
                    chatButton.setVisibility(View.GONE);
                    updateOrderViews();
                } else if (orderStatus.equals("5")) {
                    editor.putString("cek_status", "order_payment");
                    editor.putString("kode_order", orderCode);
                    editor.commit();

                    // RatingNavigationTask removes the countdown tick before fetching, so the paid
                    // branches need nothing more here.
                    new RatingNavigationTask().execute();
                } else if (orderStatus.equals("6")) {
                    editor.putString("cek_status", "order_payment");
                    editor.putString("kode_order", orderCode);
                    editor.commit();

                    new RatingNavigationTask().execute();
                } else if (orderStatus.equals("4")) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(0);
                    notificationManager.cancel(1);

                    editor.remove("cek_booking");
                    editor.putString("cek_finish", "0");
                    editor.remove("cek_status");
                    editor.putString("cek_cancel", "1");
                    editor.commit();

                    Intent ujicoba = new Intent(getApplicationContext(), Ujicoba.class);
                    startActivity(ujicoba);

                    finish();
                } else if (orderStatus.equals("0")) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(0);
                    notificationManager.cancel(1);

                    editor.remove("cek_booking");
                    editor.putString("cek_finish", "0");
                    editor.remove("cek_status");
                    editor.putString("cek_cancel", "1");
                    editor.commit();

                    Intent ujicoba = new Intent(getApplicationContext(), Ujicoba.class);
                    startActivity(ujicoba);

                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please check your connection internet", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Final fetch before rating. It stops the countdown and reads the fare, discount and driver
     * data, then opens Rating with them and finishes. On failure it restarts the countdown so
     * polling resumes.
     */
    class RatingNavigationTask extends AsyncTask<String, String, String> {
        String success, driverCode, customerOrderId;
        int cost, discount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Removed first so that no tick can start another refresh while this one is in flight.
            handler.removeCallbacks(countdownRunnable);

            success = "404";
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> post = new ArrayList<>();
            // Uses the same detail endpoint as the refresh tasks but reads biaya, potongan,
            // kode_driver and id_order_customer from the response.
            post.add(new BasicNameValuePair("kodeOrder", orderCode));

            try {
                JSONObject json = apiClient.makeHttpRequest(detailUrl, "POST", post);
                if (json != null) {
                    success = json.getString("success");
                    if (success.equals("1")) {
                        orderArray = json.getJSONArray("data");
                    }
                } else {
                    success = "404";
                }
            } catch (JSONException e) {
                success = "404";
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (success.equals("1")) {
                try {
                    for (int i = 0; i < orderArray.length(); i++) {
                        JSONObject order = orderArray.getJSONObject(i);

                        // Writes the activity's int fixedFare, since this task declares no local
                        // copy. A JSONException partway keeps the earlier values, and Rating is
                        // still opened with them.
                        cost = order.getInt("biaya");
                        fixedFare = order.getInt("biaya_fix");
                        discount = order.getInt("potongan");
                        driverName = order.getString("nama_driver");
                        driverPhotoUrl = order.getString("foto_driver");
                        driverCode = order.getString("kode_driver");
                        customerOrderId = order.getString("id_order_customer");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If the data array was empty, cost and discount stay 0 and driverCode and
                // customerOrderId stay null.
                Intent rating = new Intent(getApplicationContext(), Rating.class);

                Bundle bun = new Bundle();
                bun.putInt("biaya", cost);
                bun.putInt("biaya_fix", fixedFare);
                bun.putInt("potongan", discount);
                bun.putString("nama_driver", driverName);
                bun.putString("foto_driver", driverPhotoUrl);
                bun.putString("kode_driver", driverCode);
                bun.putString("id_order_customer", customerOrderId);
                bun.putString("kode_order", orderCode);
                rating.putExtras(bun);
                // finish after startActivity removes this screen, so going back from Rating does
                // not return here.
                startActivity(rating);

                finish();
            } else {
                // Restarting the tick keeps polling alive, and the next CheckOrderTask may start
                // this task again.
                handler.postDelayed(countdownRunnable, 1000);
                Toast.makeText(getApplicationContext(), "Please check your connection internet", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads the photo from the URL passed to execute and sets it on the given ImageView.
     * resultCode is the task's own, so it does not touch CancelOrderTask's result.
     */
    private class DriverPhotoTask extends AsyncTask<String, String, Bitmap> {
        ImageView imageView;
        Bitmap bitmap = null;
        String resultCode;

        public DriverPhotoTask(ImageView bmImage) {
            this.imageView = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Set before the download so that any exception leaves the ImageView unchanged.
            resultCode = "404";

            String url = urls[0];
            try {
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = new java.net.URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // Also reached when decodeStream returns null for undecodable data; the image view
                // is then cleared.
                resultCode = "1";
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                resultCode = "404";
            }

            return bitmap;
        }

        /**
         * bitmap holds the same value as result, since doInBackground sets and returns it.
         */
        protected void onPostExecute(Bitmap result) {
            if (resultCode.equals("1")) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
