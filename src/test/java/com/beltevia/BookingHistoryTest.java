/*
 * Checks the booking screen's two tabs, open orders and finished history, against the local test
 * server, which each test seeds over HTTP before it opens the screen. Orders are placed with
 * order() and moved along by the server's stub driver endpoints (take, start, finish). The screen
 * is then opened, and the test waits on a list's child count, because loading finishes on the main
 * looper. Row buttons are reached through tap(), which sends real touch events to the
 * RecyclerView. Tests that stop the server or replace it with answering() restart it in a finally
 * block, so the next test finds it on port 18080.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import standin.server.StandInServer;

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "h2000dp")
public class BookingHistoryTest extends AppTest {

    /**
     * Set by orders() and by tests that open Booking themselves; started(), next() and the toast
     * checks need this activity.
     */
    private Booking booking;

    /**
     * Code 10001 is the kode_user that order() sends, so every order placed here shows in this
     * user's lists.
     */
    private void signedInAsBudi() {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
    }

    /** Places an order for Budi as the order screen does; booking "" is a ride now. */
    private static String order(String booking) {
        // Every field except booking is fixed, so two orders differ only in their code and booking
        // value; order("01 Jan 2099/10:00") gives the row labelled Booking and later. optString
        // yields "" if the answer has no kode_order.
        return server("android/order", "kode_user", "10001", "nama", "Budi Santoso", "kontak", "81234567890",
                "email", "budi@example.com", "pick_up", "Monumen Nasional", "tujuan", "Blok M",
                "pickup_latlng", "-6.1754,106.8272", "dest_latlng", "-6.2443,106.8002", "jarak", "9.1 km",
                "durasi", "25 mins", "ket", "", "biaya", "45000", "booking", booking, "voucher", "")
                .optString("kode_order");
    }

    /**
     * Reads status_order straight from the server; the tests expect "4" after a cancel and "1"
     * after a refused one, and get "" when the key is missing.
     */
    private static String status(String kodeOrder) {
        return server("android/pengecekan_order", "kode_order", kodeOrder).optString("status_order");
    }

    /** Opens the booking screen and waits until the order tab shows the given number of rows. */
    private RecyclerView orders(int rows) {
        // The screen is kept in the field so that later taps, toasts and started screens can be
        // checked against it.
        booking = open(Booking.class);
        RecyclerView list = booking.findViewById(R.id.recycleView);
        // Waits for exactly this many rows. Requiring an adapter first keeps a wait for 0 rows
        // from passing before the list has loaded.
        waitFor(rows + " order rows", () -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Child index equals adapter position here only because the tall screen lays out every row
        // and nothing is scrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A finger tap on a view inside the list, as the list's touch listener sees it. */
    private static void tap(RecyclerView list, View target) {
        // Works in the list's own coordinates, which a touch event dispatched to the list expects:
        // the target's window position minus the list's, plus half its size.
        int[] origin = new int[2], at = new int[2];
        list.getLocationInWindow(origin);
        target.getLocationInWindow(at);
        // Example: list at window (0, 100), a button at (300, 400) sized 80 by 40, gives x = 300 +
        // 40 = 340 and y = 300 + 20 = 320.
        float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 40 ms after the down, well inside the long-press timeout, so the
        // gesture counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the touch handling posted, such as showing a dialog, before the caller
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Also fails if the latest dialog is the platform AlertDialog rather than the support one,
        // or if it has been dismissed.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof AlertDialog && latest.isShowing());
        return (AlertDialog) latest;
    }


    @Test
    public void orderTabListsTheUsersOrdersWithTheirLabels() {
        signedInAsBudi();
        // Booking "" orders a ride now, so two orders give one row of each kind.
        String now = order("");
        String later = order("01 Jan 2099/10:00");

        // Rows come newest first, so the order placed later is row 0.
        RecyclerView list = orders(2);
        // newest first: the pre-booked ride, then the ride now
        assertEquals(later, rowText(list, 0, R.id.KODE));
        assertEquals("Booking", rowText(list, 0, R.id.user_name));
        assertEquals(booking.getString(R.string.later), rowText(list, 0, R.id.status));
        assertEquals(now, rowText(list, 1, R.id.KODE));
        assertEquals(booking.getString(R.string.NOW), rowText(list, 1, R.id.status));
        assertEquals("Monumen Nasional", rowText(list, 1, R.id.content));
        assertEquals("Blok M", rowText(list, 1, R.id.destination));
    }

    @Test
    public void orderTabRebuiltListsEachOrderOnceAndARecycledRowOffersCancel() {
        signedInAsBudi();
        // This order is taken and started before the second one is placed, so it is the older row,
        // index 1, and shows no cancel button.
        String started = order("");
        server("stub/driver/take", "kode_order", started);
        server("stub/driver/start", "kode_order", started);
        order("");

        RecyclerView list = orders(2);
        // the started trip's row (no cancel) is bound again to the waiting order, as on recycling
        OrderListAdapter.OrderRowHolder row = (OrderListAdapter.OrderRowHolder) list.getChildViewHolder(list.getChildAt(1));
        assertEquals(View.GONE, row.cancelButton.getVisibility());
        ((OrderListAdapter) list.getAdapter()).onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.cancelButton.getVisibility());

        // the tab's view is built again, as when the tab is shown again
        FragmentManager fragments = booking.getSupportFragmentManager();
        Fragment tab = null;
        for (Fragment f : fragments.getFragments()) if (f instanceof BookingListFragment) tab = f;
        // Detaching and attaching the fragment destroys and rebuilds its view, which reloads the
        // list.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        RecyclerView again = tab.getView().findViewById(R.id.recycleView);
        waitFor("reloaded rows", () -> again.getAdapter() != null);
        // Still 2 after the reload: rows from the earlier load must not be added to the new ones.
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void anUnreadableDetailRecordOpensNoTripScreen() throws Exception {
        signedInAsBudi();
        // every request gets this answer, so the detail record is a list row without trip fields
        HttpServer broken = answering("{\"success\":\"1\",\"message\":\"\",\"data\":[{\"kode\":\"X1\",\"tanggal\":\"01 Jan 2099\","
                + "\"jam\":\"10:00\",\"pickup\":\"Monas\",\"book\":\"0\",\"dest\":\"Blok M\",\"status_order\":\"0\"}]}");
        try {
            RecyclerView list = orders(1);
            // The screen must answer with the connection toast and start no trip screen.
            tap(list, list.getChildAt(0).findViewById(R.id.detail));
            waitForToast(booking.getString(R.string.checkInternet));
            assertNull(shadowOf(booking).getNextStartedActivity());
        } finally {
            // Frees the port before the normal server takes it back.
            broken.stop(0);
            StandInServer.start(18080);
        }
    }

    @Test
    public void historyRowsShowOnlyTheirOwnTripsPictures() throws Exception {
        signedInAsBudi();
        String picture = SERVER + "gambar/101.png";
        // The adapter is driven directly, without a list, so binding order and holder reuse are
        // under the test's control.
        HistoryAdapter adapter = new HistoryAdapter(app);
        // Item A carries picture URLs in both picture fields; item B carries "none" and "cancel"
        // there.
        adapter.setItems(new ArrayList<>(Arrays.asList(new HistoryItem("A", "", "", "", "", "", "", picture, picture),
                new HistoryItem("B", "", "", "", "", "", "", "none", "cancel"))));
        FrameLayout parent = new FrameLayout(app);
        HistoryAdapter.HistoryViewHolder a = adapter.onCreateViewHolder(parent, 0), b = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(a, 0);
        // Both holders start downloads for item A, and holder a is then rebound before they
        // finish.
        adapter.onBindViewHolder(b, 0);
        adapter.onBindViewHolder(a, 1); // a is recycled for the cancelled trip while its downloads run
        // the downloads end (one after the other) before any result reaches the rows
        CountDownLatch downloaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another in submission order, so once this empty
        // task has run, all tasks queued on it earlier have ended; their results still wait on the
        // main looper until the idle below.
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        downloaded.await();
        shadowOf(Looper.getMainLooper()).idle();

        // Holder b still shows item A, so both of A's pictures must reach it.
        assertTrue(b.driverImageView.getDrawable() instanceof BitmapDrawable);
        assertTrue(b.mapView.getDrawable() instanceof BitmapDrawable);
        // Holder a now shows the cancelled trip, so A's map picture arriving late must not land on
        // it, and its spinner must be hidden.
        assertFalse(a.mapView.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }

    @Test
    public void detailsOfARowOpenTheTripScreenWithTheOrder() {
        signedInAsBudi();
        String kode = order("");
        // A taken order with vehicle number 102; the trip screen's extras come from the server's
        // record of it.
        server("stub/driver/take", "kode_order", kode, "noLambung", "102");

        RecyclerView list = orders(1);
        tap(list, list.getChildAt(0).findViewById(R.id.detail));
        // next() fails if OnGoing never starts, then creates it from the started intent so that
        // its extras can be read.
        Intent trip = next(booking, OnGoing.class).getIntent();
        assertEquals(kode, trip.getStringExtra("kodeOrder"));
        assertEquals("Joko Prasetyo", trip.getStringExtra("nama_driver"));
        assertEquals("B 2345 TXI", trip.getStringExtra("no_polisi"));
        assertEquals(102, trip.getIntExtra("noLambung", 0));
        assertEquals("-6.1754,106.8272", trip.getStringExtra("pickup_latlng"));
        assertEquals("Blok M", trip.getStringExtra("dest"));
        // The status the server returns for a taken order, passed through as a string; the booking
        // extra is "1" even though the order was a ride now.
        assertEquals("2", trip.getStringExtra("status_order"));
        assertEquals("1", trip.getStringExtra("booking"));
    }

    @Test
    public void cancellingARowWithAPresetReasonCancelsTheOrder() {
        signedInAsBudi();
        String kode = order("");

        RecyclerView list = orders(1);
        // Tapping cancel opens the reason dialog; choosing preset reason c_1 sends the cancel at
        // once, with no confirm button.
        tap(list, list.getChildAt(0).findViewById(R.id.cancel));
        dialog().findViewById(R.id.c_1).performClick();
        waitForToast("Cancel booking success");
        assertEquals("4", status(kode));
        // After a successful cancel the booking screen starts itself again, which reloads the
        // list.
        started(booking, Booking.class);
    }

    @Test
    public void cancellingWithATypedReasonNeedsAReason() {
        signedInAsBudi();
        String kode = order("");

        RecyclerView list = orders(1);
        tap(list, list.getChildAt(0).findViewById(R.id.cancel));
        // Reason c_5 needs a typed reason, so pressing positive with the remark empty must not
        // cancel.
        dialog().findViewById(R.id.c_5).performClick();
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The remark field shows the Empty error, and the dialog stays open for another try.
        EditText reason = dialog().findViewById(R.id.remark);
        assertEquals(booking.getString(R.string.Empty), String.valueOf(reason.getError()));

        reason.setText("Salah alamat");
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForToast("Cancel booking success");
        assertEquals("4", status(kode));
    }

    @Test
    public void cancelIsRefusedOnceTheTripStartsAndNeedsTheServer() {
        signedInAsBudi();
        String kode = order("");
        // Taken before the screen opens, so the row is loaded while the order is still
        // cancellable.
        server("stub/driver/take", "kode_order", kode);

        RecyclerView list = orders(1);
        // Started only after the list has loaded, so the row still offers cancel and the refusal
        // has to come from the server.
        server("stub/driver/start", "kode_order", kode);
        tap(list, list.getChildAt(0).findViewById(R.id.cancel));
        dialog().findViewById(R.id.c_2).performClick();
        // The refusal is an AlertDialog with a message view; the condition uses that view to tell
        // it from the reason dialog.
        waitFor("refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message) != null);
        assertEquals("Order tidak bisa dibatalkan ketika order sedang diproses",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The refused cancel leaves the order's status unchanged on the server.
        assertEquals("1", status(kode));

        // With the server down, the same cancel must end in the connection toast instead.
        StandInServer.stop();
        try {
            tap(list, list.getChildAt(0).findViewById(R.id.cancel));
            dialog().findViewById(R.id.c_3).performClick();
            waitForToast(booking.getString(R.string.checkInternet));
        } finally {
            StandInServer.start(18080);
        }
    }

    @Test
    public void historyTabShowsFinishedTripsWithTheirPictures() {
        signedInAsBudi();
        String done = order("");
        // A trip taken, started and finished, and a second order cancelled straight away on the
        // server: both belong in history.
        server("stub/driver/take", "kode_order", done, "noLambung", "101");
        server("stub/driver/start", "kode_order", done);
        server("stub/driver/finish", "kode_order", done);
        String cancelled = order("");
        server("android/cancel", "kode_order", cancelled, "keterangan", "Salah alamat");

        booking = open(Booking.class);
        // The tabs view's first child holds the tab views; the second of them is the history tab.
        TextView historyTab = (TextView) ((ViewGroup) ((ViewGroup) booking.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1);
        assertEquals(booking.getString(R.string.history), historyTab.getText().toString());
        historyTab.performClick();
        // Clicking the tab moves the pager to page 1 and marks the tab selected.
        assertEquals(1, ((ViewPager) booking.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(historyTab.isSelected());
        RecyclerView list = booking.findViewById(R.id.history_list);
        waitFor("history rows", () -> list.getChildCount() == 2);
        // Newest first: the cancelled order was placed last.
        View cancelledRow = list.getChildAt(0), doneRow = list.getChildAt(1);
        assertEquals(cancelled, ((TextView) cancelledRow.findViewById(R.id.KODE)).getText().toString());
        assertEquals(booking.getString(R.string.canceled), ((TextView) cancelledRow.findViewById(R.id.status)).getText().toString());
        assertEquals(done, ((TextView) doneRow.findViewById(R.id.KODE)).getText().toString());
        assertEquals(booking.getString(R.string.tripCompleted), ((TextView) doneRow.findViewById(R.id.status)).getText().toString());
        assertEquals("Agus Setiawan", ((TextView) doneRow.findViewById(R.id.namaDriver)).getText().toString());
        // The 45000 that order() sends as biaya, shown with an Rp prefix.
        assertEquals("Rp 45000", ((TextView) doneRow.findViewById(R.id.biaya)).getText().toString());
        // The pictures load after the rows do; the hidden progress view marks the map as done.
        waitFor("map and driver pictures", () ->
                doneRow.findViewById(R.id.progress).getVisibility() == View.GONE
                        && ((ImageView) doneRow.findViewById(R.id.imageDriver)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) doneRow.findViewById(R.id.peta)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void emptyListsOfferANewBookingAndSayWhenTheServerIsUnreachable() {
        signedInAsBudi();
        booking = open(Booking.class);
        View empty = booking.findViewById(R.id.kosong);
        TextView noHistory = booking.findViewById(R.id.history_empty);
        // With no orders, both tabs show their empty views once loading ends.
        waitFor("empty lists", () -> empty.getVisibility() == View.VISIBLE && noHistory.getVisibility() == View.VISIBLE);
        assertEquals(booking.getString(R.string.history_empty), noHistory.getText().toString());
        // The button on the empty order tab opens the order screen.
        click(booking, R.id.newbook);
        started(booking, Ujicoba.class);

        StandInServer.stop();
        try {
            booking = open(Booking.class);
            View emptyNow = booking.findViewById(R.id.kosong);
            TextView historyNow = booking.findViewById(R.id.history_empty);
            // With the server stopped, both lists still end empty, but the history message becomes
            // the connection text.
            waitFor("unreachable", () -> emptyNow.getVisibility() == View.VISIBLE && historyNow.getVisibility() == View.VISIBLE);
            assertEquals(booking.getString(R.string.checkInternet), historyNow.getText().toString());
        } finally {
            StandInServer.start(18080);
        }
    }
}
