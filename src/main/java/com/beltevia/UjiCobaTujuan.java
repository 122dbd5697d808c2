/*
 * Lets the user pick a destination on a map and returns it to the Ujicoba screen through the "cek"
 * shared preferences. onMapReady centres the camera from intent extras. When a touch ends, the
 * point under the fixed marker image is reverse-geocoded by GeocoderTask, which falls back to
 * AddressLookupTask's web geocoding request when the platform Geocoder gives nothing or fails.
 * Saved places from the local favorite table, the device's last known location and a
 * place-autocomplete search also fill the same three views: addressText, latText and lngText.
 * Those views are the shared state that the set-location button reads back and stores; the
 * GoogleApiClient is built in onCreate and connected and disconnected in onStart and onStop.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.db.DatabaseHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UjiCobaTujuan extends Activity implements OnClickListener, TouchFrameLayout.TouchListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
	TextView addressText;
	List<Address> addresses;
	String address;
	private ImageView markerImage;
	SharedPreferences preferences;
	Double latitude, longitude;
	LatLng selectedLatLng;
	LocationRequest locationRequest;
	PendingResult<LocationSettingsResult> locationResult;
	/**
	 * Request code for the location-settings resolution dialog; it differs from 1, the code used
	 * for place autocomplete.
	 */
	final static Integer resolutionRequestCode = 7;
	LocationManager locationManager;
	Location location;
	GoogleApiClient apiClient;
	private View mapView;
	private CustomMapFragment mapFragment;
	private GoogleMap map;
	/**
	 * Map size, marker height and centre stay at -1 until onWindowFocusChanged measures the views;
	 * centerX and centerY are the screen point that onTouch converts to coordinates.
	 */
	private int mapWidth = -1;
	private int mapHeight = -1;
	private int markerHeight = -1;
	private int centerX = -1;
	private int centerY = -1;
	TextView latText, lngText;
	Button setLocationButton;
	ProgressBar progressBar;
	TextView homeLabel, officeLabel, favoriteLabel,favorite1Label, homeIdView, officeIdView, favoriteIdView,favorite1IdView;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	String homeName,officeName,favoriteName,favorite1Name;
	String homePickup,officePickup,favoritePickup,favorite1Pickup;
	double homeLat,homeLng,officeLat,officeLng,favoriteLat,favoriteLng,favorite1Lat,favorite1Lng;
	String homeNote,officeNote,favoriteNote,favorite1Note;
	/**
	 * Used by AddressLookupTask to fetch and parse the geocoding response.
	 */
	JsonParser jsonParser = new JsonParser();
	String baseUrl = "http://taxi.example/";
	String favoriteUrl = baseUrl + "android/favorite1";
	/**
	 * Registered for connectivity changes in onCreate and unregistered in onDestroy.
	 */
	NetworkReceiver networkReceiver = new NetworkReceiver();
	/**
	 * Each slot status starts at "0"; loadFavorites sets it to that slot's row ID ("1" to "4")
	 * when the row exists.
	 */
	String homeStatus="0",officeStatus="0",favoriteStatus="0",favorite1Status="0";

	/**
	 * Jumps to the point without animation at zoom 18. It is used after an autocomplete result and
	 * by AddressLookupTask in mode "1".
	 */
	private void moveCamera(LatLng latlng) {
		CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(18f).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

	}

	/**
	 * Asks Play services whether the current device settings satisfy a high-accuracy request. Only
	 * RESOLUTION_REQUIRED leads to action: it opens the system dialog for turning location on.
	 * onCreate calls this right after buildApiClient, so apiClient is set by the time it runs.
	 */
	private void checkLocationSettings(){
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);//maximum accuracy

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);

		locationResult = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
		locationResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				com.google.android.gms.common.api.Status status = result.getStatus();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							// The dialog's outcome is delivered to onActivityResult with request
							// code 7.
							status.startResolutionForResult(UjiCobaTujuan.this, resolutionRequestCode);
							Toast.makeText(getApplicationContext(),"GPS Tidak aktif",Toast.LENGTH_LONG).show();

						} catch (IntentSender.SendIntentException t) {

						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						Toast.makeText(getApplicationContext(),"c",Toast.LENGTH_LONG).show();
						break;
				}
			}
		});

	}

	/**
	 * GeocoderTask reads the point from the selectedLatLng field, not from its parameters, so a
	 * later call overwrites the point a running task will show.
	 */
	private void geocodeSelected(LatLng latlng) {
		selectedLatLng = latlng;
		new GeocoderTask().execute();
	}

	/**
	 * Needs either location permission and a last known fused location; without both, nothing
	 * changes. The platform Geocoder is tried first. On IOException the web lookup runs in mode
	 * "0", which does not move the camera, so this method moves it directly in both paths.
	 */
	private void useCurrentLocation() {

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (ActivityCompat.checkSelfPermission(UjiCobaTujuan.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(UjiCobaTujuan.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				String strLat = String.valueOf(latitude);
				String strLng = String.valueOf(longitude);

				latText.setText(strLat);
				lngText.setText(strLng);
				Geocoder gcd = new Geocoder(UjiCobaTujuan.this, Locale.getDefault());
				try {
					// Asks for one result only; just the first address is used.
					addresses = gcd.getFromLocation(latitude, longitude, 1);
					if (addresses != null && !addresses.isEmpty()) {

						address = addresses.get(0).getAddressLine(0);
						String city = addresses.get(0).getLocality();
						String state = addresses.get(0).getAdminArea();
						String country = addresses.get(0).getCountryName();
						String postalCode = addresses.get(0).getPostalCode();
						String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL
						// Joins address line, locality and admin area with ", "; any part the
						// Geocoder leaves null appears as the text "null".
						addressText.setText(address + ", " + city + ", " + state);
						LatLng latLng = new LatLng(latitude, longitude);
						CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17f).build();
						map.setMyLocationEnabled(true);
						map.getUiSettings().setMyLocationButtonEnabled(false);
						map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

					}
				} catch (IOException e) {

					e.printStackTrace();
					// Concatenation happens before String.valueOf, so latitude -6.9 and longitude
					// 107.6 give "-6.9,107.6", the form the latlng query parameter takes.
					String latlng = String.valueOf(latitude + ","+ longitude);

					// Arguments: query string, latitude text, longitude text, mode "0" (no prefix,
					// no camera move) and an empty prefix.
					new AddressLookupTask().execute(latlng,String.valueOf(latitude),String.valueOf(longitude),"0","");
					LatLng latLng = new LatLng(latitude, longitude);
					CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17f).build();
					map.setMyLocationEnabled(true);
					map.getUiSettings().setMyLocationButtonEnabled(false);
					map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


				}
			}
		}



	}

	/**
	 * map stays null until onMapReady assigns it, so the first call always requests the map.
	 */
	private void initMap() {
		// Sets up the fragment only once. It passes this activity as the touch listener, which
		// onTouch implements.
		if (map == null) {
			mapFragment = (CustomMapFragment) getFragmentManager().findFragmentById(
					R.id.map);
			mapFragment.getMapAsync(this);
			mapFragment.setTouchListener(this);
		}
	}


	/**
	 * Opens the overlay autocomplete with its bounds bias set to a zero-size box at a single
	 * point, which leans results toward that area. The chosen place returns to onActivityResult
	 * with request code 1. Repairable Play services errors show the standard error dialog, and
	 * unavailable services show a toast.
	 */
	private void openPlacePicker() {
		try {
			PlaceAutocomplete.IntentBuilder builder = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY);
			LatLng latLng = new LatLng(-6.914744, 107.60981);
			builder.setBoundsBias(new LatLngBounds(latLng, latLng));
			Intent i = builder.build(UjiCobaTujuan.this);
			startActivityForResult(i, 1);
		} catch (GooglePlayServicesRepairableException e) {
			GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0).show();
		} catch (GooglePlayServicesNotAvailableException e) {
			Toast.makeText(this, "Google Play Services is not available: "
					+ GoogleApiAvailability.getInstance().getErrorString(e.errorCode), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads every favorite row ordered by ID and maps IDs "1" to "4" to the home, office, favorite
	 * and favorite1 slots; other IDs are ignored. A slot with an empty name shows its "add" string
	 * and gets no click listener. A named slot gets a listener that fills the three views with its
	 * saved pickup text and coordinates and animates the camera there. The label views must be
	 * found in onCreate before this runs.
	 */
	private void loadFavorites(){
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select ID,favoriteName,favoritePickup,lat,lng,note from favorite order by ID",null);
		// The loop repositions with moveToPosition(i) on every pass, so it depends only on
		// getCount; an empty table skips the loop and just closes the cursor.
		cursor.moveToFirst();
		for(int i=0; i<cursor.getCount() ;i++){
			cursor.moveToPosition(i);
			String idStr = cursor.getString(0);
			if(idStr.equals("1")){
				homeStatus="1";
				homeName = cursor.getString(1);
				homePickup = cursor.getString(2);
				homeLat = cursor.getDouble(3);
				homeLng = cursor.getDouble(4);
				homeNote = cursor.getString(5);
				if(homeName.equals("")){
					homeName = getString(R.string.addHome);
				}else{
					homeLabel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {

							// The listener reads the homeLat, homeLng and homePickup fields when
							// clicked, so it shows the values from the most recent loadFavorites
							// call.
							LatLng latLng = new LatLng(homeLat,homeLng);
							String latHome = String.valueOf(homeLat);
							String lngHome = String.valueOf(homeLng);
							latText.setText(latHome);
							lngText.setText(lngHome);
							addressText.setText(homePickup);
							final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(18f).build();
					map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
					});
				}
				homeLabel.setText(homeName);
			}
			if(idStr.equals("2")){
				// The status takes the row ID "2", not "1", matching the pattern of the other
				// slots.
				officeStatus="2";
				officeName = cursor.getString(1);
				officePickup = cursor.getString(2);
				officeLat = cursor.getDouble(3);
				officeLng = cursor.getDouble(4);
				officeNote = cursor.getString(5);
				if(officeName.equals("")){
					officeName = getString(R.string.addOffice);
				}else{
					officeLabel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							LatLng latLng = new LatLng(officeLat,officeLng);
							String latOffice = String.valueOf(officeLat);
							String lngOffice = String.valueOf(officeLng);
							latText.setText(latOffice);
							lngText.setText(lngOffice);
							addressText.setText(officePickup);
							final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(18f).build();
							map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
					});
				}
				officeLabel.setText(officeName);

			}
			if(idStr.equals("3")){
				favoriteStatus="3";
				favoriteName = cursor.getString(1);
				favoritePickup = cursor.getString(2);
				favoriteLat = cursor.getDouble(3);
				favoriteLng = cursor.getDouble(4);
				favoriteNote = cursor.getString(5);

				if(favoriteName.equals("")){
					favoriteName = getString(R.string.addFavorite);
				}else {
					favoriteLabel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							LatLng latLng = new LatLng(favoriteLat, favoriteLng);
							String latFav = String.valueOf(favoriteLat);
							String lngFav = String.valueOf(favoriteLng);
							latText.setText(latFav);
							lngText.setText(lngFav);
							addressText.setText(favoritePickup);
							final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(18f).build();
							map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
					});
				}
				favoriteLabel.setText(favoriteName);

			}
			if(idStr.equals("4")){
				favorite1Status="4";
				favorite1Name = cursor.getString(1);
				favorite1Pickup = cursor.getString(2);
				favorite1Lat = cursor.getDouble(3);
				favorite1Lng = cursor.getDouble(4);
				favorite1Note = cursor.getString(5);

				if(favorite1Name.equals("")){
					favorite1Name = getString(R.string.addFavorite);
				}else {
					favorite1Label.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							LatLng latLng = new LatLng(favorite1Lat, favorite1Lng);
							String latFa = String.valueOf(favorite1Lat);
							String lngFa = String.valueOf(favorite1Lng);
							latText.setText(latFa);
							lngText.setText(lngFa);
							addressText.setText(favorite1Pickup);
							final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(18f).build();
							map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
					});
				}
				favorite1Label.setText(favorite1Name);

			}
		}
		cursor.close();
	}



	// Reverse-geocodes through the Google Geocoding web service when the platform Geocoder gives no result.
	class AddressLookupTask extends AsyncTask<String, String, String> {
		/**
		 * Filled in doInBackground and read in onPostExecute. latText and lngText here are strings
		 * that hide the activity's TextViews of the same names, so the activity's views are
		 * reached through UjiCobaTujuan.this.
		 */
		String formattedAddress,latText,lngText;
		String mode,prefix = null;
		String status;
		@Override
		protected String doInBackground(String... positions) {
			try {

				// Set before the request so that any exception leaves "404" for onPostExecute.
				status ="404";
				// The request URL is the maps_api string resource followed by the geocode path and
				// the query.
				JSONObject jsonObject =jsonParser.getJsonFromUrl(getString(R.string.maps_api) + "geocode/json?latlng=" + positions[0] +"&sensor=true");
				latText = positions[1];
				lngText = positions[2];
				mode = positions[3];
				prefix = positions[4];
				Log.i("Ujicoba","json address parameter0 "+ positions[0]);
				Log.i("Ujicoba","json address parameter1 "+ latText);
				Log.i("Ujicoba","json address parameter2 "+ lngText);
				Log.i("Ujicoba","json address respone "+ jsonObject);

				if (jsonObject != null){
					// Only the first result is used; an empty results array throws inside the try,
					// so status stays "404".
					formattedAddress = jsonObject.getJSONArray("results").getJSONObject(0).getString("formatted_address");

					status="1";
					Log.i("Ujicoba","tes json respone reulst "+ formattedAddress);



				}
			} catch (Exception e) {
				Log.i("Ujicoba","tes json respone error "+ e.toString());

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(status.equals("1")) {
				addressText.setText(formattedAddress);
				if (mode.equals("1")){
					// In mode "1" the plain address is replaced by prefix plus address, for
					// example "Place Name," followed by the formatted address.
					addressText.setText(prefix+formattedAddress);
				}

				UjiCobaTujuan.this.latText.setText(latText);
				UjiCobaTujuan.this.lngText.setText(lngText);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.not_location), Toast.LENGTH_LONG).show();
			}
			// Re-enables the controls that GeocoderTask disabled in onPreExecute, on both success
			// and failure.
			addressText.setEnabled(true);
			setLocationButton.setEnabled(true);
				// Coordinates are parsed back from the strings passed in. Only mode "1" moves the
				// camera; mode "0" callers either move it themselves or already show that point.
				Double lat = Double.valueOf(latText);
				Double lng = Double.valueOf(lngText);
				if(mode.equals("1")){
					moveCamera(new LatLng(lat,lng));
				}


		}

	}

	/**
	 * Reverse-geocodes selectedLatLng off the UI thread into the shared addresses field and then
	 * renders it on the UI thread. The address view and the button stay disabled from onPreExecute
	 * until a result is shown.
	 */
	class GeocoderTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			if (selectedLatLng != null) {

				Geocoder geocoder = new Geocoder(UjiCobaTujuan.this, Locale.getDefault());
				// Reset to an empty list so that an IOException leaves a non-null empty list,
				// which sends onPostExecute to the web fallback.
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

		protected void onPreExecute() {
			addressText.setEnabled(false);
			setLocationButton.setEnabled(false);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			String strLat = String.valueOf(selectedLatLng.latitude);
			String strLng = String.valueOf(selectedLatLng.longitude);
			// Joins up to four address lines with ", " and skips null lines; for example, lines
			// "A", null and "C" give "A, C".
			if (addresses != null && addresses.size() > 0) {
				String address = null,addressLine1=null,addressLine2=null,addressLine3=null,addressLine4=null;
				if (addresses.get(0).getAddressLine(0) != null) {
					addressLine1 = addresses.get(0).getAddressLine(0);
					address = addressLine1;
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
				if (addressLine2 != null)
					address = address == null ? addressLine2 : address + ", " + addressLine2;
				if (addressLine3 != null)
					address = address == null ? addressLine3 : address + ", " + addressLine3;
				if (addressLine4 != null)
					address = address == null ? addressLine4 : address + ", " + addressLine4;
				if (address != null)
					addressText.setText(address);
				// On the fallback branch these stay disabled until AddressLookupTask's
				// onPostExecute re-enables them.
				addressText.setEnabled(true);
				setLocationButton.setEnabled(true);
				latText.setText(strLat);
				lngText.setText(strLng);

			} else {
				String latlng = String.valueOf(selectedLatLng.latitude+","+ selectedLatLng.longitude);
				// Mode "0" with no prefix, because the camera already shows the touched point.
				new AddressLookupTask().execute(latlng,String.valueOf(selectedLatLng.latitude),String.valueOf(selectedLatLng.longitude),"0","");

			}
		}
	}


	protected synchronized void buildApiClient() {
		// onMapReady builds a second client: the one it replaces is disconnected first.
		if (apiClient != null) {
			apiClient.disconnect();
		}
		// The new client is connected here at once; onStart's connect and onStop's disconnect then
		// act on whichever client is current.
		apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		apiClient.connect();
	}

	@Override
	public void onConnected(Bundle bundle) {


		// Replaces the high-accuracy request stored by checkLocationSettings with a one-second,
		// balanced-power request.
		locationRequest =  new LocationRequest();
		locationRequest.setInterval(1000);
		locationRequest.setFastestInterval(1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		if (ContextCompat.checkSelfPermission(this, "com.cc.permission.MAPS_RECEIVE") == PackageManager.PERMISSION_GRANTED) {

		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}





	@Override
	public void onConnectionSuspended(int arg0) {

	}



	/**
	 * Request code 1 is the place-autocomplete result. On success the place is geocoded locally
	 * and shown as "name,address, city, state", and the camera moves there. On IOException the web
	 * lookup runs in mode "1" with the prefix "name,", so the lookup task adds the name and moves
	 * the camera itself.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(UjiCobaTujuan.this, data);

				LatLng latLngLoc = place.getLatLng();

				Double latPlace = latLngLoc.latitude;
				Double lngPlace = latLngLoc.longitude;
				Geocoder gcdc = new Geocoder(UjiCobaTujuan.this, Locale.getDefault());

				try {
					addresses = gcdc.getFromLocation(latPlace, lngPlace, 1);

					// An empty Geocoder result leaves the views and the camera unchanged.
					if (addresses != null && !addresses.isEmpty()) {

						String address = addresses.get(0).getAddressLine(0);
						String city = addresses.get(0).getLocality();
						String state = addresses.get(0).getAdminArea();
						String strLat = String.valueOf(latPlace);
						String strLng = String.valueOf(lngPlace);
						latText.setText(strLat);
						lngText.setText(strLng);
						addressText.setText(place.getName()+","+address + ", " + city  + ", " + state);
						moveCamera(latLngLoc);

					}

				} catch (IOException e) {
					e.printStackTrace();
					String latlng = String.valueOf(latLngLoc.latitude+","+ latLngLoc.longitude);
					new AddressLookupTask().execute(latlng,String.valueOf(latLngLoc.latitude),String.valueOf(latLngLoc.longitude),"1",place.getName()+",");

				}

			}
		} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
			PlaceAutocomplete.getStatus(UjiCobaTujuan.this, data);
		}
	}






	@Override
	public void onClick(View v) {
		v.getId();
	}



	/**
	 * Order matters here: the views are found before loadFavorites sets their text and listeners,
	 * and buildApiClient runs before checkLocationSettings, which uses apiClient.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.ujicoba_tujuan);
		dbHelper = new DatabaseHelper(this);



		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkReceiver, filter);

		// The same "cek" file is read by attachBaseContext for the language and written by the
		// set-location button.
		preferences = getSharedPreferences("cek",MODE_PRIVATE);
		buildApiClient();
		Toolbar beranda = (Toolbar) findViewById(R.id.tool_bar);
		ImageView back;
		back = (ImageView)beranda.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				// Goes back by starting Ujicoba again and finishing this activity, rather than
				// only finishing it.
				Intent back = new Intent(getApplicationContext(), Ujicoba.class);
				startActivity(back);
				finish();
			}
		});


		addressText = (TextView) findViewById(R.id.Address);
		setLocationButton = (Button) findViewById(R.id.set_location);
		mapView = findViewById(R.id.map);
		markerImage = (ImageView) findViewById(R.id.imageMarker);
		ImageView mylocation = (ImageView) findViewById(R.id.mylocation);
		homeLabel = (TextView) findViewById(R.id.addHome);
		officeLabel = (TextView) findViewById(R.id.addOffice);
		favoriteLabel = (TextView) findViewById(R.id.addFavorite);
		favorite1Label = (TextView) findViewById(R.id.addFavorite1);
		homeIdView = (TextView) findViewById(R.id.idhome);
		officeIdView = (TextView) findViewById(R.id.idoffice);
		favoriteIdView = (TextView) findViewById(R.id.idfa);
		favorite1IdView = (TextView) findViewById(R.id.idfa1);
		latText = (TextView) findViewById(R.id.lat);
		lngText = (TextView) findViewById(R.id.lng);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		loadFavorites();
		mylocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			useCurrentLocation();
			}
		});





		setLocationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String address = addressText.getText().toString();

				// An empty address shows a toast and keeps the user on this screen.
				if(address.isEmpty()){
					Toast.makeText(getApplicationContext(), getString(R.string.dest_kosong), Toast.LENGTH_LONG).show();

				}else{
				String latStr = latText.getText().toString();
				String lngStr = lngText.getText().toString();

				// Stores the destination text and the coordinate strings exactly as the views show
				// them; commit writes synchronously, so the values are saved before Ujicoba
				// starts.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("int","1");
				editor.putString("tujuan",address);
				editor.putString("dest_lat",latStr);
				editor.putString("dest_lng",lngStr);
				editor.commit();

				Intent back = new Intent(getApplicationContext(), Ujicoba.class);
				startActivity(back);
				finish();
				}

			}
		});

		addressText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {


				openPlacePicker();


			}
		});
		// check if map is created successfully or not
		try {

			// Any exception while setting up the map is printed and leaves map null.
			initMap();

		} catch (Exception e) {
			e.printStackTrace();
		}



		checkLocationSettings();


	}



	@Override
	protected void onDestroy () {
		Log.v("CheckNetworkStatus", "onDestory");
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(networkReceiver);
	}



	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Expects the launching intent to carry extras: "lat" and "lng" as doubles and "awal_" as the
	 * initial address text; getDouble gives 0.0 for a missing key. On API 23 and up, the client is
	 * rebuilt and the my-location layer enabled only when fine location is granted. Below 23,
	 * permissions are granted at install, so both steps always run. The built-in button is hidden
	 * because the mylocation image calls useCurrentLocation.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {


		map = googleMap;
		Bundle extras = getIntent().getExtras();
		Double latBundle = extras.getDouble("lat");
		Double lngBundle = extras.getDouble("lng");
		String addString = extras.getString("awal_");
		LatLng latLng = new LatLng(latBundle, lngBundle);
		CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17f).build();
		addressText.setText(addString);
		latText.setText(String.valueOf(latBundle));
		lngText.setText(String.valueOf(lngBundle));
		map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(UjiCobaTujuan.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				buildApiClient();

				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(false);
			}
		} else {
			buildApiClient();

			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(false);
		}
	}
	@Override
	public void onTouch(MotionEvent event) {
		// Acts only when the finger lifts, so a drag geocodes once, at its final position.
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {
			Projection projection = null;
			if (map != null && map.getProjection() != null) {
				projection = map.getProjection();
			}
			if (projection != null) {
				// Converts the measured marker point to map coordinates. Before
				// onWindowFocusChanged runs, centerX and centerY are -1.
				LatLng latlng = projection.fromScreenLocation(new Point(centerX, centerY));
				geocodeSelected(latlng);
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// apiClient is built in onCreate, which runs before onStart, so it is set here.
		apiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		apiClient.disconnect();

	}

	/**
	 * Runs after layout on every focus change, including loss of focus. x is half the map width,
	 * and y is half the map height plus half the marker height; for example, a 1000-pixel map and
	 * an 80-pixel marker give y = 500 + 40 = 540.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mapWidth = mapView.getWidth();
		mapHeight = mapView.getHeight();
		markerHeight = markerImage.getHeight();
		centerX = (mapWidth) / 2;
		centerY = ((mapHeight) / 2) + (markerHeight / 2);
	}
	/**
	 * Reads the "language" key from "cek" before any resources load. An empty value keeps the
	 * device locale, "US" selects en-US, and any other non-empty value selects the "in" locale.
	 * The wrapped context is passed to super so the activity's resources resolve in that locale.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {

		SharedPreferences language = newBase.getSharedPreferences("cek",Context.MODE_PRIVATE);
		String lang = language.getString("language", "");
		Locale setLang = Locale.getDefault();
		if(!lang.equals("")) {

			if ("US".equals(lang)) {

				setLang = new Locale("en", "US");
			} else {
				setLang = new Locale("in");
			}

		}
		super.attachBaseContext(com.beltevia.Pengaturan.LocaleWrapper.wrap(newBase, setLang));
	}


}
