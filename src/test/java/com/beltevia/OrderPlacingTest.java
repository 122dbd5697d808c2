/*
 * Tests the order screen (Ujicoba) by seeding the "cek" preferences as sign-in and the destination
 * screen would leave them. Each test then opens the screen, waits for its asynchronous results and
 * works its dialogs. The server helper sets up order and voucher state ahead of time and reads
 * back order status afterwards. The preferences and the server are shared by all tests.
 * unreachableServerShowsToastsAndKeepsTheScreen stops the server and restarts it on port 18080 in
 * a finally block.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.db.DatabaseHelper;
import com.beltevia.menu.MenuItem2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import standin.server.StandInServer;

/** Order screen (Ujicoba), jobs 10-15: promo code, payment choice, placing and re-sending an order, back, drawer. */
public class OrderPlacingTest extends AppTest {

    /**
     * Full address strings as they are stored in preferences and sent to the server, compared
     * exactly with the Finish extras.
     */
    private static final String MONAS = "Monumen Nasional, Jl. Medan Merdeka, Gambir, Kota Jakarta Pusat, DKI Jakarta, Indonesia";
    private static final String BLOK_M = "Blok M, Jl. Melawai, Kebayoran Baru, Kota Jakarta Selatan, DKI Jakarta, Indonesia";
    private static final String GAMBIR = "Stasiun Gambir, Jl. Medan Merdeka Timur, Gambir, Kota Jakarta Pusat, DKI Jakarta, Indonesia";

    private SharedPreferences cek() {
        return app.getSharedPreferences("cek", Context.MODE_PRIVATE);
    }

    /** Budi signed in as sign-in leaves him (cash chosen, cards still to load). */
    private void budi() {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        // cek_doku "1" means the saved cards still have to be fetched. Test 11 expects the screen
        // to remove it once they load, and the unreachable-server test expects it to stay "1" when
        // they cannot.
        cek().edit().putString("id_pembayaran_doku", "0").putString("cek_doku", "1").putString("jamBook", "1")
                .putString("status_favorite", "0").commit();
    }

    /** Pickup at Monas and a destination as UjiCobaTujuan leaves them; opens the screen and waits for the fare. */
    private Ujicoba homeTo(String dest, String lat, String lng) {
        budi();
        // Coordinates are stored as strings, as the screen reads them. Test 14 expects "int" to
        // drop to "0" once the route is cleared.
        cek().edit().putString("awal", MONAS).putString("pickup_lat", "-6.1754").putString("pickup_lng", "106.8272")
                .putString("ini", "1").putString("int", "1").putString("tujuan", dest)
                .putString("dest_lat", lat).putString("dest_lng", lng).commit();
        Ujicoba home = open(Ujicoba.class);
        // Without this wait, assertions on the fare would read an empty view.
        waitFor("the fare", () -> !text(home, R.id.money).isEmpty());
        return home;
    }

    private Ujicoba homeToBlokM() {
        return homeTo(BLOK_M, "-6.2443", "106.8002");
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Dialog overload of the inherited Activity text helper, reading a TextView inside a dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the promo dialog, types the code and sends it. */
    private static void applyPromo(Ujicoba home, String code) {
        click(home, R.id.kode_promo);
        Dialog promo = latestDialog();
        // The code is typed first. When the input row started hidden, submit is pressed one extra
        // time before the press that sends the code.
        boolean hidden = promo.findViewById(R.id.linearPromo).getVisibility() != View.VISIBLE;
        ((TextView) promo.findViewById(R.id.kode_promo)).setText(code);
        if (hidden) {
            promo.findViewById(R.id.submit).performClick();
        }
        promo.findViewById(R.id.submit).performClick();
    }

    /** Taps Order and confirms the fare dialog. */
    private static void order(Ujicoba home) {
        click(home, R.id.Order);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }


    /**
     * Places an order directly on the server with a fixed fare of 58500. It returns the new order
     * code, which tests use to set up cancel states or to use up a voucher.
     */
    private String placeOrderOnServer(String voucher) {
        return server("android/order", "kode_user", "10001", "nama", "Budi Santoso", "pick_up", MONAS,
                "pickup_latlng", "-6.1754,106.8272", "tujuan", BLOK_M, "dest_latlng", "-6.2443,106.8002",
                "biaya", "58500", "voucher", voucher).optString("kode_order");
    }

    // 10
    @Test
    public void validPromoCodeShowsCostDiscountAndTotal() {
        Ujicoba home = homeToBlokM();
        assertEquals("Rp 58,500.00", text(home, R.id.money));
        applyPromo(home, "HEMAT20");
        // The promo button only shows the code after the server has accepted it, so this waits for
        // that answer.
        waitFor("the promo result", () -> text(home, R.id.kode_promo).equals("HEMAT20"));
        Dialog result = latestDialog();
        assertEquals("Rp 58,500.00", text(result, R.id.biaya));
        assertEquals("Rp 10,000.00", text(result, R.id.potongan));
        // 58,500 minus the 10,000 discount gives 48,500. The main fare view must show the same
        // total.
        assertEquals("Rp 48,500.00", text(result, R.id.total_biaya));
        assertEquals("Rp 48,500.00", text(home, R.id.money));
        assertEquals("HEMAT20", cek().getString("kode_promo", ""));
    }

    // 11
    @Test
    public void savedCardIsLoadedAndChosenFromThePaymentSheet() {
        Ujicoba home = homeToBlokM();
        assertEquals(app.getString(R.string.cash), text(home, R.id.cash));
        click(home, R.id.cash);
        Dialog sheet = latestDialog();
        assertTrue(sheet.isShowing());
        ListView list = (ListView) sheet.findViewById(R.id.list);
        // Once the cards have loaded the list holds two entries, and the saved card sits at
        // position 1.
        waitFor("the saved card", () -> list.getAdapter().getCount() == 2);
        String card = "Budi Santoso (**** **** **** 1111)";
        assertEquals(card, ((MenuItem2) list.getAdapter().getItem(1)).getLabel());
        // Choosing the card must store its id, payment token and customer id, and relabel the
        // payment button.
        list.performItemClick(null, 1, 1);
        assertEquals("1", cek().getString("id_pembayaran_doku", ""));
        assertEquals("TOK0001", cek().getString("token_payment", ""));
        assertEquals("CUST100011", cek().getString("customer_id", ""));
        assertEquals(card, text(home, R.id.cash));

        // The next start reads the card from SQLite, not from the server.
        assertFalse(cek().contains("cek_doku"));
        Ujicoba again = open(Ujicoba.class);
        ListView cached = (ListView) again.paymentSheet.findViewById(R.id.list);
        // No wait is needed here because the second screen reads the card list from SQLite, not
        // from the network.
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals(card, text(again, R.id.cash));
    }

    // 12
    @Test
    public void orderOpensFinishWithPickupAndDestination() {
        Ujicoba home = homeToBlokM();
        order(home);
        // started checks that Finish was the activity launched. Its pickup and destination extras
        // must match the seeded addresses exactly.
        Intent finish = started(home, Finish.class);
        assertEquals(MONAS, finish.getStringExtra("pickup"));
        assertEquals(BLOK_M, finish.getStringExtra("dest"));
        assertTrue(home.isFinishing());
        String kode = cek().getString("kode_order", "");
        assertEquals("0", server("android/pengecekan_order", "kode_order", kode).optString("status_order"));
        assertEquals("1", cek().getString("cek_finish", ""));
    }

    // 13
    @Test
    public void cancelledOrderIsSentAgain() {
        budi();
        String kode = placeOrderOnServer("");
        // A driver-side cancel, together with cek_cancel set to "1", makes the screen send the
        // same order again on opening. It goes straight to Finish with status back at "0" and the
        // order code unchanged.
        server("stub/driver/cancel", "kode_order", kode);
        cek().edit().putString("cek_cancel", "1").putString("kode_order", kode).commit();
        Ujicoba home = open(Ujicoba.class);
        started(home, Finish.class);
        assertEquals("0", server("android/pengecekan_order", "kode_order", kode).optString("status_order"));
        assertEquals("1", cek().getString("cek_finish", ""));
        assertEquals(kode, cek().getString("kode_order", ""));
    }

    private static GoogleMap map(Ujicoba home) {
        // One-element array as a mutable holder the lambda can write to. Idling the looper makes
        // getMapAsync deliver the map before it is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void orderTheUserCancelledIsNotSentAgain() {
        budi();
        String kode = placeOrderOnServer("");
        // A cancel made by the user with a reason leaves status "4". The screen then only clears
        // cek_cancel and stays open, with nothing sent again.
        server("android/cancel", "kode_order", kode, "keterangan", "Berubah pikiran");
        cek().edit().putString("cek_cancel", "1").putString("kode_order", kode).commit();
        Ujicoba home = open(Ujicoba.class);
        waitFor("the re-send answer", () -> !cek().contains("cek_cancel"));
        assertEquals("4", server("android/pengecekan_order", "kode_order", kode).optString("status_order"));
        assertFalse(home.isFinishing());
    }

    // 14
    @Test
    @Config(shadows = PlatformGeocoder.class)
    public void backClearsTheRouteThenRecentresThenLeaves() {
        // The last known location is set after the screen opens; pressing back reads it to
        // recentre the map.
        Ujicoba home = homeToBlokM();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2607);
        fix.setLongitude(106.8136);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        GoogleMap map = map(home);
        // The single polyline is the drawn route to the destination.
        assertEquals(1, map.getPolylines().size());

        // First back: destination, fare, route and markers are cleared, and the camera moves to
        // the current location. That location is then reverse geocoded into the pickup address.
        home.onBackPressed();
        assertEquals("", text(home, R.id.Tujuan));
        assertEquals("", text(home, R.id.money));
        assertEquals("0", cek().getString("int", ""));
        assertEquals("", cek().getString("tujuan", "x"));
        assertTrue(map.getPolylines().isEmpty());
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(-6.2607, map.getCameraPosition().target.latitude, 1e-9);
        waitFor("the pickup address", () -> text(home, R.id.Address).startsWith("Jl. Kemang Raya"));

        // Second back, after the camera was moved away with cekpickup set to "1": cekpickup is
        // reset to "0" and the map recentres on the current location.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-6.1754, 106.8272), 17));
        cek().edit().putString("cekpickup", "1").commit();
        home.onBackPressed();
        assertEquals("0", cek().getString("cekpickup", ""));
        assertEquals(-6.2607, map.getCameraPosition().target.latitude, 1e-9);

        // Third back, with nothing left to clear: the task moves to the background while the
        // activity keeps running.
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    // 15
    @Test
    public void drawerOpensEachScreenAndLogsOut() {
        budi();
        Ujicoba home = open(Ujicoba.class);
        // Waiting for the favourite label makes sure the screen's startup loading has finished
        // before the drawer is used.
        waitFor("the favourites", () -> text(home, R.id.addHome).equals("Rumah"));
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Pairs of a drawer item id and the activity class it must start. Each pass takes exactly
        // one started intent from the shadow.
        Object[][] items = {{R.id.seting, SettingMenu.class}, {R.id.toa, com.beltevia.promotion.List_promotion.class},
                {R.id.booking, Booking.class}, {R.id.pembayaran, com.beltevia.doku.Pembayaran_doku.class},
                {R.id.bantuan, Bantuan.class}};
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        nav.getMenu().performIdentifierAction(R.id.logout, 0);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery("select favoriteName from favorite where ID = 1", null)) {
            c.moveToFirst();
            assertEquals("", c.getString(0));
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void badPromoCodesShowTheServerMessage() {
        // The voucher is used twice on the server, so the later attempt reports that limit.
        placeOrderOnServer("HEMAT20");
        placeOrderOnServer("HEMAT20");
        Ujicoba home = homeToBlokM();
        // Each rejected code shows the server's message as a toast. The fare stays at 58,500 and
        // no promo code is stored.
        applyPromo(home, "LEBARAN");
        waitForToast("Promo sudah berakhir pada 2020-06-30");
        applyPromo(home, "NANTI50");
        waitForToast("Promo berlaku mulai 2099-01-01");
        applyPromo(home, "HEMAT20");
        waitForToast("Kode promo sudah dipakai 2 kali");
        applyPromo(home, "SALAH");
        waitForToast("Kode Promo Salah");
        assertEquals("Rp 58,500.00", text(home, R.id.money));
        assertEquals("", cek().getString("kode_promo", ""));

        // The short ride to the station costs less than the voucher's minimum fare, so the same
        // code is refused here.
        Ujicoba shortRide = homeTo(GAMBIR, "-6.1767", "106.8306");
        applyPromo(shortRide, "HEMAT20");
        waitForToast("Minimal biaya Rp 30.000");
    }

    @Test
    public void orderNeedsADestinationAndABookingTimeAhead() {
        budi();
        Ujicoba home = open(Ujicoba.class);
        // With no destination set, Order only shows a toast.
        click(home, R.id.Order);
        waitForToast(app.getString(R.string.cekDestination));

        Ujicoba routed = homeToBlokM();
        // A booking time already in the past makes the order end at the booking info dialog
        // instead of Finish.
        type(routed, R.id.booking, "01 Jan 2020/10:00");
        order(routed);
        // findViewById is checked for null first because the latest dialog may not have a standard
        // message view.
        waitFor("the booking info", () -> latestDialog().findViewById(android.R.id.message) != null
                && text(latestDialog(), android.R.id.message).equals(app.getString(R.string.booking_info)));
        assertFalse(routed.isFinishing());
    }

    @Test
    public void unreachableServerShowsToastsAndKeepsTheScreen() {
        Ujicoba home = homeToBlokM();
        // From here on every request fails to connect. The finally block restarts the server so
        // later tests find it on the same port.
        StandInServer.stop();
        try {
            applyPromo(home, "HEMAT20");
            waitForToast("Please Check your internet connection");
            order(home);
            waitForToast("There is no network available or can't reach our services right now");
            assertFalse(home.isFinishing());

            // Opening with a pending re-send and cards still to load, while offline, shows the
            // connection toast. Payment stays on cash and cek_doku stays "1" for a later try.
            cek().edit().putString("cek_cancel", "1").putString("kode_order", "123").putString("cek_doku", "1").commit();
            Ujicoba again = open(Ujicoba.class);
            waitForToast(app.getString(R.string.checkInternet));
            assertEquals(app.getString(R.string.cash), text(again, R.id.cash));
            assertEquals("1", cek().getString("cek_doku", ""));
        } finally {
            StandInServer.start(18080);
        }
    }
}
