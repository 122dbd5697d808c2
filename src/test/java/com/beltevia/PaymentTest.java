/*
 * Tests the Pembayaran_doku payment screen against the server and DirectSDK's approve switch.
 * openAs signs in, stores the chosen method id in the "cek" prefs, sets a device ID, and waits
 * until no dialog is showing and the list has an adapter. rows turns each list row into its label,
 * adding " *" where the image came from ic_check. Tests click or long-press rows and press reload,
 * add card and pay, then check the list, the prefs, toasts, dialogs and the cards stored on the
 * server. Approval is reset to decline after each test, and the test that stops the server
 * restores both the server and the default uncaught-exception handler.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.doku.Pembayaran_doku;
import com.doku.sdkocov2.DirectSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The payment screen from the drawer: methods, choosing, deleting, adding and paying with a card. */
public class PaymentTest extends AppTest {

    /**
     * The label a saved card shows: holder name plus masked number. The order screen shows the
     * same text once the card is chosen.
     */
    private static final String CARD = "Budi Santoso (**** **** **** 1111)";

    @After
    public void declineAgain() {
        // The approve switch is static, so resetting it here makes decline the starting state for
        // every test.
        DirectSDK.setApproveForTest(false);
    }

    /** Budi signed in, payment method chosen, the saved cards to be fetched from the server. */
    private Pembayaran_doku openAs(String chosenId) {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        // "0" selects Cash and "1" the saved card, as the check mark in the rows shows.
        prefs().edit().putString("id_pembayaran_doku", chosenId).putString("cek_doku", "1").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Pembayaran_doku screen = open(Pembayaran_doku.class);
        // Rows can be read only once the loading dialog is gone and the adapter is set.
        waitFor("the methods", () -> !dialogShowing() && list(screen).getAdapter() != null);
        return screen;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("cek", Context.MODE_PRIVATE);
    }

    private static ListView list(Pembayaran_doku screen) {
        return screen.findViewById(R.id.list);
    }

    /** The rows as shown: label, with " *" where the check mark is. */
    private static List<String> rows(Pembayaran_doku screen) {
        ListView list = list(screen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convert view, so the labels reflect
            // the adapter's data, not views already on screen.
            View row = list.getAdapter().getView(i, null, list);
            ImageView check = row.findViewById(R.id.image_kredit);
            rows.add(((TextView) row.findViewById(R.id.data)).getText()
                    + (check.getDrawable() != null && shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_check ? " *" : ""));
        }
        return rows;
    }

    private static void clickRow(Pembayaran_doku screen, int position) {
        ListView list = list(screen);
        // The position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static void waitForDialogs(int count) {
        // Waits until at least count dialogs have been shown in total and the latest one is
        // closed. For example, shown + 2 covers the progress dialog and the one after it.
        waitFor(count + " dialogs", () -> ShadowDialog.getShownDialogs().size() >= count && !dialogShowing());
    }

    @Test
    public void openListsCashAndTheSavedCardsWithTheChosenOneChecked() {
        Pembayaran_doku screen = openAs("1");
        assertEquals(List.of("Cash", CARD + " *"), rows(screen));
    }

    @Test
    public void choosingAMethodSavesItAndTheOrderScreenShowsIt() {
        Pembayaran_doku screen = openAs("0");
        clickRow(screen, 1);
        SharedPreferences prefs = prefs();
        assertEquals("1", prefs.getString("id_pembayaran_doku", ""));
        // Choosing the card copies its customer id, token and label into the prefs.
        assertEquals("CUST100011", prefs.getString("customer_id", ""));
        assertEquals("TOK0001", prefs.getString("token_payment", ""));
        assertEquals(CARD, prefs.getString("customer_name", ""));
        assertEquals(List.of("Cash", CARD + " *"), rows(screen));

        click(screen, R.id.back);
        Ujicoba order = next(screen, Ujicoba.class);
        // Back opens Ujicoba, whose cash field now shows the card's label.
        assertEquals(CARD, text(order, R.id.cash));
    }

    @Test
    public void deletingTheChosenCardFallsBackToCash() {
        Pembayaran_doku screen = openAs("1");
        // The long-click listener is called directly for position 1 with a null view, and
        // confirming the support AlertDialog deletes the card.
        list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 1, 1);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the card gone", () -> rows(screen).equals(List.of("Cash *")));
        assertEquals("0", prefs().getString("id_pembayaran_doku", ""));
        // After the delete, the server reports success "0" for the user's cards.
        assertEquals("0", server("android/get_doku", "kode_user", "10001").optString("success"));
    }

    @Test
    public void reloadShowsCardsSavedSinceOpening() {
        Pembayaran_doku screen = openAs("0");
        // A card is added on the server after the screen has opened, so only reload can bring it
        // in as the third row.
        server("paygate/doku_charge", "kode_user", "10001", "customer_id", "", "doku-token-payment", "",
                "doku-token", "4222", "doku-name", "Budi Kedua");
        click(screen, R.id.reload);
        waitFor("the new card", () -> rows(screen).size() == 3);
        assertEquals("Budi Kedua (**** **** **** 4222)", rows(screen).get(2));
    }

    @Test
    public void registeringAnApprovedCardChargesItAndListsIt() {
        Pembayaran_doku screen = openAs("0");
        DirectSDK.setApproveForTest(true);
        click(screen, R.id.tambah_kartu);
        waitFor("the new card", () -> rows(screen).size() == 3);
        assertTrue(rows(screen).get(2).startsWith("Card Holder 10001 ("));
        // The server now holds two cards: the original one and the newly registered one.
        assertEquals(2, server("android/get_doku", "kode_user", "10001").optJSONArray("data").length());
    }

    @Test
    public void payingWithTheChosenCardChargesIt() {
        Pembayaran_doku screen = openAs("0");
        clickRow(screen, 1);
        DirectSDK.setApproveForTest(true);
        int shown = ShadowDialog.getShownDialogs().size();
        click(screen, R.id.bayar);
        // Paying shows the progress dialog and then one more. No toast means no failure was
        // reported.
        waitForDialogs(shown + 2);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals("Mohon Tunggu ...", shadowOf((ProgressDialog) dialogs.get(shown)).getMessage());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Cash", CARD + " *"), rows(screen));
    }

    @Test
    public void backReturnsToTheOrderScreen() {
        Pembayaran_doku screen = openAs("0");
        screen.onBackPressed();
        next(screen, Ujicoba.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declinedPaymentsAndCashChargeNothing() {
        Pembayaran_doku screen = openAs("0");
        clickRow(screen, 1);
        click(screen, R.id.tambah_kartu);
        // Without approval, adding a card fails with code 5548.
        waitForToast("Card payment failed. CODE : 5548");
        // Clears earlier toasts, so the wait below can match only the pay decline.
        ShadowToast.reset();
        click(screen, R.id.bayar);
        waitFor("the decline", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("5548"));
        // After both declines, the server still holds a single card.
        assertEquals(1, server("android/get_doku", "kode_user", "10001").optJSONArray("data").length());

        DirectSDK.setApproveForTest(true);
        // Deletes card 1 on the server while the list still shows it, so paying even with approval
        // gives the card-check toast.
        server("android/delete_doku", "kode_user", "10001", "id", "1");
        click(screen, R.id.bayar);
        waitForToast("Please check your credit card");

        // With Cash chosen, paying opens no dialog and shows no toast.
        clickRow(screen, 0);
        int shown = ShadowDialog.getShownDialogs().size();
        ShadowToast.reset();
        click(screen, R.id.bayar);
        waitForDialogs(shown);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheServerTheSavedCardsComeFromSQLiteAndReloadFallsBackToCash() {
        Pembayaran_doku first = openAs("1");
        // Errors thrown on other threads go to this handler and are recorded, and the test asserts
        // at the end that none occurred.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        StandInServer.stop();
        try {
            Pembayaran_doku screen = open(Pembayaran_doku.class);
            // With the server stopped, a new screen still lists the saved card, read from SQLite.
            assertEquals(List.of("Cash", CARD + " *"), rows(screen));
            list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 1, 1);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The delete fails without the server, so the card stays in the list.
            waitForDialogs(0);
            assertEquals(List.of("Cash", CARD + " *"), rows(screen));

            // Reload without the server falls back to Cash only and resets the chosen id to "0".
            // The screen opened first does the same.
            click(screen, R.id.reload);
            waitFor("the fallback to cash", () -> rows(screen).equals(List.of("Cash *")));
            assertEquals("0", prefs().getString("id_pembayaran_doku", ""));
            click(first, R.id.reload);
            waitFor("the loaded screen's fallback", () -> rows(first).equals(List.of("Cash *")));
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            StandInServer.start(18080);
        }
    }
}
