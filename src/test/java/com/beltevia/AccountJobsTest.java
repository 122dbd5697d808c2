/*
 * Robolectric tests that drive the account screens end to end against a local HTTP server. They
 * cover registration, sign-in, code verification and resending, phone change, password reset, the
 * Volley sign-in screen, session redirects and the offline dialog. Each test opens a screen, types
 * into fields by id and clicks. It then follows the next activity or waits for a toast or dialog,
 * and checks the session, the "cek" preferences or the server's own replies. Verification codes
 * are read back from the server's stub/code path rather than from messages.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltevia.json.VolleyJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import standin.server.StandInServer;

public class AccountJobsTest extends AppTest {

    /**
     * Toast text that the screens show when the server cannot be reached; it is matched exactly.
     */
    private static final String NETWORK = "There is no network available or can't reach our services right now";

    @Test
    public void registeringCreatesAnAccountThatWaitsForItsCode() {
        Daftar daftar = open(Daftar.class);
        fillRegistration(daftar, "dewi@example.com");
        click(daftar, R.id.register);
        Notif notif = next(daftar, Notif.class);

        assertEquals("81377778888", notif.getIntent().getStringExtra("parse_phone"));
        assertEquals("dewi@example.com", notif.getIntent().getStringExtra("parse_email"));
        // A non-empty code shows the server stored one for the new email, and a sign-in for this
        // account is expected to get success "2".
        assertTrue(code("dewi@example.com").length() > 0);
        assertServer("2", server("android/loginAndroid", "email", "dewi@example.com", "password", "dewirahasia"), "success");
    }

    @Test
    public void registrationRefusesATakenEmailAndEmptyFields() {
        Daftar daftar = open(Daftar.class);
        fillRegistration(daftar, "budi@example.com");
        click(daftar, R.id.register);
        waitForToast("Email sudah terdaftar");

        // Emptying a single field, here the name, is enough for the local empty-fields toast with
        // its " !!" suffix.
        type(daftar, R.id.nama, "");
        click(daftar, R.id.register);
        waitForToast(app.getString(R.string.signEmpty) + " !!");
    }

    @Test
    public void signInStoresTheSessionAndShowsThePromos() {
        Sign sign = signIn("budi@example.com", "rahasia123");
        // Promosi opens because the server has promos; the next test empties them to reach Ujicoba
        // instead.
        next(sign, Promosi.class);

        assertSignedIn("10001", "81234567890");
        // Sign-in also writes the user id and DOKU flag to "cek" and keeps the password in
        // "dataLogin", besides filling the session.
        SharedPreferences cek = app.getSharedPreferences("cek", Context.MODE_PRIVATE);
        assertEquals("1", cek.getString("id_user", ""));
        assertEquals("1", cek.getString("cek_doku", ""));
        assertEquals("rahasia123", app.getSharedPreferences("dataLogin", Context.MODE_PRIVATE).getString("password", ""));
    }

    @Test
    public void signInWithoutPromosGoesHome() throws Exception {
        // With zero popups, sign-in skips Promosi and goes straight to Ujicoba.
        PromoPagesTest.seedPopups(0);
        Sign sign = signIn("ani@example.com", "rahasia456");
        started(sign, Ujicoba.class);
        assertSignedIn("10002", "81298765432");
    }

    @Test
    public void signInErrors() {
        // A wrong password yields the Salah toast, and empty fields trigger the local check. An
        // unknown email opens a dialog whose confirm button leads to registration.
        Sign sign = signIn("budi@example.com", "salah");
        waitForToast(app.getString(R.string.Salah));

        type(sign, R.id.email, "");
        type(sign, R.id.pasw, "");
        click(sign, R.id.login);
        waitForToast(app.getString(R.string.signEmpty) + " !!");

        type(sign, R.id.email, "baru@example.com");
        type(sign, R.id.pasw, "apasaja1");
        click(sign, R.id.login);
        awaitDialog();
        assertEquals(app.getString(R.string.emailTidakTerdaftar), dialogText(R.id.message));
        positive();
        started(sign, Daftar.class);

        // With the server stopped, sign-in must show the network toast, stay signed out and keep
        // Sign open. The finally block restarts the server so later tests can reach it.
        StandInServer.stop();
        try {
            Sign offline = signIn("budi@example.com", "rahasia123");
            waitForToast(NETWORK);
            assertFalse(new SessionManager(app).isLoggedIn());
            assertFalse(offline.isFinishing());
        } finally {
            StandInServer.start(18080);
        }
    }

    @Test
    public void unverifiedAccountSignsInWithTheCode() {
        // The code read from the server for citra completes verification and signs in with her
        // stored phone.
        Notif notif = unverifiedSignIn();
        type(notif, R.id.kode, code("citra@example.com"));
        click(notif, R.id.verify);
        next(notif, Promosi.class);
        assertSignedIn("10003", "81311112222");
    }

    @Test
    public void codeEntryRefusesWrongAndEmptyCodes() {
        Notif notif = unverifiedSignIn();
        click(notif, R.id.verify);
        waitForToast(app.getString(R.string.tokenEmpty) + "!!!");

        // "0" is taken not to be the current code, so the server refuses it and no session is
        // created.
        type(notif, R.id.kode, "0");
        click(notif, R.id.verify);
        waitForToast(app.getString(R.string.wrongToken));
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void codeIsResentBySmsOrByEmail() {
        Notif notif = unverifiedSignIn();
        // Kept to prove that resending replaces the code.
        String first = code("citra@example.com");

        click(notif, R.id.dontCode);
        // The resend dialog's send button asks for an SMS, and the server records "via" as sms.
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        waitFor("snackbar", () -> shows(notif.getWindow().getDecorView(), app.getString(R.string.sendToken)));
        assertEquals("sms", server("stub/code", "email", "citra@example.com").optString("via"));
        assertNotEquals(first, code("citra@example.com"));
        // Ten seconds of main-looper time let the snackbar time out and leave the view tree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(shows(notif.getWindow().getDecorView(), app.getString(R.string.sendToken)));

        click(notif, R.id.dontCode);
        Dialog resend = ShadowDialog.getLatestDialog();
        // The email option also needs the positive button, and the dialog must be closed
        // afterwards.
        resend.findViewById(R.id.sendToEmail).performClick();
        positive();
        waitFor("snackbar", () -> shows(notif.getWindow().getDecorView(), app.getString(R.string.sendToken)));
        assertFalse(resend.isShowing());
        assertEquals("email", server("stub/code", "email", "citra@example.com").optString("via"));
    }

    @Test
    public void changedPhoneIsVerifiedAndKeptInTheSession() {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        // V_Phone is started directly with the current phone, for a user who is already signed in.
        V_Phone verify = Robolectric.buildActivity(V_Phone.class,
                new Intent(app, V_Phone.class).putExtra("parse_phone", "81234567890")).setup().get();
        click(verify, R.id.dontCode);
        // The dialog's edit-phone option opens Edit_phone prefilled with the current number.
        ShadowDialog.getLatestDialog().findViewById(R.id.e_phone).performClick();
        Edit_phone edit = next(verify, Edit_phone.class);
        assertEquals("81234567890", text(edit, R.id.kontak));

        type(edit, R.id.kontak, "81955554444");
        click(edit, R.id.submit);
        V_Phone again = next(edit, V_Phone.class);
        // Verifying with no code shows the Empty toast before the real code is entered.
        click(again, R.id.verify);
        waitForToast(app.getString(R.string.Empty));

        type(again, R.id.kode, code("budi@example.com"));
        click(again, R.id.verify);
        started(again, SettingMenu.class);
        // The new number must be stored both in the local session and on the server account, which
        // is read back through a fresh sign-in.
        assertEquals("81955554444", new SessionManager(app).getUserDetails().get("kontak"));
        assertEquals("81955554444", server("android/loginAndroid", "email", "budi@example.com", "password", "rahasia123")
                .optJSONArray("data").optJSONObject(0).optString("kontak"));
    }

    @Test
    public void phoneChangedBeforeVerificationGetsTheCode() {
        // Changing the phone before the first verification returns to Notif with the new number.
        // The code still belongs to the email, so verifying signs in with the new phone.
        Notif notif = unverifiedSignIn();
        click(notif, R.id.dontCode);
        ShadowDialog.getLatestDialog().findViewById(R.id.e_phone).performClick();
        Edit_phone edit = next(notif, Edit_phone.class);
        type(edit, R.id.kontak, "81366665555");
        click(edit, R.id.submit);

        Notif again = next(edit, Notif.class);
        assertEquals("81366665555", again.getIntent().getStringExtra("parse_phone"));
        type(again, R.id.kode, code("citra@example.com"));
        click(again, R.id.verify);
        next(again, Promosi.class);
        assertSignedIn("10003", "81366665555");
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheCode() {
        // The reset sends a code for the email. Entering it with the new password twice returns to
        // Sign, where the new password then works.
        Sign sign = open(Sign.class);
        click(sign, R.id.forgot);
        Forgot forgot = next(sign, Forgot.class);
        type(forgot, R.id.email, "budi@example.com");
        click(forgot, R.id.submit);
        NotifForgot reset = next(forgot, NotifForgot.class);

        type(reset, R.id.code, code("budi@example.com"));
        type(reset, R.id.password, "barurahasia");
        type(reset, R.id.password2, "barurahasia");
        click(reset, R.id.submit);
        Sign again = next(reset, Sign.class);

        type(again, R.id.email, "budi@example.com");
        type(again, R.id.pasw, "barurahasia");
        click(again, R.id.login);
        next(again, Promosi.class);
        assertSignedIn("10001", "81234567890");
    }

    @Test
    public void passwordResetErrors() {
        // Checks run in order: empty email, unknown email, mismatched passwords, then a wrong
        // code.
        Forgot forgot = open(Forgot.class);
        click(forgot, R.id.submit);
        waitForToast(app.getString(R.string.Empty));
        type(forgot, R.id.email, "siapa@example.com");
        click(forgot, R.id.submit);
        waitForToast("Email tidak terdaftar");

        type(forgot, R.id.email, "budi@example.com");
        click(forgot, R.id.submit);
        NotifForgot reset = next(forgot, NotifForgot.class);
        type(reset, R.id.password, "barurahasia");
        type(reset, R.id.password2, "lainrahasia");
        click(reset, R.id.submit);
        waitForToast("Password is not the same");

        type(reset, R.id.password2, "barurahasia");
        type(reset, R.id.code, "0");
        click(reset, R.id.submit);
        waitForToast(app.getString(R.string.wrongToken));
        // After the refused code, a sign-in with the new password must get success "3" from the
        // server.
        assertServer("3", server("android/loginAndroid", "email", "budi@example.com", "password", "barurahasia"), "success");
    }

    @Test
    public void volleySignInWorksLikeTheSignScreen() {
        // The Volley screen is opened only after the TelephonyManager shadow is given a device id.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        VolleyJson volley = open(VolleyJson.class);
        type(volley, R.id.email, "budi@example.com");
        type(volley, R.id.pasw, "rahasia123");
        click(volley, R.id.login);
        started(volley, Promosi.class);
        assertSignedIn("10001", "81234567890");

        // A fresh screen has an empty email field, and sending only a password still gets the
        // unregistered-email dialog.
        VolleyJson wrong = open(VolleyJson.class);
        type(wrong, R.id.pasw, "salah");
        click(wrong, R.id.login);
        awaitDialog();
        assertEquals(app.getString(R.string.emailTidakTerdaftar), dialogText(R.id.message));
    }

    @Test
    public void volleySignInEndsItsWaitOnBrokenReplies() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // A one-element array lets the lambda below read a reply that the test swaps later.
        String[] signInReply = {"{}"};
        // A real sign-in reply is captured from the normal server before the broken one takes its
        // place.
        String signedIn = server("android/loginAndroid", "email", "budi@example.com", "password", "rahasia123").toString();
        // Every path answers "{}" except sign-in, which answers signInReply[0]: first an empty
        // object, then the captured reply.
        HttpServer broken = answering(path -> path.endsWith("loginAndroid") ? signInReply[0] : "{}");
        try {
            VolleyJson volley = open(VolleyJson.class);
            type(volley, R.id.email, "budi@example.com");
            type(volley, R.id.pasw, "rahasia123");
            click(volley, R.id.login);
            Dialog signingIn = ShadowDialog.getLatestDialog();
            // An empty reply must still close the signing-in dialog.
            waitFor("the sign-in dialog to close", () -> !signingIn.isShowing());

            signInReply[0] = signedIn;
            click(volley, R.id.login);
            // After a valid sign-in, the later calls get "{}". The promo dialog must close, the
            // network toast must appear and the screen must finish.
            Dialog promo = ShadowDialog.getLatestDialog();
            waitForToast(NETWORK);
            assertFalse(promo.isShowing());
            assertTrue(volley.isFinishing());
        } finally {
            // Stops the broken server at once and starts the normal one again.
            broken.stop(0);
            StandInServer.start(18080);
        }
    }

    @Test
    public void sessionRedirectsClearTheBackStack() {
        SessionManager session = new SessionManager(app);
        session.requireLogin();
        session.savePhoneCode("1");
        session.openPhoneVerification();
        session.logout();
        // Three started activities are checked, and each must carry exactly CLEAR_TOP and NEW_TASK
        // and no other flag.
        for (int i = 0; i < 3; i++) {
            Intent redirect = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, redirect.getFlags());
        }
    }

    @Test
    public void offlineDialogShowsWhileTheNetworkIsLost() {
        open(MainActivity.class);
        // Losing both mobile and Wi-Fi shows the offline alert, and reconnecting must dismiss that
        // same dialog.
        network(NetworkInfo.State.DISCONNECTED);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        assertEquals("Not Connecton Internet", shadowOf(offline).getMessage().toString());

        network(NetworkInfo.State.CONNECTED);
        assertFalse(offline.isShowing());
    }

    /**
     * Sets mobile and Wi-Fi to the given state in the ConnectivityManager shadow. It then
     * broadcasts CONNECTIVITY_ACTION and runs the main looper so receivers act before the asserts.
     */
    private void network(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every registration field and checks the ibu radio button; only the email varies
     * between callers.
     */
    private static void fillRegistration(Daftar daftar, String email) {
        type(daftar, R.id.nama, "Dewi Anggraini");
        type(daftar, R.id.email, email);
        type(daftar, R.id.kontak, "81377778888");
        type(daftar, R.id.pasw, "dewirahasia");
        ((RadioButton) daftar.findViewById(R.id.ibu)).setChecked(true);
    }

    /**
     * Types the credentials and presses login without waiting; callers wait for the outcome
     * themselves.
     */
    private static Sign signIn(String email, String password) {
        Sign sign = open(Sign.class);
        type(sign, R.id.email, email);
        type(sign, R.id.pasw, password);
        click(sign, R.id.login);
        return sign;
    }

    /** Signs in with the unverified seeded account and confirms the dialog, which sends a code. */
    private static Notif unverifiedSignIn() {
        Sign sign = signIn("citra@example.com", "rahasia789");
        awaitDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.daftarSudah), dialogText(R.id.message));
        positive();
        Notif notif = next(sign, Notif.class);
        assertEquals("81311112222", notif.getIntent().getStringExtra("parse_phone"));
        return notif;
    }

    /**
     * A sign-in counts as complete when the session is logged in with the expected kode and
     * kontak, and "cek" holds the same kode under "kodeUser".
     */
    private void assertSignedIn(String kode, String kontak) {
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals(kode, session.getUserDetails().get("kode"));
        assertEquals(kontak, session.getUserDetails().get("kontak"));
        assertEquals(kode, app.getSharedPreferences("cek", Context.MODE_PRIVATE).getString("kodeUser", ""));
    }

    /**
     * Reads the code the server currently holds for the email, or "" when the reply has no kode.
     */
    private static String code(String email) {
        return server("stub/code", "email", email).optString("kode");
    }

    /**
     * Waits for a showing support-library AlertDialog, so other dialogs such as progress dialogs
     * do not count.
     */
    private static void awaitDialog() {
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void positive() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search for a visible TextView with exactly this text; it is used to find
     * snackbar messages in the decor view.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

}
