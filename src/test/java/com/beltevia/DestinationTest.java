/*
 * Tests the destination picker (UjiCobaTujuan), the saved-place form (Favorite) and its map picker
 * (FavoriteMap1) for the seeded user 10001. Map screens are driven through mapOf(), which waits
 * for the GoogleMap, and drag(), which sends touch events to the map fragment's view and so moves
 * the camera that the screens read points from. Addresses for the form's picker come from
 * PlatformGeocoder.found, which AppTest clears before each test, so the picker finds nothing
 * unless platformGeocoderAnswers() has run. Screens pass data through the "cek" preferences (the
 * f_* keys into the form, dest_* and f_* out of the pickers), and saved places are checked on the
 * server through android/tesfavorite.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import standin.server.StandInServer;

/**
 * Installs the PlatformGeocoder shadow whose static found list the helpers set.
 */
@Config(shadows = PlatformGeocoder.class)
public class DestinationTest extends AppTest {

    private static final LatLng MONAS = new LatLng(-6.1754, 106.8272);
    /**
     * The address expected at MONAS, the start point that most tests use.
     */
    private static final String MONAS_ADDRESS = "Monumen Nasional, Jl. Medan Merdeka, Gambir, Kota Jakarta Pusat, DKI Jakarta, Indonesia";
    /**
     * Home is the seeded user's saved place, named "Rumah", at this point and address.
     */
    private static final LatLng KEMANG = new LatLng(-6.2607, 106.8136);
    private static final String KEMANG_ADDRESS = "Jl. Kemang Raya, Bangka, Mampang Prapatan, Kota Jakarta Selatan, DKI Jakarta, Indonesia";
    /**
     * The address the destination screen finds a little east of MONAS, where the drag below takes
     * the map.
     */
    private static final String GAMBIR_ADDRESS = "Stasiun Gambir, Jl. Medan Merdeka Timur, Gambir, Kota Jakarta Pusat, DKI Jakarta, Indonesia";

    // ---- destination ----

    @Test
    public void destinationOpensFromTheOrderScreenAtTheStartPointAndBackReturns() {
        Ujicoba order = orderScreenAtMonas();
        UjiCobaTujuan dest = destinationFrom(order);
        GoogleMap map = mapOf(dest);
        // The destination map opens centred on the order screen's pickup point at zoom 17.
        assertEquals(MONAS, map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0);

        click(dest, R.id.back);
        // Back starts the order screen again and finishes the destination screen, rather than only
        // popping it.
        next(dest, Ujicoba.class);
        assertTrue(dest.isFinishing());
    }

    @Test
    public void draggingTheMapFillsInTheAddressOfThePointUnderTheMarker() {
        UjiCobaTujuan dest = destinationAt(MONAS);
        mapOf(dest);
        // Moving the finger 300 px to the left pans the map east, so the longitude must grow by
        // more than 0.003.
        drag(dest, -300, 0);   // finger to the left: the map pans east, to the station
        waitFor("address", () -> text(dest, R.id.Address).equals(GAMBIR_ADDRESS));
        assertTrue(Double.parseDouble(text(dest, R.id.lng)) > MONAS.longitude + 0.003);
        // Confirming is allowed once an address has been found.
        assertTrue(dest.findViewById(R.id.set_location).isEnabled());
    }

    @Test
    public void searchingAPlaceShowsItAndMovesTheMap() {
        UjiCobaTujuan dest = destinationAt(MONAS);
        GoogleMap map = mapOf(dest);
        click(dest, R.id.Address);
        // Tapping the address field starts the place search for a result; the test answers it with
        // a chosen place.
        Intent picker = shadowOf(dest).getNextStartedActivityForResult().intent;
        LatLng station = new LatLng(-6.1767, 106.8306);
        shadowOf(dest).receiveResult(picker, Activity.RESULT_OK,
                PlaceAutocomplete.resultIntent("Stasiun Gambir", GAMBIR_ADDRESS, station));
        // The shown text is the place name, a comma without a space, and then its address.
        waitFor("address", () -> text(dest, R.id.Address).equals("Stasiun Gambir," + GAMBIR_ADDRESS));
        assertEquals("-6.1767", text(dest, R.id.lat));
        assertEquals(station, map.getCameraPosition().target);
    }

    @Test
    public void myLocationButtonUsesTheCurrentLocation() {
        UjiCobaTujuan dest = destinationAt(MONAS);
        GoogleMap map = mapOf(dest);
        LatLng here = new LatLng(-6.2443, 106.8002);
        // Set after the screen is up; the button reads the fix when it is clicked.
        lastKnownLocation(dest, here);
        click(dest, R.id.mylocation);
        waitFor("address", () -> text(dest, R.id.Address).startsWith("Blok M, Jl. Melawai"));
        assertEquals("106.8002", text(dest, R.id.lng));
        assertEquals(here, map.getCameraPosition().target);
        // The button also turns on the map's own location layer.
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void homeFromTheSavedPlacesFillsTheDestination() {
        UjiCobaTujuan dest = destinationFrom(orderScreenAtMonas());
        GoogleMap map = mapOf(dest);
        // The home slot shows its saved name, while the empty office slot keeps its default label.
        assertEquals("Rumah", text(dest, R.id.addHome));
        assertEquals(app.getString(R.string.addOffice), text(dest, R.id.addOffice));
        click(dest, R.id.addHome);
        // Filled at once from the saved place, with no address lookup to wait for.
        assertEquals(KEMANG_ADDRESS, text(dest, R.id.Address));
        assertEquals(KEMANG, map.getCameraPosition().target);
    }

    @Test
    public void confirmingStoresTheDestinationAndOpensTheOrderScreen() {
        UjiCobaTujuan dest = destinationAt(MONAS);
        mapOf(dest);
        // A zero-length drag leaves the map on the start point but still makes the screen look up
        // that point's address, which destinationAt() left empty.
        drag(dest, 0, 0);
        waitFor("address", () -> text(dest, R.id.Address).equals(MONAS_ADDRESS));
        click(dest, R.id.set_location);
        SharedPreferences prefs = prefs();
        // Confirming stores the destination, its coordinates and an int flag of "1" in the shared
        // preferences before starting the order screen.
        assertEquals("1", prefs.getString("int", ""));
        assertEquals(MONAS_ADDRESS, prefs.getString("tujuan", ""));
        assertEquals(text(dest, R.id.lat), prefs.getString("dest_lat", ""));
        // Longitude is compared within 0.0001, since it comes from the camera rather than being
        // copied from the start point.
        assertEquals(Double.parseDouble(prefs.getString("dest_lng", "")), MONAS.longitude, 0.0001);
        next(dest, Ujicoba.class);
        assertTrue(dest.isFinishing());
    }

    @Test
    public void emptyDestinationAndAPointWithoutAddressAreRefused() {
        // the order screen's start point when it has no location fix: far from every known place
        UjiCobaTujuan dest = destinationAt(new LatLng(-6.9181, 107.616376));
        mapOf(dest);
        click(dest, R.id.set_location);
        // Confirming with an empty address gives the dest_kosong toast, starts nothing and stores
        // no destination.
        assertEquals(app.getString(R.string.dest_kosong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dest).getNextStartedActivity());
        assertEquals("", prefs().getString("tujuan", ""));

        drag(dest, 50, 50);
        // A point without an address gives the not_location toast but leaves confirming enabled.
        waitForToast(app.getString(R.string.not_location));
        assertEquals("", text(dest, R.id.Address));
        assertTrue(dest.findViewById(R.id.set_location).isEnabled());
    }

    // ---- saved places ----

    @Test
    public void savingAPlaceStoresItAndShowsItOnTheFavouritesBar() throws Exception {
        Ujicoba order = orderScreenAtMonas();
        // A plain click on an empty slot opens the form for a new place, named Office and filled
        // with the order screen's pickup address.
        click(order, R.id.addOffice);
        Favorite favorite = next(order, Favorite.class);
        assertEquals("Office", text(favorite, R.id.nama));
        assertEquals(text(order, R.id.Address), text(favorite, R.id.address));
        type(favorite, R.id.nama, "Kantor");
        type(favorite, R.id.note, "Lobi utara");
        click(favorite, R.id.simpan);
        Ujicoba back = next(favorite, Ujicoba.class);

        // Index 1 is the new place: the server numbers it slot "2" and stores the pickup point's
        // coordinates.
        JSONObject office = server("android/tesfavorite", "kode_user", "10001").getJSONArray("data").getJSONObject(1);
        assertEquals("2", office.getString("no"));
        assertEquals("Kantor", office.getString("nama"));
        assertEquals("Lobi utara", office.getString("note"));
        assertEquals(MONAS.latitude, office.getDouble("lat"), 0.0001);
        // The order screen started after saving reloads its favourites and shows the new name.
        waitFor("favourites bar", () -> text(back, R.id.addOffice).equals("Kantor"));
    }

    @Test
    public void deletingAPlaceAfterConfirmingRemovesIt() {
        Favorite favorite = homeFromTheOrderScreen();
        // A long press on a saved slot opens the form in edit mode, where delete is shown.
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.delete).getVisibility());
        click(favorite, R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ujicoba back = next(favorite, Ujicoba.class);
        // A success of "0" here means the server now has no saved places for this user.
        assertServer("0", server("android/tesfavorite", "kode_user", "10001"), "success");
        waitFor("favourites bar", () -> text(back, R.id.addHome).equals(app.getString(R.string.addHome)));
    }

    @Test
    public void pickingThePlaceOnTheMapReturnsItToTheForm() {
        Favorite favorite = homeFromTheOrderScreen();
        // Typed before leaving for the map, and it has to survive the round trip.
        type(favorite, R.id.note, "Pagar biru");
        click(favorite, R.id.address);
        FavoriteMap1 picker = next(favorite, FavoriteMap1.class);
        GoogleMap map = mapOf(picker);
        assertEquals(KEMANG, map.getCameraPosition().target);

        // The next lookups return this address; the form's picker finds nothing without it.
        platformGeocoderAnswers("Jl. Kemang Selatan", "Mampang Prapatan", "DKI Jakarta");
        drag(picker, 40, 0);
        // After a drag the picker shows only the first address line; a 40 px drag to the right
        // pans the map west.
        waitFor("address", () -> text(picker, R.id.Address).equals("Jl. Kemang Selatan"));
        assertTrue(Double.parseDouble(text(picker, R.id.lng)) < KEMANG.longitude);

        click(picker, R.id.Address);
        Intent search = shadowOf(picker).getNextStartedActivityForResult().intent;
        platformGeocoderAnswers("Jl. Melawai", "Kebayoran Baru", "DKI Jakarta");
        shadowOf(picker).receiveResult(search, Activity.RESULT_OK,
                PlaceAutocomplete.resultIntent("Blok M", "Jl. Melawai", new LatLng(-6.2443, 106.8002)));
        // A search result shows the place name, a comma, then line, locality and admin area joined
        // with ", ".
        assertEquals("Blok M,Jl. Melawai, Kebayoran Baru, DKI Jakarta", text(picker, R.id.Address));
        assertEquals(new LatLng(-6.2443, 106.8002), map.getCameraPosition().target);

        lastKnownLocation(picker, MONAS);
        platformGeocoderAnswers("Jl. Medan Merdeka", "Gambir", "DKI Jakarta");
        click(picker, R.id.mylocation);
        // The my-location button shows the looked-up line, locality and admin area, with no place
        // name.
        assertEquals("Jl. Medan Merdeka, Gambir, DKI Jakarta", text(picker, R.id.Address));
        assertEquals(MONAS, map.getCameraPosition().target);

        click(picker, R.id.set_location);
        Favorite again = next(picker, Favorite.class);
        // Confirming writes the camera point and address to the f_* keys, with coordinates as
        // decimal text.
        assertEquals("-6.1754", prefs().getString("f_lat", ""));
        assertEquals("106.8272", prefs().getString("f_lng", ""));
        assertEquals("Jl. Medan Merdeka, Gambir, DKI Jakarta", prefs().getString("f_address", ""));
        assertEquals("Jl. Medan Merdeka, Gambir, DKI Jakarta", text(again, R.id.address));
        assertEquals("Pagar biru", text(again, R.id.note));
    }

    @Test
    public void savedPlaceFormRefusesAMissingNameOrAddressAndKeepsThePlaceWhenDeleteIsCancelled() {
        // an empty slot, opened while the order screen had no pickup address
        Favorite empty = favoriteForm("3", "", "", "0");
        assertFalse(empty.findViewById(R.id.simpan).isEnabled());
        assertEquals(View.GONE, empty.findViewById(R.id.delete).getVisibility());
        type(empty, R.id.nama, "Kampus");
        click(empty, R.id.simpan);
        // Clicking save with a name but no address shows formInvalid and stays on the form.
        assertEquals(app.getString(R.string.formInvalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        Favorite home = favoriteForm("1", "Rumah", KEMANG_ADDRESS, "1");
        click(home, R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling the delete confirmation closes the dialog and keeps the place on the server.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertServer("1", server("android/tesfavorite", "kode_user", "10001"), "success");
    }

    @Test
    public void mapPickerWithoutAPlatformAddressKeepsTheOldTextButTakesThePoint() {
        Favorite home = favoriteForm("1", "Rumah", KEMANG_ADDRESS, "1");
        click(home, R.id.address);
        FavoriteMap1 picker = next(home, FavoriteMap1.class);
        mapOf(picker);
        drag(picker, 40, 0);
        waitForToast(app.getString(R.string.not_location));
        // Without an address the old text stays in the field, but the dragged point is still
        // taken.
        assertEquals(KEMANG_ADDRESS, text(picker, R.id.Address));
        assertTrue(Double.parseDouble(text(picker, R.id.lng)) < KEMANG.longitude);
    }

    @Test
    public void confirmingAnUntouchedMapKeepsThePointOfTheShownAddress() {
        Intent intent = new Intent(app, UjiCobaTujuan.class)
                .putExtra("awal_", MONAS_ADDRESS).putExtra("lat", MONAS.latitude).putExtra("lng", MONAS.longitude);
        UjiCobaTujuan dest = Robolectric.buildActivity(UjiCobaTujuan.class, intent).setup().get();
        mapOf(dest);
        click(dest, R.id.set_location);
        // Confirming without touching the map stores the coordinates the screen was opened with,
        // unchanged.
        assertEquals("-6.1754 106.8272", prefs().getString("dest_lat", "") + " " + prefs().getString("dest_lng", ""));

        Favorite home = favoriteForm("1", "Rumah", KEMANG_ADDRESS, "1");
        click(home, R.id.address);
        FavoriteMap1 picker = next(home, FavoriteMap1.class);
        mapOf(picker);
        click(picker, R.id.set_location);
        // The form's picker likewise keeps the f_lat and f_lng it was opened with, here the home
        // point.
        assertEquals("-6.2607 106.8136", prefs().getString("f_lat", "") + " " + prefs().getString("f_lng", ""));
    }

    @Test
    public void offlineDialogsAllGoOnReconnect() {
        UjiCobaTujuan dest = destinationAt(MONAS);
        // Every network reports disconnected; the screen learns of this only from the broadcast
        // that follows.
        network(NetworkInfo.State.DISCONNECTED);
        dest.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("offline dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Connecton Internet", shadowOf(first).getMessage().toString());
        // A second broadcast while still offline may put up another dialog, so both the first and
        // the latest must close.
        dest.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        network(NetworkInfo.State.CONNECTED);
        dest.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One broadcast after reconnecting must close every offline dialog still showing.
        waitFor("dialogs gone", () -> !first.isShowing() && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void mapScreensLocateBeforeTheMapAndReleaseEveryLocationClientWhenStopped() throws Exception {
        ActivityController<FavoriteMap1> picker = Robolectric.buildActivity(FavoriteMap1.class).create();
        Intent intent = new Intent(app, UjiCobaTujuan.class).putExtra("awal_", "").putExtra("lat", MONAS.latitude).putExtra("lng", MONAS.longitude);
        ActivityController<UjiCobaTujuan> dest = Robolectric.buildActivity(UjiCobaTujuan.class, intent).create();
        // The clients made during onCreate; the checks below require these to be disconnected too.
        GoogleApiClient[] first = {picker.get().apiClient, dest.get().apiClient};
        lastKnownLocation(picker.get(), MONAS);
        // Clicking before the map exists must not fail, since the screen has its location before
        // its map.
        click(picker.get(), R.id.mylocation); // the map is not there yet
        picker.start().resume().visible();
        dest.start().resume().visible();
        mapOf(picker.get());
        mapOf(dest.get());
        picker.pause().stop();
        dest.pause().stop();
        // Reads the client's private connected field by reflection, because there is no public
        // flag to check.
        Field connected = GoogleApiClient.class.getDeclaredField("connected");
        connected.setAccessible(true);
        // Checks the clients from onCreate and the current ones after stopping, so that no client
        // stays connected.
        for (GoogleApiClient client : new GoogleApiClient[]{first[0], first[1], picker.get().apiClient, dest.get().apiClient}) {
            assertFalse(connected.getBoolean(client));
        }
    }

    @Test
    public void savingOrDeletingAPlaceWithTheServerUnreachableAsksToTryAgain() {
        Favorite home = favoriteForm("1", "Rumah", KEMANG_ADDRESS, "1");
        // With the server down, saving and deleting must each show the retry toast and leave the
        // form open.
        StandInServer.stop();
        try {
            click(home, R.id.simpan);
            waitForToast("Please try again");
            // Clears the first toast, so that the second wait cannot pass on it.
            ShadowToast.reset();
            click(home, R.id.delete);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForToast("Please try again");
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            StandInServer.start(18080);
        }
    }

    // ---- helpers ----

    /** The order screen of a signed-in user whose phone is at the national monument. */
    private Ujicoba orderScreenAtMonas() {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        ActivityController<Ujicoba> controller = Robolectric.buildActivity(Ujicoba.class);
        // The fix is set on the controller's activity before setup, so it is already there when
        // the screen looks for it during creation.
        lastKnownLocation(controller.get(), MONAS);
        Ujicoba order = controller.setup().get();
        // Both the saved places and the pickup address load in the background, so the test waits
        // for each.
        waitFor("favourites", () -> text(order, R.id.addHome).equals("Rumah"));
        waitFor("pickup", () -> text(order, R.id.Address).equals(MONAS_ADDRESS));
        return order;
    }

    private static UjiCobaTujuan destinationFrom(Ujicoba order) {
        // The destination field starts the destination screen, which next() then creates from that
        // intent.
        click(order, R.id.Tujuan);
        return next(order, UjiCobaTujuan.class);
    }

    /** The destination screen as the order screen opens it, with the start point and an empty address. */
    private UjiCobaTujuan destinationAt(LatLng start) {
        // An empty awal_ means no pickup address was known, so the address field opens empty.
        Intent intent = new Intent(app, UjiCobaTujuan.class)
                .putExtra("awal_", "").putExtra("lat", start.latitude).putExtra("lng", start.longitude);
        return Robolectric.buildActivity(UjiCobaTujuan.class, intent).setup().get();
    }

    /** The saved-place form as the order screen opens it: the slot's values in the f_* prefs. */
    private Favorite favoriteForm(String slot, String name, String address, String canDelete) {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        // commit() writes before the form opens and reads these keys; coordinates are the home
        // point's, or empty when there is no address.
        prefs().edit().putString("f_ID", slot).putString("f_nama", name).putString("f_note", "")
                .putString("f_address", address).putString("f_delete", canDelete)
                .putString("f_lat", address.isEmpty() ? "" : String.valueOf(KEMANG.latitude))
                .putString("f_lng", address.isEmpty() ? "" : String.valueOf(KEMANG.longitude)).commit();
        return open(Favorite.class);
    }

    private Favorite homeFromTheOrderScreen() {
        Ujicoba order = orderScreenAtMonas();
        // A long press, rather than a click, opens the saved place for editing.
        order.findViewById(R.id.addHome).performLongClick();
        return next(order, Favorite.class);
    }

    private static GoogleMap mapOf(Activity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("map", () -> map[0] != null);
        return map[0];
    }

    /** A finger drag across the map by (dx, dy) pixels, after the window got focus (marker measured). */
    private static void drag(Activity screen, float dx, float dy) {
        // Gives the screen window focus first, so the marker is measured before any point is read
        // from it.
        screen.onWindowFocusChanged(true);
        View view = screen.getFragmentManager().findFragmentById(R.id.map).getView();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single move step 50 ms after the down, then the up at the same spot, so the map pans
        // by exactly (dx, dy).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static void platformGeocoderAnswers(String line, String locality, String adminArea) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        // Stays set for the rest of the test, since only AppTest's setup clears it.
        PlatformGeocoder.found = Collections.singletonList(address);
    }

    /** The screen's device has this last GPS fix. */
    private static void lastKnownLocation(Activity screen, LatLng point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        // A current time on the fix, so it is as recent as a live reading.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled as well, so a screen that checks it before reading the last fix
        // still finds this one.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void network(NetworkInfo.State state) {
        // Changes every network the connectivity service lists to the same state.
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(state);
        }
    }

    private SharedPreferences prefs() {
        // The same preferences that signedInAs() writes and that the screens read and store their
        // values in.
        return app.getSharedPreferences("cek", Context.MODE_PRIVATE);
    }
}
