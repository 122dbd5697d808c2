package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.chat.MainChat;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

public class TripTest extends AppTest {
    /**
     * Pickup and destination sent with every order here; the trip screen is expected to show MONAS
     * back unchanged in R.id.pick.
     */
    private static final String MONAS = "Monumen Nasional, Jl. Medan Merdeka, Gambir";
    private static final String BLOK_M = "Blok M, Jl. Melawai, Kebayoran Baru";

    @Test
    public void tripShowsDriverTracksHimAndEndsInRating() throws Exception {
        String kode = takenOrder();
        OnGoing trip = via("order_ambil", kode, OnGoing.class);
        // The map has to be fetched before the route checks, because polylines and markers are
        // read straight from it.
        GoogleMap map = map(trip);
        assertEquals("Agus Setiawan", text(trip, R.id.namaDriver));
        assertEquals("101", text(trip, R.id.no_lambung));
        assertEquals("B 1234 TXI", text(trip, R.id.plat));
        assertEquals(MONAS, text(trip, R.id.pick));
        // The order code is shown behind a " : " prefix, so the assertion has to include it.
        assertEquals(" : " + kode, text(trip, R.id.order_kode));
        assertEquals(trip.getString(R.string.ontheway), text(trip, R.id.trips));
        // Waits until the driver photo has loaded in the background and been set as a bitmap.
        waitFor("driver photo", () -> ((ImageView) trip.findViewById(R.id.image_driver)).getDrawable() instanceof BitmapDrawable);
        waitFor("pickup-to-destination route", () -> map.getPolylines().size() == 1);
        assertEquals(2, map.getMarkers().size());

        // Step 1 moves the clock one second per round, so the trip's timed work runs; the wait
        // ends once the driver's route is drawn as a second polyline and the arrival dialog is
        // showing.
        until("driver route and arrival dialog", 1, () -> map.getPolylines().size() == 2 && dialogSays(trip.getString(R.string.driver_tiba)));
        // The driver's route starts at the driver's position, latitude -6.18 within 1e-4, before
        // any move.
        assertEquals(-6.18, map.getPolylines().get(1).getPoints().get(0).latitude, 1e-4);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("jarak driver"));

        server("stub/driver/move", "kode_order", kode, "lat", "-6.1770", "lng", "106.8260");
        // Passes once the driver route's first point is the moved latitude: |-6.177 + 6.177| <
        // 1e-4.
        until("the moved driver", 1, () -> map.getPolylines().size() == 2
                && Math.abs(map.getPolylines().get(1).getPoints().get(0).latitude + 6.177) < 1e-4);

        // Back is swallowed during a trip: the screen must stay open.
        trip.onBackPressed();
        assertFalse(trip.isFinishing());

        server("stub/driver/start", "kode_order", kode);
        click(trip, R.id.reload);
        // Step 0 keeps the clock still, so only the reload's own result can change the label.
        until("trip under way", 0, () -> trip.getString(R.string.enjoy).equals(text(trip, R.id.trips)));
        assertEquals("pickup_finish", prefs().getString("cek_status", ""));
        // Once the passenger is in the car, the chat button is hidden.
        assertEquals(View.GONE, trip.findViewById(R.id.chat).getVisibility());

        // Moves the order from "1" to "5" (paid); the trip is expected to notice this by polling
        // as the clock advances.
        server("stub/driver/finish", "kode_order", kode);
        until("rating", 1, () -> trip.isFinishing());
        // next returns the Rating activity started by the finishing trip.
        Rating rating = next(trip, Rating.class);
        assertEquals("Agus Setiawan", text(rating, R.id.namaDriver));
        assertEquals("order_payment", prefs().getString("cek_status", ""));
    }

    @Test
    public void cancellingTheTripWithAReasonOpensTheBookingList() throws Exception {
        String kode = takenOrder();
        OnGoing trip = via("order_ambil", kode, OnGoing.class);
        // The cancel button opens the reasons dialog; c_1 is a preset reason and needs no typing.
        click(trip, R.id.cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.c_1).performClick();
        waitForToast(trip.getString(R.string.batalBooking));
        assertStarted(trip, Booking.class);
        assertTrue(trip.isFinishing());
        // A cancelled trip removes the stored status altogether instead of leaving an empty
        // string.
        assertNull(prefs().getString("cek_status", null));
        // The label of the chosen reason is what the server records as the cancel's note.
        assertEquals(trip.getString(R.string.lbl_reason_1), serverOrder(kode).getString("keterangan"));
    }

    @Test
    public void chatFromTheTripShowsTheDriversMessagesAndSendsOne() throws Exception {
        String kode = takenOrder();
        // The driver's message is put on the server before the screen opens, so the first load
        // must already show it.
        server("stub/driver/chat", "kode_order", kode, "pesan", "Saya di depan gerbang");
        OnGoing trip = via("order_ambil", kode, OnGoing.class);
        click(trip, R.id.chat);
        MainChat chat = next(trip, MainChat.class);
        ListView list = chat.findViewById(R.id.list);
        waitFor("the driver's message", () -> list.getCount() == 1);
        // Each list item is the sender label, a colon and the text.
        assertEquals(chat.getString(R.string.chat_driver) + ": Saya di depan gerbang", list.getItemAtPosition(0));

        type(chat, R.id.pesan, "Baik, saya tunggu");
        click(chat, R.id.kirim);
        waitFor("the sent message", () -> list.getCount() == 2);
        assertEquals(chat.getString(R.string.chat_you) + ": Baik, saya tunggu", list.getItemAtPosition(1));
        // Entry 1 of the order's chat on the server is the message just sent, after the driver's
        // one at 0.
        JSONObject sent = server("android/chat", "kode_order", kode).getJSONArray("data").getJSONObject(1);
        assertEquals("user", sent.getString("dari"));
        assertEquals("Baik, saya tunggu", sent.getString("pesan"));
    }

    @Test
    public void pushesWriteTheOrderStateNotifyAndOpenTheirScreens() throws Exception {
        String kode = takenOrder();
        // A message with empty data (only a body) must not post any notification.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("promo", new HashMap<>(), "Promo akhir pekan"));
        assertNull(notifications().getNotification(0));
        // An order_ambil push from the driver side, with the order code and the text to show.
        push("order_ambil", kode, "Driver menuju lokasi Anda");
        assertEquals("order_ambil", prefs().getString("cek_status", ""));
        assertEquals(kode, prefs().getString("kode_order", ""));
        // A push writes the same three prefs that via writes by hand.
        assertEquals("2", prefs().getString("cek_finish", ""));
        assertEquals("Driver menuju lokasi Anda",
                notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The push also opens Status_order directly, with the status and code as extras.
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals(Status_order.class.getName(), status.getComponent().getClassName());
        assertEquals("order_ambil", status.getStringExtra("status_order"));
        assertEquals(kode, status.getStringExtra("kode_order"));

        // The chat message must exist on the server before the push, because the chat screen
        // opened from the notification loads it from there.
        server("stub/driver/chat", "kode_order", kode, "pesan", "Saya sudah dekat");
        push("chat_order", kode, "Saya sudah dekat");
        // Index 1 because the order_ambil notification above holds 0.
        Notification chatNote = notifications().getNotification(1);
        assertEquals("Pesan dari driver", chatNote.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A chat push only notifies and starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Opening the intent that the notification holds must give the order's chat with its one
        // message.
        MainChat chat = Robolectric.buildActivity(MainChat.class,
                shadowOf(chatNote.contentIntent).getSavedIntent()).setup().get();
        ListView list = chat.findViewById(R.id.list);
        waitFor("the chat of the order", () -> list.getCount() == 1);
    }

    @Test
    public void tokenRefreshReachesTheServerOnlyWhenSignedIn() throws Exception {
        MyFirebaseInstanceIDService ids = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // Before sign-in the refresh must not reach the user's record; optString also gives ""
        // when no token was ever stored.
        ids.onTokenRefresh();
        assertEquals("", serverUser("10001").optString("token"));
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        // After sign-in the same refresh stores the device's current token on the server.
        ids.onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), serverUser("10001").getString("token"));
    }

    @Test
    public void ratingSendsTheSmileyAndCommentClearsTheTripAndOpensTheOrderScreen() throws Exception {
        // An order of 50000 with the promo code HEMAT20, taken, started and finished.
        String kode = paidOrder();
        Rating rating = via("order_payment", kode, Rating.class);
        assertEquals("Agus Setiawan", text(rating, R.id.namaDriver));
        // Non-digits are stripped and only the start is compared, so separators and any decimals
        // are ignored: for example "Rp 50.000,00" becomes "5000000", which starts with "50000".
        assertTrue(text(rating, R.id.biaya).replaceAll("\\D", "").startsWith("50000"));
        // 10000 is the promo discount, and 40000 at the next line is the fare minus the discount.
        assertTrue(text(rating, R.id.potongan).replaceAll("\\D", "").startsWith("10000"));
        assertTrue(text(rating, R.id.total).replaceAll("\\D", "").startsWith("40000"));
        waitFor("driver photo", () -> ((ImageView) rating.findViewById(R.id.fotoDriver)).getDrawable() instanceof BitmapDrawable);

        ((ViewGroup) rating.findViewById(R.id.ratingDriver)).getChildAt(4).performClick();
        // Child 4 of the rating row is the fifth smiley, which the server records as rating "5".
        type(rating, R.id.keterangan, "Sopan dan tepat waktu");
        click(rating, R.id.submit);
        waitFor("thanks dialog", () -> dialogSays(rating.getString(R.string.thanks)));
        // After a submitted rating, status and code are removed and cek_finish is reset to "0", so
        // no trip remains open.
        assertNull(prefs().getString("cek_status", null));
        assertNull(prefs().getString("kode_order", null));
        assertEquals("0", prefs().getString("cek_finish", ""));
        JSONObject given = serverOrder(kode).getJSONObject("rating");
        assertEquals("5", given.getString("rating"));
        assertEquals("Sopan dan tepat waktu", given.getString("alasan"));

        pressOk();
        // OK on the thanks dialog returns to the order screen.
        assertStarted(rating, Ujicoba.class);
    }

    @Test
    public void refusedAndEndedByTheOtherSide() throws Exception {
        String kode = takenOrder();
        OnGoing trip = via("order_ambil", kode, OnGoing.class);
        click(trip, R.id.cancel);
        // c_5 takes a typed reason; pressing OK with nothing typed must bring the reasons dialog
        // back instead of cancelling.
        ShadowDialog.getLatestDialog().findViewById(R.id.c_5).performClick();
        pressOk();
        assertNotNull("empty reason: the reasons again", ShadowDialog.getLatestDialog().findViewById(R.id.c_1));

        // With the passenger picked up (status "1"), the cancel that follows must be refused.
        server("stub/driver/start", "kode_order", kode);
        // The driver photo loads between the cancel's request and its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowDialog.getLatestDialog().findViewById(R.id.c_2).performClick();
        trip.updateOrderViews();
        ShadowPausedAsyncTask.reset();
        // Only the app's own refusal dialog may be showing, not a second one stacked with it.
        until("only the driver dialog", 0, () -> dialogSays("Membatalkan order ketika sudah di dalam mobil"));
        pressOk();
        assertEquals("2", prefs().getString("tiba_driver", ""));
        assertFalse(trip.isFinishing());
        // The refused cancel left the order under way on the server.
        assertEquals("1", serverOrder(kode).getString("status"));

        // A cancel from the driver side sets status "4"; the trip must close itself once the clock
        // moves.
        server("stub/driver/cancel", "kode_order", kode);
        until("cancelled by the driver", 1, trip::isFinishing);
        assertStarted(trip, Ujicoba.class);
        assertEquals("1", prefs().getString("cek_cancel", ""));

        String paid = paidOrder();
        // The paid order is rated once directly on the server, so the screen's submit meets an
        // order that already has a rating.
        assertServer("1", server("android/rating", "kode_order", paid, "rating", "4"), "success");
        Rating rating = via("order_payment", paid, Rating.class);
        click(rating, R.id.submit);
        waitFor("already rated", () -> dialogSays(rating.getString(R.string.ratingSelesai)));

        // Clearing the "Sesi" prefs signs the user out; a push for the order must then post
        // nothing.
        app.getSharedPreferences("Sesi", Context.MODE_PRIVATE).edit().clear().commit();
        push("order_ambil", kode, "Driver menuju lokasi Anda");
        assertNull(notifications().getNotification(0));
    }

    @Test
    public void unreachableServer() throws Exception {
        String kode = takenOrder();
        OnGoing trip = via("order_ambil", kode, OnGoing.class);
        // Both screens are opened while the server still answers, so only their later actions meet
        // the outage.
        Rating rating = via("order_payment", paidOrder(), Rating.class);
        // From here every call fails to connect; the finally block restarts the server on the same
        // port for later tests.
        StandInServer.stop();
        try {
            click(trip, R.id.reload);
            until("reload to fail", 0, () -> "Please check your connection internet".equals(ShadowToast.getTextOfLatestToast()));
            click(trip, R.id.cancel);
            ShadowDialog.getLatestDialog().findViewById(R.id.c_1).performClick();
            // A failed cancel must close its progress dialog and leave the trip screen open.
            until("cancel to fail", 0, () -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(trip.isFinishing());
            // A fresh trip screen built on the same intent must also end its route wait when its
            // requests fail.
            Robolectric.buildActivity(OnGoing.class, trip.getIntent()).setup();
            until("the route wait to end", 0, () -> !ShadowDialog.getLatestDialog().isShowing());

            MainChat chat = Robolectric.buildActivity(MainChat.class,
                    new Intent(app, MainChat.class).putExtra("kode_order", kode)).setup().get();
            waitForToast(chat.getString(R.string.checkInternet));
            // The toast is cleared so that the next wait needs a new toast from the send and not
            // the old one from the load.
            ShadowToast.reset();
            type(chat, R.id.pesan, "Halo");
            click(chat, R.id.kirim);
            waitForToast(chat.getString(R.string.checkInternet));

            ShadowToast.reset();
            click(rating, R.id.submit);
            waitForToast("Please check your internet connection");
            // A failed rating submit must not move on to another screen.
            assertNull(shadowOf(rating).getNextStartedActivity());
        } finally {
            StandInServer.start(18080);
        }
    }

    // ---- helpers ----

    private SharedPreferences prefs() {
        // The same "cek" prefs file that the app writes its order state to; mode 0 is
        // MODE_PRIVATE.
        return app.getSharedPreferences("cek", 0);
    }

    /** Budi's order with a promo code, taken by the first free driver (101 when none is busy). */
    private String takenOrder() {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        String kode = server("android/order", "kode_user", "10001", "pick_up", MONAS, "tujuan", BLOK_M,
                "pickup_latlng", "-6.1754,106.8272", "dest_latlng", "-6.2443,106.8002", "jarak", "9.9 km",
                "durasi", "24 mins", "biaya", "50000", "voucher", "HEMAT20", "ket", "Depan gerbang").optString("kode_order");
        // Fails the test at once if no driver could take the order, for example when all are busy
        // with other orders.
        assertServer("1", server("stub/driver/take", "kode_order", kode), "success");
        return kode;
    }

    /** The screen Status_order opens for a push of this status, with the extras and prefs it leaves. */
    private <T extends Activity> T via(String status, String kode, Class<T> screen) {
        // The same prefs a real order_ambil push writes, with the status replaced by the one asked
        // for.
        prefs().edit().putString("cek_status", status).putString("kode_order", kode).putString("cek_finish", "2").commit();
        Intent push = new Intent(app, Status_order.class).putExtra("kode_order", kode).putExtra("status_order", status);
        return next(Robolectric.buildActivity(Status_order.class, push).setup().get(), screen);
    }

    private String paidOrder() {
        String kode = takenOrder();
        assertServer("1", server("stub/driver/start", "kode_order", kode), "success");
        assertServer("1", server("stub/driver/finish", "kode_order", kode), "success");
        return kode;
    }

    /** The order as the stand-in keeps it (its state lives outside the sandbox, so it is copied as text). */
    private static JSONObject serverOrder(String kode) throws Exception {
        return serverItem("orders", "kode_order", kode);
    }

    private static JSONObject serverUser(String kode) throws Exception {
        return serverItem("users", "kode", kode);
    }

    private void push(String status, String kode, String message) {
        // The data keys the messaging service reads: status, order code and the text to show.
        Map<String, String> data = new HashMap<>();
        data.put("status", status);
        data.put("kode_order", kode);
        data.put("message", message);
        // A new service instance is built for each push.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("driver", data, null));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void assertStarted(Activity from, Class<? extends Activity> screen) {
        // Takes the next started intent off the queue, so two calls check two starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** OK on the dialog on show; the dialog hands the click on through the main looper. */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the click's handler would not run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleMap map(OnGoing trip) {
        // A one-element array lets the callback, which must capture an effectively final variable,
        // hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        trip.mapFragment.getMapAsync(m -> map[0] = m);
        // The map callback is delivered through the main looper, so idling here makes sure map[0]
        // is set before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Runs the main looper until the condition holds, letting background tasks finish between rounds and moving
     *  the clock by step seconds a round (the trip's countdown stands still with 0). */
    private static void until(String what, int step, BooleanSupplier condition) throws InterruptedException {
        // Thirty seconds of wall-clock time, whatever the step.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The short sleep gives background threads time to finish and post their results
            // before the next round.
            Thread.sleep(20);
            // With step 0 only tasks already due run; with step 1 each round also lets one second
            // of app time pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step));
        }
    }

    private static boolean dialogSays(String start) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without a standard message view, for example a custom layout, counts as not
        // matching instead of throwing.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message != null && dialog.isShowing() && message.getText().toString().startsWith(start);
    }
}
