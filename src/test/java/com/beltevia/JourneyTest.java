/*
 * Drives one user through every screen of a ride on Robolectric, from sign-up to the order screen
 * after rating. Each screen is opened from the intent the previous one started, so a break
 * anywhere stops the chain there. The server helper supplies the emailed verification code and
 * moves the order through the driver's take, start and finish steps. The screens only notice those
 * steps through their own timers, so until advances the main looper. The "cek" preferences carry
 * the order code between steps, and the test expects it to be removed once the rating is done.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * The whole way, as the app joins its screens: register, verify the code, reach the order screen,
 * choose a destination, order, a driver takes the order, the trip, the rating, back to ordering.
 */
@Config(shadows = PlatformGeocoder.class)
public class JourneyTest extends AppTest {
    /**
     * Used to register and then to ask the server which verification code it issued for that
     * address.
     */
    private static final String EMAIL = "dewi@example.com";

    @Test
    public void registerOrderRideAndRate() throws Exception {
        MainActivity start = open(MainActivity.class);
        click(start, R.id.register);
        Daftar daftar = next(start, Daftar.class);
        type(daftar, R.id.nama, "Dewi Anggraini");
        type(daftar, R.id.email, EMAIL);
        type(daftar, R.id.kontak, "81377778888");
        type(daftar, R.id.pasw, "dewirahasia");
        ((RadioButton) daftar.findViewById(R.id.ibu)).setChecked(true);
        click(daftar, R.id.register);

        Notif notif = next(daftar, Notif.class);
        // The code is generated on the server, so it is read back through the stub endpoint rather
        // than written into the test.
        type(notif, R.id.kode, server("stub/code", "email", EMAIL).optString("kode"));
        click(notif, R.id.verify);
        Promosi promo = next(notif, Promosi.class);
        click(promo, R.id.skip);

        // The activity is only built here, not set up, so the GPS location can be planted before
        // its lifecycle callbacks first read the location manager.
        ActivityController<Ujicoba> opening = Robolectric.buildActivity(Ujicoba.class, started(promo, Ujicoba.class));
        gpsAt(opening.get(), -6.1754, 106.8272);
        Ujicoba home = opening.setup().get();
        // The pickup address is filled in asynchronously by reverse geocoding through the
        // PlatformGeocoder shadow, hence the wait.
        waitFor("the pickup", () -> text(home, R.id.Address).startsWith("Monumen Nasional"));

        click(home, R.id.Tujuan);
        UjiCobaTujuan destination = next(home, UjiCobaTujuan.class);
        click(destination, R.id.Address);
        // No real place picker runs, so the pending startActivityForResult is answered directly
        // with a canned place result.
        shadowOf(destination).receiveResult(shadowOf(destination).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, PlaceAutocomplete.resultIntent("Blok M", "Jl. Melawai", new LatLng(-6.2443, 106.8002)));
        waitFor("the destination", () -> text(destination, R.id.Address).startsWith("Blok M,"));
        click(destination, R.id.set_location);

        Ujicoba route = next(destination, Ujicoba.class);
        // The fare view stays empty until the route and price have been worked out.
        waitFor("the fare", () -> !text(route, R.id.money).isEmpty());
        click(route, R.id.Order);
        pressOk();
        Finish waiting = next(route, Finish.class);
        String order = app.getSharedPreferences("cek", Context.MODE_PRIVATE).getString("kode_order", "");
        // Status "0" is what the server reports for an order just placed that no driver has taken
        // yet.
        assertEquals("0", server("android/pengecekan_order", "kode_order", order).optString("status_order"));

        server("stub/driver/take", "kode_order", order);
        // The waiting screen polls the order status on a timer, so it only moves on once until has
        // advanced the looper far enough.
        Intent status = until("the driver to be seen", () -> shadowOf(waiting).getNextStartedActivity(), Status_order.class);
        Status_order routing = Robolectric.buildActivity(Status_order.class, status).setup().get();
        OnGoing trip = next(routing, OnGoing.class);
        waitFor("the driver", () -> text(trip, R.id.namaDriver).equals("Agus Setiawan"));

        // Start and finish are sent back to back, so the trip screen's next poll should already
        // lead to the rating screen.
        server("stub/driver/start", "kode_order", order);
        server("stub/driver/finish", "kode_order", order);
        Intent paid = until("the payment to be seen", () -> shadowOf(trip).getNextStartedActivity(), Rating.class);
        Rating rating = Robolectric.buildActivity(Rating.class, paid).setup().get();
        ((ViewGroup) rating.findViewById(R.id.ratingDriver)).getChildAt(4).performClick();
        click(rating, R.id.submit);
        // Both the type and isShowing are checked so that pressOk only acts on a visible alert
        // dialog.
        waitFor("the thanks", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        pressOk();
        started(rating, Ujicoba.class);
        SharedPreferences cek = app.getSharedPreferences("cek", Context.MODE_PRIVATE);
        assertNull(cek.getString("kode_order", null));
        JSONObject trip1 = server("android/history", "kode", cek.getString("kodeUser", "")).getJSONArray("data").getJSONObject(0);
        assertEquals(order + " Agus Setiawan", trip1.getString("kode") + " " + trip1.getString("nama_driver"));
    }

    /**
     * The location is stamped with the current time and its provider is enabled, so it is returned
     * as the last known GPS location.
     */
    private static void gpsAt(Activity screen, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's timers run, a second at a time, until it starts the given screen. */
    private static Intent until(String what, Supplier<Intent> next, Class<?> screen)
            throws InterruptedException {
        // A 30-second wall-clock deadline. Each pass sleeps 20 ms of real time so background work
        // can progress, then advances the looper clock by one second so the screen's timers fire.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Drains every intent started since the last pass. Intents for other screens are
            // dropped, and the first one for the wanted class is returned.
            for (Intent intent = next.get(); intent != null; intent = next.get()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    return intent;
                }
            }
        }
        fail("timed out waiting for " + what);
        // fail always throws; this return only satisfies the compiler.
        return null;
    }
}
