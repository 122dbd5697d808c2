/*
 * Drives the Ujicoba activity under Robolectric through pickup, destination, fare, favourites,
 * scheduling, permissions, network, tutorial and language, and through its error paths. Each test
 * starts signed in as the same user and has the "cek" prefs at hand. Helpers set the GPS fix
 * before or after creation, fetch the GoogleMap by idling the main looper, send a drag to the map
 * view, and read started activities and dialogs from Robolectric shadows. PlatformGeocoder is
 * installed as a shadow, and its static found list decides what reverse geocoding returns in the
 * tests that set it. Tests that stop the server restart it on port 18080 in a finally block, so
 * later tests find it running.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.db.DatabaseHelper;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** Ujicoba: jobs 1-9, 16-19. A phone-sized screen leaves the map room below the panels. */
@Config(shadows = PlatformGeocoder.class, qualifiers = "w360dp-h640dp")
public class OrderScreenTest extends AppTest {

    /**
     * The full addresses share the DKI suffix, and tests compare them exactly with the Address
     * field and the prefs, so any change to one string breaks the waits that match it.
     */
    static final String DKI = ", DKI Jakarta, Indonesia", MONAS = "Monumen Nasional, Jl. Medan Merdeka, Gambir, Kota Jakarta Pusat" + DKI,
            GAMBIR = "Stasiun Gambir, Jl. Medan Merdeka Timur, Gambir, Kota Jakarta Pusat" + DKI,
            KEMANG = "Jl. Kemang Raya, Bangka, Mampang Prapatan, Kota Jakarta Selatan" + DKI,
            BLOK_M = "Blok M, Jl. Melawai, Kebayoran Baru, Kota Jakarta Selatan" + DKI;

    /**
     * Taken fresh in signIn before each test, so every test writes to and reads from the same
     * prefs file the screen uses.
     */
    SharedPreferences prefs;

    @Before
    public void signIn() {
        prefs = app.getSharedPreferences("cek", Context.MODE_PRIVATE);
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
    }

    /**
     * Sets both the location-enabled flag and the last known GPS fix through the LocationManager
     * shadow. The same helper is used on an activity before creation (openAt) and after it has
     * opened (the my-location and permission tests).
     */
    private static void gps(Activity screen, boolean on, double lat, double lng) {
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(on);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * The GPS state is set on the activity before setup runs its creation lifecycle, so anything
     * read during creation already sees the fix and the enabled flag; setting it after open would
     * be too late for that.
     */
    private static Ujicoba openAt(boolean gpsOn, double lat, double lng) {
        ActivityController<Ujicoba> controller = Robolectric.buildActivity(Ujicoba.class);
        gps(controller.get(), gpsOn, lat, lng);
        return controller.setup().get();
    }

    /**
     * The one-element array lets the lambda store the map. Idling the main looper lets a posted
     * callback run first, and the method returns null if it still has not run.
     */
    private static GoogleMap map(Ujicoba screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The prefs UjiCobaTujuan leaves, pickup Monas. */
    private Ujicoba withDestination(String promo) {
        // Pickup Monas at (-6.1754, 106.8272) and Blok M at (-6.2443, 106.8002) are written
        // together with the given promo. commit is synchronous, so the activity sees all the keys
        // when it opens.
        prefs.edit().putString("int", "1").putString("ini", "1").putString("awal", MONAS)
                .putString("pickup_lat", "-6.1754").putString("pickup_lng", "106.8272").putString("tujuan", BLOK_M)
                .putString("dest_lat", "-6.2443").putString("dest_lng", "106.8002").putString("kode_promo", promo).commit();
        Ujicoba screen = open(Ujicoba.class);
        // Waiting for a non-empty fare lets callers read the distance, markers and money fields
        // right away.
        waitFor("fare", () -> !text(screen, R.id.money).isEmpty());
        return screen;
    }

    private static AlertDialog dialog() {
        // Only the most recent dialog is returned, cast to the support AlertDialog. A call made
        // while a platform dialog is the latest would fail that cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A view showing the text (also in the tutorial's overlays). */
    private static View shown(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole decor view, so text in overlays attached to it is found too. The
        // first match is returned, or null when none exists, which is what the tutorial test
        // asserts for a second run.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean startsNow(Activity from, Class<?> screen) {
        Intent intent;
        // Drains the queue of started activities until one targets the given class. Intents before
        // it are consumed, so a later call sees only starts that happen afterwards; the result is
        // false once the queue is empty.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (new ComponentName(from, screen).equals(intent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    private static void drag(Ujicoba screen, float dx, float dy) {
        View view = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The gesture starts at the centre of the map view: a down, one move by (dx, dy) and an up
        // at the moved point. For example, drag(screen, -300, 0) moves the finger 300 px to the
        // left.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static List<Address> medanMerdeka() {
        // One address with a single line, a locality and an admin area. The my-location test
        // expects all three joined as "Jl. Medan Merdeka Barat, Jakarta Pusat, DKI Jakarta", while
        // the permission test expects only the first line in the field.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Jl. Medan Merdeka Barat");
        address.setLocality("Jakarta Pusat");
        address.setAdminArea("DKI Jakarta");
        return List.of(address);
    }

    @Test
    public void opensWithGreetingDrawerMapAndFavourites() {
        Ujicoba screen = open(Ujicoba.class);
        assertNotNull(shown(screen, "Welcome, Mr. Budi Santoso"));
        View header = ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Budi Santoso", ((TextView) header.findViewById(R.id.n)).getText().toString());
        ImageView avatar = header.findViewById(R.id.image);
        // The avatar arrives after the screen opens, so the test waits until the ImageView holds a
        // BitmapDrawable instead of checking at once.
        waitFor("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        // "Rumah" in the home slot shows the favourites have arrived from the server.
        waitFor("favourites", () -> text(screen, R.id.addHome).equals("Rumah"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.map).getVisibility());
    }

    @Test
    public void myLocationButtonSetsThePickup() {
        // Set before the click, so the geocoder shadow answers the fix below with the Medan
        // Merdeka address.
        PlatformGeocoder.found = medanMerdeka();
        Ujicoba screen = open(Ujicoba.class);
        gps(screen, true, -6.1754, 106.8272);
        click(screen, R.id.mylocation);
        assertEquals("Jl. Medan Merdeka Barat, Jakarta Pusat, DKI Jakarta", text(screen, R.id.Address));
        assertEquals("-6.1754", text(screen, R.id.lat));
        // The camera moves to the fix; its latitude is checked to within 1e-6 degrees.
        assertEquals(-6.1754, map(screen).getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void draggingTheMapSetsThePickupUnderThePin() {
        Ujicoba screen = openAt(true, -6.1754, 106.8272);
        // at open, the current location's address comes from the geocode stand-in
        waitFor("address", () -> text(screen, R.id.Address).equals(MONAS));
        screen.onWindowFocusChanged(true); // as on a device, after the first layout
        drag(screen, -300, 0);
        waitFor("dragged address", () -> text(screen, R.id.Address).equals(GAMBIR));
        // The dragged pickup is also stored under "awal", not only shown in the field.
        assertEquals(GAMBIR, prefs.getString("awal", ""));
        // The lng field must match the camera target's longitude within 0.001 degrees, which ties
        // the pickup to the point under the pin.
        assertEquals(map(screen).getCameraPosition().target.longitude, Double.parseDouble(text(screen, R.id.lng)), 0.001);
    }

    @Test
    public void placeSearchSetsThePickup() {
        Ujicoba screen = open(Ujicoba.class);
        click(screen, R.id.Address);
        // Tapping the address field starts place search for a result. The test takes that request
        // and answers it with a result intent built by PlaceAutocomplete.resultIntent.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                PlaceAutocomplete.resultIntent("Stasiun Gambir", GAMBIR, new LatLng(-6.1767, 106.8306)));
        // The field joins the place name and the address with a comma and no space, as in "Stasiun
        // Gambir," followed by GAMBIR.
        waitFor("place", () -> text(screen, R.id.Address).equals("Stasiun Gambir," + GAMBIR));
        assertEquals("-6.1767", text(screen, R.id.lat));
    }

    @Test
    public void placeSearchWithADestinationChosenMovesThePickupAndTheFare() {
        Ujicoba screen = withDestination("");
        click(screen, R.id.Address);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                PlaceAutocomplete.resultIntent("Kemang", KEMANG, new LatLng(-6.2607, 106.8136)));
        // With a destination already stored, a new pickup recomputes route and fare: Kemang to
        // Blok M gives 3.1 km and Rp 25,000.00, in place of the 10.7 km route from Monas.
        waitFor("new fare", () -> text(screen, R.id.money).equals("Rp 25,000.00"));
        assertEquals("Kemang," + KEMANG, text(screen, R.id.Address));
        assertEquals("3.1 km", text(screen, R.id.tvDistance));
        // A single polyline shows that the new route replaces the old one rather than being drawn
        // beside it.
        assertEquals(1, map(screen).getPolylines().size());
    }

    @Test
    public void chosenDestinationDrawsTheRouteAndShowsTheFareWithThePromo() {
        Ujicoba screen = withDestination("HEMAT20");
        assertEquals("10.7 km", text(screen, R.id.tvDistance));
        // Two markers, one for the pickup and one for the destination.
        assertEquals(2, map(screen).getMarkers().size());
        assertEquals(1, map(screen).getPolylines().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail).getVisibility());
        // The promo field fills apart from the fare, so it needs its own wait.
        waitFor("promo", () -> text(screen, R.id.kode_promo).equals("HEMAT20"));
        assertEquals("Rp 48,500.00", text(screen, R.id.money)); // 58,500 less 10,000
    }

    @Test
    public void favouritesSyncedFromTheServerSetThePickupOrOpenFavorite() {
        Ujicoba screen = open(Ujicoba.class);
        waitFor("favourites", () -> text(screen, R.id.addHome).equals("Rumah"));
        // Reads favourite row 1 straight from SQLite to check that the sync stored both the name
        // and the note.
        Cursor row = new DatabaseHelper(app).getReadableDatabase().rawQuery("select favoriteName, note from favorite where ID = 1", null);
        row.moveToFirst();
        assertEquals("Rumah Pagar hijau", row.getString(0) + " " + row.getString(1));
        click(screen, R.id.addHome);
        assertEquals(KEMANG, text(screen, R.id.Address));
        assertEquals("Pagar hijau", text(screen, R.id.ket));
        click(screen, R.id.addOffice); // an empty slot: save the pickup there
        assertTrue(startsNow(screen, Favorite.class));
        // Four prefs are joined with spaces for one comparison: slot ID 2, name "Office", delete
        // flag 0 and the current pickup address.
        assertEquals("2 Office 0 " + KEMANG, prefs.getString("f_ID", "") + " " + prefs.getString("f_nama", "")
                + " " + prefs.getString("f_delete", "") + " " + prefs.getString("f_address", ""));

        // Calls android/deleteFavorite for user 10001, so the "Rumah" the next screen shows can
        // only come from SQLite.
        server("android/deleteFavorite", "kodeUser", "10001", "status", "1");
        Ujicoba again = open(Ujicoba.class); // later opens read the slots from SQLite
        assertEquals("Rumah", text(again, R.id.addHome));
        // A long press on a filled slot starts Favorite with the slot's ID, name and note and
        // delete flag 1, whereas the empty slot above gave 0.
        again.findViewById(R.id.addHome).performLongClick();
        assertTrue(startsNow(again, Favorite.class));
        assertEquals("1 Rumah 1 Pagar hijau", prefs.getString("f_ID", "") + " " + prefs.getString("f_nama", "")
                + " " + prefs.getString("f_delete", "") + " " + prefs.getString("f_note", ""));
    }

    @Test
    public void pickupInstructionIsKept() {
        Ujicoba screen = open(Ujicoba.class);
        click(screen, R.id.ket);
        // The instruction dialog is the latest dialog right after the click.
        AlertDialog note = dialog();
        ((TextView) note.findViewById(R.id.instruction)).setText("Lobi utara");
        note.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("instruction", () -> text(screen, R.id.ket).equals("Lobi utara"));
        // A freshly opened screen shows the same text, so the instruction is stored and not only
        // set on the view.
        assertEquals("Lobi utara", text(open(Ujicoba.class), R.id.ket));
    }

    @Test
    public void orderIsScheduledForADateAndTimeOrNow() {
        Ujicoba screen = open(Ujicoba.class);
        click(screen, R.id.booking);
        AlertDialog booking = dialog();
        booking.findViewById(R.id.date1).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 means March and matches "Mar" in the booking text
        // expected below.
        date.updateDate(2099, 2, 5);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The time picker appears only after the date is confirmed, so the test waits for it.
        waitFor("time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Two hours ahead wraps past midnight. For example, at 23 it gives 1, and %02d below makes
        // the expected value "01:30".
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        time.updateTime(hour, 30);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        String when = String.format(Locale.US, "%02d:30", hour);
        // The chosen time reaches jamBook before the booking dialog itself is confirmed.
        waitFor("time", () -> when.equals(prefs.getString("jamBook", "")));
        booking.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The booking field shows the date and the time joined by a slash.
        waitFor("booking", () -> text(screen, R.id.booking).equals("05 Mar 2099/" + when));

        click(screen, R.id.booking);
        dialog().findViewById(R.id.now).performClick();
        assertEquals("1", prefs.getString("jamBook", ""));
        assertEquals("", text(screen, R.id.booking));
    }

    @Test
    public void fareBookingAndEstimateDialogsExplainTheOrder() {
        Ujicoba screen = withDestination("");
        click(screen, R.id.info);
        // android.R.id.message is the AlertDialog's message view, so the check compares it with
        // the raw string resource.
        assertEquals(screen.getString(R.string.tarif_info), text(dialog(), android.R.id.message));
        click(screen, R.id.info1);
        assertEquals(screen.getString(R.string.booking_info), text(dialog(), android.R.id.message));
        click(screen, R.id.estimate);
        // The estimate dialog writes the fare with dots between thousands and adds the distance,
        // unlike the money field's "Rp 58,500.00" form.
        assertEquals("Rp 58.500 - 10.7 km", text(dialog(), R.id.perkiraan_biaya));
        assertEquals("26 menit", text(dialog(), R.id.waktu));
    }

    @Test
    public void locationPermissionAndGpsPromptLeadToThePickup() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Permissions are denied and GPS is off at open. The screen therefore asks for location
        // and, after the toast, starts the location settings screen for a result.
        shadowOf(app).denyPermissions(location);
        Ujicoba screen = openAt(false, -6.1754, 106.8272);
        assertEquals(location[0], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        waitForToast("GPS Tidak aktif");
        ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, prompt.intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        screen.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted request
        assertSame(asked, shadowOf(screen).getLastRequestedPermission()); // a denial is not asked again

        // Once permission is granted, result code 1 makes the screen start the settings prompt
        // again. The wait only peeks, so the request is still there for the next line to take.
        shadowOf(app).grantPermissions(location);
        screen.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("prompt again", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        prompt = shadowOf(screen).getNextStartedActivityForResult();

        PlatformGeocoder.found = medanMerdeka();
        gps(screen, true, -6.1754, 106.8272);
        // Returning RESULT_OK from the settings prompt with GPS now on reads the fix and geocodes
        // it, filling the address and the latitude.
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertEquals("Jl. Medan Merdeka Barat", text(screen, R.id.Address));
        assertEquals("-6.1754", text(screen, R.id.lat));
    }

    @Test
    public void offlineDialogComesAndGoesWithTheNetwork() {
        Ujicoba screen = open(Ujicoba.class);
        // Every NetworkInfo is marked disconnected before the connectivity broadcast that the
        // screen reacts to.
        network(NetworkInfo.State.DISCONNECTED);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("offline dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // This is a platform AlertDialog read through ShadowAlertDialog, not the support dialog
        // that dialog() returns.
        android.app.AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Connection Internet", shadowOf(offline).getMessage().toString());
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still offline
        // Runs the second broadcast's work, so any extra dialog it shows exists before the network
        // comes back.
        shadowOf(Looper.getMainLooper()).idle();

        network(NetworkInfo.State.CONNECTED);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both the first offline dialog and the latest one must be hidden, which covers a second
        // dialog raised by the repeated broadcast.
        waitFor("dialogs gone", () -> !offline.isShowing() && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private void network(NetworkInfo.State state) {
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Each entry is changed, so no network is left in its old state.
            shadowOf(info).setConnectionStatus(state);
        }
    }

    @Test
    public void tutorialShowsOnlyOnTheFirstRun() {
        Ujicoba screen = open(Ujicoba.class);
        // The tutorial appears after a delay, so the looper is advanced one second before looking
        // for its first text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(shown(screen, screen.getString(R.string.currentLocation)));
        // Pressing the next button moves the tutorial to its second step.
        shown(screen, screen.getString(R.string.berikutnya)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(shown(screen, screen.getString(R.string.frequentDesc)));

        Ujicoba again = open(Ujicoba.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // On the second open in the same test, the first step's text is absent.
        assertNull(shown(again, again.getString(R.string.currentLocation)));
    }

    @Test
    public void chosenLanguageApplies() {
        // "IN" and "US" choose the greeting's language. A new screen is opened after each change,
        // so each greeting is read from a fresh start.
        prefs.edit().putString("language", "IN").commit();
        assertNotNull(shown(open(Ujicoba.class), "Selamat datang, Bapak Budi Santoso"));
        prefs.edit().putString("language", "US").commit();
        assertNotNull(shown(open(Ujicoba.class), "Welcome, Mr. Budi Santoso"));
    }

    // errors: no destination, no pickup, a pickup outside the service area
    @Test
    public void withoutDestinationOrKnownPlaceNothingIsOrdered() {
        Ujicoba screen = open(Ujicoba.class);
        click(screen, R.id.Order);
        // Ordering with no destination only shows the cekDestination toast.
        assertEquals(screen.getString(R.string.cekDestination), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.Tujuan);
        assertEquals(screen.getString(R.string.pickup_kosong), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.estimate);
        // With no destination, the estimate dialog shows the tarif1 text instead of a fare.
        assertEquals(screen.getString(R.string.tarif1), text(dialog(), R.id.ket_tarif));

        drag(screen, 0, -200); // the map opens over Bandung, outside the stand-in's places
        waitForToast(screen.getString(R.string.not_location));
        // When the geocoder finds nothing, the not_location toast appears and the address field
        // stays empty.
        assertEquals("", text(screen, R.id.Address));
    }

    // errors: the server unreachable
    @Test
    public void serverUnreachableLeavesTheScreenUsable() {
        // The server is stopped before the screen opens, so every server call the screen makes
        // fails from the start.
        StandInServer.stop();
        try {
            Ujicoba screen = openAt(true, -6.1754, 106.8272);
            waitForToast(screen.getString(R.string.not_location));
            assertEquals("", text(screen, R.id.Address));
            // The click is inside the wait so it repeats until the home slot starts Favorite. The
            // slot is empty because the favourites never loaded, so its default name "Home" is
            // what reaches the prefs.
            waitFor("empty favourite slots", () -> {
                screen.findViewById(R.id.addHome).performClick();
                return startsNow(screen, Favorite.class);
            });
            assertEquals("Home", prefs.getString("f_nama", ""));
        } finally {
            // Restarted on the same port even if an assertion fails, so later tests still reach
            // the server.
            StandInServer.start(18080);
        }
    }

    // errors: the route or the fare can't be fetched
    @Test
    public void routeOrFareThatFailsLeavesTheScreenUsable() {
        Ujicoba screen = withDestination("");
        // The test waits for favourites before stopping the server, so the home slot has an
        // address to route from.
        waitFor("favourites", () -> text(screen, R.id.addHome).equals("Rumah"));
        StandInServer.stop();
        try {
            click(screen, R.id.addHome); // a new route from home
            // The slot is disabled while its route request runs and is enabled again once that
            // request fails.
            assertFalse(screen.findViewById(R.id.addHome).isEnabled());
            waitFor("favourites usable again", () -> screen.findViewById(R.id.addHome).isEnabled());
            // FareTask is an inner class and is run directly, so the fare failure is tested on its
            // own, without a new route.
            screen.new FareTask().execute();
            waitForToast("Please try again");
        } finally {
            StandInServer.start(18080);
        }
    }

    // errors: a stored promo code that is not valid
    @Test
    public void storedPromoThatFailsKeepsTheFullFare() {
        Ujicoba screen = withDestination("SALAH");
        waitForToast("Kode Promo Salah");
        // The failed promo leaves the full fare: no 10,000 comes off 58,500.
        assertEquals("Rp 58,500.00", text(screen, R.id.money));
    }
}
