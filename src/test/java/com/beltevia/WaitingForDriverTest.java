package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Waiting for a driver (Finish), cancelling while waiting, routing by status (Status_order), the 35 s screen (Home). */
public class WaitingForDriverTest extends AppTest {

    /**
     * Full addresses, checked back on Finish's pickup and destination views.
     */
    private static final String MONAS = "Monumen Nasional, Jl. Medan Merdeka, Gambir, Kota Jakarta Pusat, DKI Jakarta, Indonesia";
    private static final String BLOK_M = "Blok M, Jl. Melawai, Kebayoran Baru, Kota Jakarta Selatan, DKI Jakarta, Indonesia";

    private SharedPreferences cek() {
        return app.getSharedPreferences("cek", Context.MODE_PRIVATE);
    }

    /** Places Budi's order on the stand-in and leaves the prefs and extras as Ujicoba's BookingTask does. */
    private Intent placeOrder(String booking) {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        String kode = server("android/order", "kode_user", "10001", "nama", "Budi Santoso", "kontak", "81234567890",
                "pick_up", MONAS, "tujuan", BLOK_M, "jarak", "10.1 km", "durasi", "30 mins", "ket", "", "email",
                "budi@example.com", "biaya", "55000", "potongan", "0", "biaya_fix", "0", "book_date", "2026-12-16",
                "booking", booking, "book_time", "1", "pickup_latlng", "-6.1754,106.8272",
                "dest_latlng", "-6.2443,106.8002", "kirim_ke", "1", "voucher", "", "doku_customer_id", "0")
                .optString("kode_order");
        SharedPreferences.Editor editor = cek().edit().putString("jamBook", "1").putString("instruksi", "")
                .putString("kode_promo", "");
        // Only an immediate order (empty booking) is marked as waiting for a driver with
        // cek_finish "1"; a pre-order leaves it unset.
        if (booking.isEmpty()) {
            editor.putString("cek_finish", "1");
        }
        editor.putString("kode_order", kode).putString("cek_booking", booking).putLong("counter", 600000L).commit();
        // Finish takes the addresses it shows from these extras and the order code from the prefs.
        return new Intent(app, Finish.class).putExtra("pickup", MONAS).putExtra("dest", BLOK_M);
    }

    private String placeOrderCode() {
        placeOrder("");
        return order();
    }

    private ActivityController<Finish> waiting() {
        return Robolectric.buildActivity(Finish.class, placeOrder("")).setup();
    }

    private String order() {
        return cek().getString("kode_order", "");
    }

    /** Background tasks of the app still running; counted from the moment they are started. */
    private static final AtomicInteger running = new AtomicInteger();

    @Before
    public void countBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            // Tasks run one at a time on AsyncTask's serial executor; the finally lowers the count
            // even when a task throws, so settle cannot wait forever on it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Lets seconds pass one by one on the main looper, each time letting the background tasks finish and post. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // Advancing one second at a time fires each tick of the countdown separately, and
            // settle then delivers what that tick started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    private static void settle() {
        do {
            // Repeats because idling can deliver a result that starts another task; the loop ends
            // only when idling left nothing running.
            waitFor("background tasks", () -> running.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() > 0);
    }

    private static void secondsUntil(String what, BooleanSupplier condition) {
        // At most 200 simulated seconds; the check after the loop turns a timeout into a failed
        // assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            seconds(1);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }


    private static Status_order status(String kode, String status) {
        // The intent carries only extras; buildActivity supplies the component.
        return Robolectric.buildActivity(Status_order.class, new Intent().putExtra("kode_order", kode)
                .putExtra("status_order", status)).setup().get();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling runs the dialog's click handler, which is delivered through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String orderStatus(String kode) {
        return server("android/detail_booking", "kodeOrder", kode).optJSONArray("data").optJSONObject(0)
                .optString("status_order");
    }

    @Test
    public void countdownResendsAndChecksUntilADriverTakesTheOrder() {
        ActivityController<Finish> controller = waiting();
        Finish finish = controller.get();
        assertEquals("10", text(finish, R.id.waktu_mundur));
        // Pausing and resuming must not add a second countdown: after one second it has to read 9,
        // not 8.
        controller.pause().resume();
        seconds(1);
        assertEquals("9", text(finish, R.id.waktu_mundur));
        secondsUntil("the last second before the resend", () -> text(finish, R.id.waktu_mundur).equals("1"));
        // The resend at zero is held until the screen has paused and resumed.
        List<Runnable> held = new ArrayList<>();
        // Collects the resend started at zero instead of running it, so the screen can pause and
        // resume while the request is in flight.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().resume();
        // The held task runs on the test thread; the counting executor is then put back, and
        // idling delivers the task's result.
        held.get(0).run();
        countBackgroundTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the resend restarts the countdown", "10", text(finish, R.id.waktu_mundur));
        seconds(1);
        // Had resuming during the resend started a second countdown, one second would have reached
        // 8.
        assertEquals("one countdown after resuming during the resend", "9", text(finish, R.id.waktu_mundur));

        server("stub/driver/take", "kode_order", order());
        // Within three seconds the screen's check sees the driver and moves on.
        seconds(3);
        Intent status = started(finish, Status_order.class);
        assertEquals(order(), status.getStringExtra("kode_order"));
        assertEquals("order_ambil", status.getStringExtra("status_order"));
        // The taken order also posts a notification whose intent carries the same status.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("order_ambil", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("status_order"));
        OnGoing trip = next(Robolectric.buildActivity(Status_order.class, status).setup().get(), OnGoing.class);
        // Status_order hands OnGoing the server's status code, "2" for driver on the way, rather
        // than the push name.
        assertEquals("2", trip.getIntent().getStringExtra("status_order"));
    }

    @Test
    public void noDriverLeadsBackToTheOrderScreen() {
        Finish finish = waiting().get();
        secondsUntil("the last resend", finish::isFinishing);
        started(finish, Ujicoba.class);
        assertEquals("1", cek().getString("cek_cancel", ""));
        assertEquals("0", cek().getString("cek_finish", ""));
        assertEquals("4", orderStatus(order()));
    }

    @Test
    public void preOrderShowsItsConfirmation() {
        Finish finish = Robolectric.buildActivity(Finish.class, placeOrder("20 Dec 2099/10:00")).setup().get();
        // A pre-order shows the call text, then the booking time on the next line.
        assertEquals(finish.getString(R.string.panggil) + "\n20 Dec 2099/10:00", text(finish, R.id.see));
        assertEquals(MONAS, text(finish, R.id.pick));
        assertEquals(BLOK_M, text(finish, R.id.dest));
        // Twelve seconds later the countdown still reads 10: a pre-order does not count down.
        seconds(12);
        assertEquals("10", text(finish, R.id.waktu_mundur));
        click(finish, R.id.finish);
        started(finish, Ujicoba.class);
    }

    @Test
    public void cancelWithAPresetReason() {
        Finish finish = waiting().get();
        click(finish, R.id.cancel);
        dialog().findViewById(R.id.c_1).performClick();
        waitForToast(finish.getString(R.string.canceled));
        started(finish, Ujicoba.class);
        assertEquals("4", orderStatus(order()));
        assertEquals("0", cek().getString("cek_finish", ""));
    }

    @Test
    public void cancelWithATypedReasonAfterAnEmptyOne() {
        Finish finish = waiting().get();
        click(finish, R.id.cancel);
        // c_5 takes a typed reason; OK with the remark empty must set the error and keep the order
        // searching ("0").
        dialog().findViewById(R.id.c_5).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        EditText reason = dialog().findViewById(R.id.remark);
        assertEquals(finish.getString(R.string.Empty), reason.getError().toString());
        assertEquals("0", orderStatus(order()));
        reason.setText("Salah titik jemput");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast(finish.getString(R.string.canceled));
        assertEquals("4", orderStatus(order()));
    }

    @Test
    public void statusRoutesToTheTripRatingOrOrderScreen() {
        String kode = placeOrderCode();
        server("stub/driver/take", "kode_order", kode);
        server("stub/driver/start", "kode_order", kode);
        // The driver took the order and the passenger was picked up (status "1"); pickup_finish
        // must open the trip with the code under the extra kodeOrder.
        OnGoing trip = next(status(kode, "pickup_finish"), OnGoing.class);
        assertEquals(kode, trip.getIntent().getStringExtra("kodeOrder"));
        assertEquals("2", cek().getString("tiba_driver", ""));

        server("stub/driver/finish", "kode_order", kode);
        Rating rating = next(status(kode, "order_payment"), Rating.class);
        assertEquals("Agus Setiawan", rating.getIntent().getStringExtra("nama_driver"));

        String other = placeOrderCode();
        server("stub/driver/take", "kode_order", other);
        server("stub/driver/cancel", "kode_order", other);
        // A driver-cancelled order sends the user back to the order screen and sets cek_cancel
        // "1".
        Status_order cancelled = status(other, "cancel_bydriver");
        started(cancelled, Ujicoba.class);
        assertEquals("1", cek().getString("cek_cancel", ""));
    }

    @Test
    public void refusedOrUnreachableCancelKeepsWaiting() {
        Finish finish = waiting().get();
        server("stub/driver/take", "kode_order", order());
        server("stub/driver/start", "kode_order", order());
        click(finish, R.id.cancel);
        dialog().findViewById(R.id.c_2).performClick();
        waitFor("the refusal", () -> message(dialog()).equals("Order tidak bisa dibatalkan ketika order sedang diproses"));
        seconds(1);
        // A refused cancel must leave the countdown running.
        assertEquals("9", text(finish, R.id.waktu_mundur));

        Finish offline = waiting().get();
        StandInServer.stop();
        try {
            click(offline, R.id.cancel);
            dialog().findViewById(R.id.c_3).performClick();
            // With the server down the cancel fails with a toast, and the countdown again keeps
            // going.
            waitForToast("There is no network available or can't reach our services right now");
            seconds(1);
            assertEquals("9", text(offline, R.id.waktu_mundur));
            ShadowToast.reset();
            // Waits for the resend at zero; a failed resend must still restart the countdown at
            // 10.
            secondsUntil("the countdown to start again after the failed resend", () -> text(offline, R.id.waktu_mundur).equals("10"));
            // The toast was cleared before the wait, so this one comes from the failed resend.
            assertEquals("There is no network available or can't reach our services right now", ShadowToast.getTextOfLatestToast());
            assertFalse(offline.isFinishing());

            // Status_order fails with its own toast when it cannot reach the server to look the
            // order up.
            status("261216999", "order_ambil");
            waitForToast("Please check your connection internet");
        } finally {
            StandInServer.start(18080);
        }
    }

    @Test
    public void homeChecksTheUsersOrderThenResendsItOrOpensItsStatus() throws Exception {
        String kode = placeOrderCode();
        Home home = open(Home.class);
        assertEquals("35", text(home, R.id.waktu_mundur));
        // Thirty-five one-second steps bring the countdown to 0 and show the resend dialog.
        seconds(35);
        assertEquals("0", text(home, R.id.waktu_mundur));
        assertEquals("kirim ulang permintaan order", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        settle();
        // The resend raises the order's send count on the server from 1 to 2.
        assertEquals(2, serverItem("orders", "kode_order", kode).getInt("kirim_ke"));
        assertEquals("34", text(home, R.id.waktu_mundur));

        server("stub/driver/take", "kode_order", kode);
        seconds(34);
        // Once a driver has the order, the next check at zero shows a dialog leading to the
        // order's details.
        assertEquals("untuk melihat detail order kilik " + home.getString(R.string.oke), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent status = started(home, Status_order.class);
        assertEquals(kode, status.getStringExtra("kode_order"));
        next(Robolectric.buildActivity(Status_order.class, status).setup().get(), OnGoing.class);
    }

    @Test
    public void homeSurvivesRepliesWithoutAResultAndStopsCountingWhenClosed() throws Exception {
        placeOrderCode();
        Home home = open(Home.class);
        seconds(35);
        // A server that answers "{}", a reply with no result field, to the resend and to later
        // calls.
        HttpServer broken = answering("{}");
        try {
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            settle();
            // A reply without a result must still close the progress dialog and leave the
            // countdown at 0.
            assertFalse(home.progressDialog.isShowing());
            assertEquals("0", text(home, R.id.waktu_mundur));

            ActivityController<Home> closed = Robolectric.buildActivity(Home.class).setup();
            open(Home.class);
            // The first Home is destroyed while a second is open; after 35 seconds its label must
            // still read 35, showing that its countdown stopped.
            closed.pause().stop().destroy();
            seconds(35);
            waitForToast("Please check your connection internet");
            assertEquals("35", text(closed.get(), R.id.waktu_mundur));
        } finally {
            broken.stop(0);
            StandInServer.start(18080);
        }
    }
}
