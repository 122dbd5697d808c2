/*
 * Covers the settings, profile-editing and help screens against StandInServer. The settings part
 * shows and logs out the signed-in profile and switches the language through Bahasa. Editing saves
 * name and phone, and picks, crops and uploads a photo. Further tests cover error toasts and
 * repeated storage-permission requests, and the help part covers contacts and feedback. Most tests
 * start with signedInAsBudi and read the session back through SessionManager. Dialogs are driven
 * through dialog and confirm, and list rows through clickRow and rowLabel, which build a row view
 * straight from the adapter. Tests that stop or replace the server start StandInServer again in a
 * finally block.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.Pengaturan.Bahasa;
import com.beltevia.db.DatabaseHelper;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import standin.server.StandInServer;

public class SettingsHelpTest extends AppTest {

    private void signedInAsBudi() {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
    }

    private String session(String key) {
        // A new SessionManager is made on each call, so each read happens after whatever the
        // screens have saved by then.
        return new SessionManager(app).getUserDetails().get(key);
    }

    private static AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a showing AlertDialog, so a dismissed earlier dialog
        // cannot be taken for the one under test.
        assertTrue(latest instanceof AlertDialog && latest.isShowing());
        return (AlertDialog) latest;
    }

    private static void confirm() {
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the button click run before the test checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static void clickRow(ListView list, int position) {
        // The row view comes from the adapter rather than the laid-out list, so the row need not
        // be on screen; the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String rowLabel(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.data)).getText().toString();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    // ---- settings and profile ----

    @Test
    public void settingsShowTheProfileAndLogOutAfterConfirming() {
        signedInAsBudi();
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Favorite row 1 is given values so the logout can be shown to clear them.
        db.execSQL("update favorite set favoriteName = ?, favoritePickup = ? where ID = 1", new Object[]{"Rumah", "Kemang"});

        SettingMenu settings = open(SettingMenu.class);
        assertEquals("Budi Santoso", text(settings, R.id.n));
        assertEquals("+6281234567890", text(settings, R.id.k));
        assertEquals("budi@example.com", text(settings, R.id.e));
        ImageView photo = settings.findViewById(R.id.myphoto);
        waitFor("profile photo", () -> photo.getDrawable() instanceof BitmapDrawable);

        click(settings, R.id.logout);
        // The negative button must leave the session signed in.
        dialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertTrue(new SessionManager(app).isLoggedIn());
        click(settings, R.id.logout);
        confirm();
        assertFalse(new SessionManager(app).isLoggedIn());
        assertNull(session("kode"));
        try (Cursor c = db.rawQuery("select favoriteName, favoritePickup from favorite where ID = 1", null)) {
            c.moveToFirst();
            // Both columns must read back as empty strings; a null in either would concatenate as
            // "null" and fail.
            assertEquals("", c.getString(0) + c.getString(1));
        }
        started(settings, MainActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void chosenLanguageIsShownByTheScreens() {
        signedInAsBudi();
        SettingMenu settings = open(SettingMenu.class);
        clickRow(settings.findViewById(R.id.list), 0);
        Bahasa bahasa = next(settings, Bahasa.class);

        // In Bahasa, row 1 stores "indo", row 0 stores "US" and row 2 removes the "language" key.
        // Each choice returns to a new SettingMenu whose labels follow the stored choice.
        clickRow(bahasa.findViewById(R.id.list), 1);
        assertEquals("indo", app.getSharedPreferences("cek", 0).getString("language", ""));
        settings = next(bahasa, SettingMenu.class);
        assertEquals("Ganti bahasa", rowLabel(settings.findViewById(R.id.list), 0));
        assertEquals("Keluar", text(settings, R.id.logout));
        // A freshly opened Bantuan also resolves lbl_help in the stored language.
        assertEquals("Bantuan", open(Bantuan.class).getString(R.string.lbl_help));

        clickRow(settings.findViewById(R.id.list), 0);
        bahasa = next(settings, Bahasa.class);
        clickRow(bahasa.findViewById(R.id.list), 0);
        assertEquals("US", app.getSharedPreferences("cek", 0).getString("language", ""));
        settings = next(bahasa, SettingMenu.class);
        assertEquals("Change language", rowLabel(settings.findViewById(R.id.list), 0));
        assertEquals("Log out", text(settings, R.id.logout));

        clickRow(settings.findViewById(R.id.list), 0);
        bahasa = next(settings, Bahasa.class);
        clickRow(bahasa.findViewById(R.id.list), 2);
        assertFalse(app.getSharedPreferences("cek", 0).contains("language"));
        // With no language key stored, the labels come out in English.
        assertEquals("Change language", rowLabel(next(bahasa, SettingMenu.class).findViewById(R.id.list), 0));
    }

    @Test
    public void editingTheProfileSavesNameAndPhone() {
        signedInAsBudi();
        Image edit = open(Image.class);
        // The phone field holds the stored number without the prefix that the settings screen
        // shows in front of it.
        assertEquals("81234567890", text(edit, R.id.kontak));
        type(edit, R.id.nama, "Budi S.");
        // A change to the name alone is saved, and the screen returns to SettingMenu.
        click(edit, R.id.ok);
        next(edit, SettingMenu.class);
        assertEquals("Budi S.", session("nama"));

        edit = open(Image.class);
        type(edit, R.id.kontak, "81300001111");
        click(edit, R.id.ok);
        // A changed phone number sends the user to V_Phone with the new number in parse_phone, and
        // the session already holds that number.
        Intent verify = started(edit, V_Phone.class);
        assertEquals("81300001111", verify.getStringExtra("parse_phone"));
        assertEquals("81300001111", session("kontak"));
        // The code read from the server's stub/code endpoint must verify through
        // android/verify_number, with "1" expected in its success field.
        String code = server("stub/code", "email", "budi@example.com").optString("kode");
        assertServer("1", server("android/verify_number", "email", "budi@example.com", "kode", code), "success");
    }

    @Test
    public void aNewPhotoIsPickedCroppedAndUploaded() throws Exception {
        signedInAsBudi();
        // The picked image is downloaded from the server into the app cache, so the picker's
        // answer can point at a real file.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (InputStream in = new URL(SERVER + "gambar/picked.png").openStream();
             FileOutputStream out = new FileOutputStream(picked)) {
            in.transferTo(out);
        }

        Image edit = open(Image.class);
        click(edit, R.id.addPoto);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answering the chooser with the file's URI makes the screen start CropImageActivity for a
        // result.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Started activities do not run under Robolectric, so the test writes the picked image to
        // the output URI the screen asked for, as the crop activity would.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = new java.io.FileInputStream(picked);
             FileOutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
            in.transferTo(out);
        }
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // The first save runs with the server stopped. It must show a Volley error toast and leave
        // no dialog showing.
        StandInServer.stop();
        try {
            click(edit, R.id.ok);
            waitFor("upload error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Some error occurred"));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Some error occurred -> com.android.volley."));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandInServer.start(18080);
        }
        // With the server back, the save uploads and returns to SettingMenu. The session image URL
        // must end in /gambar/user/10001-, digits and .jpg, and it must equal the image the login
        // endpoint now reports.
        click(edit, R.id.ok);
        next(edit, SettingMenu.class);
        assertTrue(session("image"), session("image").matches(".*/gambar/user/10001-\\d+\\.jpg"));
        String image = server("android/loginAndroid", "email", "budi@example.com", "password", "rahasia123")
                .getJSONArray("data").getJSONObject(0).getString("image");
        assertEquals(image, session("image"));
    }

    @Test
    public void profileErrorsShowTheirMessages() {
        signedInAsBudi();
        Image edit = open(Image.class);
        // onActivityResult is called directly with RESULT_ERROR and an exception under "error",
        // and the exception's message must appear as a toast.
        edit.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new RuntimeException("Crop failed")));
        assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());

        // A session email the server does not know makes the save fail with the server's message.
        new SessionManager(app).saveSession("81234567890", "Budi", "nobody@example.com", "10001", SERVER + "gambar/x.png");
        edit = open(Image.class);
        click(edit, R.id.ok);
        waitForToast("Email tidak terdaftar");
    }

    @Test
    public void aSaveAnsweredWithoutItsKeysOrJsonSaysSo() throws Exception {
        signedInAsBudi();
        // Both an empty JSON object and non-JSON text must end in a "please try again" toast, with
        // the screen left open.
        for (String reply : new String[]{"{}", "oops"}) {
            // answering gives an HttpServer that sends this reply; after each round it is stopped
            // and StandInServer is started again.
            HttpServer broken = answering(reply);
            try {
                Image edit = open(Image.class);
                click(edit, R.id.ok);
                waitForToast("please try again");
                assertFalse(edit.isFinishing());
            } finally {
                broken.stop(0);
                StandInServer.start(18080);
            }
            // Clearing the toasts keeps this round's toast from satisfying the next round's wait.
            ShadowToast.reset();
        }
    }

    @Test
    public void aDeniedStoragePermissionIsAskedForOnceMore() {
        signedInAsBudi();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingMenu settings = open(SettingMenu.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // In round 0 the denial must cause a fresh request, a different object. In round 1 the
        // last request must stay the same object, so a second denial asks nothing more.
        for (int denial = 0; denial < 2; denial++) {
            asked = shadowOf(settings).getLastRequestedPermission();
            settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(denial == 0, asked != shadowOf(settings).getLastRequestedPermission());
        }
    }

    // ---- help ----

    @Test
    public void helpListsTheContactsAndEachRowOpensIt() {
        signedInAsBudi();
        Bantuan help = open(Bantuan.class);
        ListView list = help.findViewById(R.id.list);
        // Waits for all eight contacts to arrive from the server before reading rows.
        waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        assertEquals("0215551234", rowLabel(list, 0));
        assertEquals("Taksi Example", rowLabel(list, 4));

        clickRow(list, 0);
        assertEquals(Uri.parse("tel:0215551234"), shadowOf(help).getNextStartedActivity().getData());
        clickRow(list, 4);
        assertEquals("https://www.facebook.com/taksi.example", shadowOf(help).getNextStartedActivity().getDataString());
        clickRow(list, 5);
        assertEquals("https://twitter.com/taksi_example", shadowOf(help).getNextStartedActivity().getDataString());
        clickRow(list, 6);
        // The Instagram row targets the Instagram app's package with an instagram: URI rather than
        // a web link.
        Intent instagram = shadowOf(help).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("instagram://user?username=taksi.example", instagram.getDataString());
        clickRow(list, 7);
        assertEquals("http://www.example.com", shadowOf(help).getNextStartedActivity().getDataString());
        // The fb shortcut opens the same Facebook page as row 4.
        click(help, R.id.fb);
        assertEquals("https://www.facebook.com/taksi.example", shadowOf(help).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackIsSentAfterConfirmingAndTheBoxClears() {
        signedInAsBudi();
        Bantuan help = open(Bantuan.class);
        type(help, R.id.feedback, "Sopirnya ramah");
        click(help, R.id.submit);
        // The confirmation dialog's message is konfir_info followed by a question mark.
        assertEquals(help.getString(R.string.konfir_info) + "?", message());
        confirm();
        // The thanks dialog is a second AlertDialog. Requiring contactInfo2 as its message keeps
        // the confirmation dialog from being mistaken for it.
        waitFor("thanks", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && help.getString(R.string.contactInfo2).equals(message()));
        confirm();
        // The feedback box is emptied only after the thanks dialog is confirmed.
        assertEquals("", text(help, R.id.feedback));
    }

    @Test
    public void helpWithoutTheServerSaysSoAndItsShortcutsWait() {
        signedInAsBudi();
        StandInServer.stop();
        try {
            Bantuan help = open(Bantuan.class);
            click(help, R.id.fb);
            click(help, R.id.img_tw);
            // Without the server the shortcuts have no links yet, so neither click starts
            // anything.
            assertNull(shadowOf(help).getNextStartedActivity());
            waitForToast("There is no network available or can't reach our services right now");

            type(help, R.id.feedback, "Halo");
            click(help, R.id.submit);
            confirm();
            // The send fails while the server is stopped, so once the progress dialog is gone the
            // box still holds "Halo".
            waitFor("send ends", () -> !dialogShowingProgress());
            assertEquals("Halo", text(help, R.id.feedback));
        } finally {
            StandInServer.start(18080);
        }
    }

    /**
     * True only while the newest dialog is a ProgressDialog that is still showing.
     */
    private static boolean dialogShowingProgress() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof android.app.ProgressDialog && latest.isShowing();
    }
}
