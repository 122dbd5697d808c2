/*
 * Manages two private SharedPreferences files. One holds the logged-in user's details and a login
 * flag; the other holds a single "cek" value for phone checks. saveSession writes all five details
 * and the flag in one commit. isLoggedIn, getUserDetails and requireLogin read them back, and
 * logout or clearSession wipes that file. openPhoneVerification reads both files and starts
 * V_Phone with the stored phone and email when "cek" is "1". Each editor is created once in the
 * constructor and reused for every write.
 */
package com.beltevia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Lint warns when edit() is not followed by commit in the same method. Here the editors live in
 * fields and are committed by the methods that write.
 */
@SuppressLint("CommitPrefEdits")
public class SessionManager {

    Context context;
    SharedPreferences sessionPrefs;
    SharedPreferences.Editor sessionEditor;
    SharedPreferences phonePrefs;
    SharedPreferences.Editor phoneEditor;
    public static final String PREF_NAME = "Sesi"; // nama session
    public static final String PREF_NAME_TWO = "cek_phone"; // nama session lainnya untuk memeriksa telepon
    // key sesi yang bernilai "true" saat sudah login
    public static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NAME = "nama";
    public static final String KEY_KONTAK = "kontak";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_KODE = "kode";
    public static final String KEY_IMAGE = "image";

    // modus operasi berasal dari mode pribadi
    int mode = Context.MODE_PRIVATE;


    // Konstruktor
    public SessionManager(Context context) {
        this.context = context;
        sessionPrefs = this.context.getSharedPreferences(PREF_NAME, mode);
        phonePrefs = this.context.getSharedPreferences(PREF_NAME_TWO, mode);
        sessionEditor = sessionPrefs.edit();
        phoneEditor = phonePrefs.edit();
    }

    /**
     * Acts only when the flag is absent or false; a logged-in caller sees nothing happen.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start MainActivity.
     */
    public void requireLogin() { // memeriksa login (tidak boleh mengalihkan ke halaman login tetapi ke mainactivity)
        if (!this.isLoggedIn()) {
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public void savePhoneCode(String value) {
        phoneEditor.putString("cek", value);
        // commit writes on the calling thread before returning.
        phoneEditor.commit();
    }

    // membuat sesi
    public void saveSession(String kontak, String nama, String email, String kode, String image) {

        sessionEditor.putBoolean(IS_LOGIN, true);
        sessionEditor.putString(KEY_NAME, nama);
        sessionEditor.putString(KEY_KONTAK, kontak);
        sessionEditor.putString(KEY_EMAIL, email);
        sessionEditor.putString(KEY_KODE, kode);
        sessionEditor.putString(KEY_IMAGE, image);

        sessionEditor.commit();
    }

    public void openPhoneVerification() {
        // A missing "cek" reads as "", so V_Phone opens only after savePhoneCode("1").
        if (phonePrefs.getString("cek", "").equals("1")) {
            String phone = sessionPrefs.getString(KEY_KONTAK, "");
            String email = sessionPrefs.getString(KEY_EMAIL, "");

            Intent a = new Intent(context, V_Phone.class);
            Bundle b = new Bundle();
            b.putString("parse_phone", phone);
            b.putString("parse_email", email);
            a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.putExtras(b);
            context.startActivity(a);
        }
    }

    // Dapatkan data pengguna
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Missing keys map to null rather than being left out, so the map always holds five
        // entries.
        user.put(KEY_NAME, sessionPrefs.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, sessionPrefs.getString(KEY_EMAIL, null));
        user.put(KEY_KONTAK, sessionPrefs.getString(KEY_KONTAK, null));
        user.put(KEY_KODE, sessionPrefs.getString(KEY_KODE, null));
        user.put(KEY_IMAGE, sessionPrefs.getString(KEY_IMAGE, null));
        return user;
    }

    public void logout() {
        // Clears only the session file. The "cek" value in the phone file survives logout.
        sessionEditor.clear();
        sessionEditor.commit();

        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void clearSession() {
        // Performs the same wipe as logout but without navigating anywhere.
        sessionEditor.clear();
        sessionEditor.commit();
    }

    public boolean isLoggedIn() {
        // True only between a saveSession and the next clear.
        return sessionPrefs.getBoolean(IS_LOGIN, false);
    }
}
